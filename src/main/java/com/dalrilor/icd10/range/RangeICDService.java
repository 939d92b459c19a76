/*
 * Fetches range data from a web service on a background thread and hands the JSON text to a
 * caller's Handler. onPreExecute shows a spinner on the UI thread. doInBackground builds a GET URL
 * with device and user query parameters and an empty id, then reads the body into a JSONObject.
 * onPostExecute dismisses the spinner and sends the text as a Message when it contains
 * "range_array". A failure at any step yields a null result and no message.
 */
package com.dalrilor.icd10.range;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.ListView;

import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeICDService extends AsyncTask<String,String,JSONObject>{
	private Context context;
	private Handler mHandler;
	private ListView lvRange;
	private ProgressDialog mProgressDialog;
	private String apiKey, webPathValue;
	public RangeICDService(Context context, ListView lvRange, String apiKey,String webPathValue,Handler mHandler) {
		this.context=context;
		this.lvRange=lvRange;
		this.apiKey=apiKey;
		this.webPathValue=webPathValue;
		this.mHandler=mHandler;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built here on the UI thread just before the work starts; onPostExecute depends on it
		// having been set.
		mProgressDialog=new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();		
	}
	@Override
	protected JSONObject doInBackground(String... params) {
		//call webservice with an http get request
		InputStream is = null;
 		JSONObject jObj = null;
 		String json = "";
 		try {
 			DefaultHttpClient httpClient = new DefaultHttpClient();
 			 // The key is placed in the URL itself and the other parameters follow "&". With
 			 // webPathValue "range" this gives
 			 // <api_url>range/?X-API-KEY=<key>&appid=..&deviceid=..&user_id=..&id= with each value
 			 // URL-encoded as UTF-8.
 			 URL url = new URL(context.getString(R.string.api_url)+webPathValue+"/?X-API-KEY="+apiKey);	
 			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
 		    params2.add(new BasicNameValuePair("appid",DeviceInfo.getDeviceId()));
 		    params2.add(new BasicNameValuePair("deviceid",DeviceInfo.getMobileType()));
 		    params2.add(new BasicNameValuePair("user_id",DeviceInfo.getUserId()));
 		    params2.add(new BasicNameValuePair("id",""));
 		    URI uri = new URI(url + "&" + URLEncodedUtils.format(params2,"utf-8"));
 		    // getPath prints only the path, not the query string.
 		    System.out.println("-------URI----------"+ uri.getPath());
 		    HttpGet httpGet = new HttpGet(uri);
 		   // NO_WRAP keeps the Base64 text free of line breaks, so the header value stays on one
 		   // line.
 		   String base64EncodedCredentials = "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP);
 		    httpGet.setHeader("Authorization", base64EncodedCredentials);
 		    HttpResponse httpResponse = httpClient.execute(httpGet);
 		    HttpEntity httpEntity = httpResponse.getEntity();
 			is = httpEntity.getContent();
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		} catch (ClientProtocolException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (URISyntaxException e) {
 			e.printStackTrace();
 		}
 		// If the request failed, is is still null; the reader then throws, the catch logs it, and
 		// json stays empty.
 		try {
 			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
 			StringBuilder sb = new StringBuilder();
 			String line = null;
 			while ((line = reader.readLine()) != null) {
 				sb.append(line + "\n");
 			}
 			is.close();
 			json = sb.toString();
 		} catch (Exception e) {
 			Log.e("Buffer Error", "Error converting result " + e.toString());
 		}
 		try {
 			// An empty or non-JSON body throws here, so jObj stays null and that null is returned.
 			jObj = new JSONObject(json);
 		} catch (JSONException e) {
 			Log.e("JSON Parser", "Error parsing data " + e.toString());
 		}
 		return jObj;		
	}
  @Override
  protected void onPostExecute(JSONObject jsonResult){
	  super.onPostExecute(jsonResult);
	  mProgressDialog.dismiss();
	  try{
		  // The test is a plain substring match on the whole text, so "range_array" anywhere, even
		  // inside a value, passes; an exception in this block, such as from a null result, is
		  // dropped by the empty catch.
		  if(jsonResult.toString().contains("range_array")){
			  System.out.println(jsonResult.toString());
			  Message msgObj=mHandler.obtainMessage();
			  Bundle b=new Bundle();
			  // The receiving Handler must read the text under the "message" key.
			  b.putString("message", jsonResult.toString());
			  msgObj.setData(b);
			  mHandler.sendMessage(msgObj);
		  }else{
			  System.out.println("Please check wifi connection");
		  }
	  }catch(Exception e){
		  
	  }
	  
  }	
}
