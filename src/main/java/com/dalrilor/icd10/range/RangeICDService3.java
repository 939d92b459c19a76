/*
 * Fetches the reply for one range id on a background thread and posts its JSON text to a Handler.
 * It uses the same URL, parameters and Basic header as the other range services. onPreExecute
 * shows a spinner, and doInBackground returns the parsed JSONObject or null. onPostExecute
 * dismisses the spinner and forwards every non-null result unfiltered, so RangeFragment3's Handler
 * checks for "range_array" and "code_array" itself.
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

public class RangeICDService3  extends AsyncTask<String,String,JSONObject>{
	private Context context;
	private Handler mHandler;
	private ListView lvDetailRange;
	/**
	 * Stays null until onPreExecute, which AsyncTask runs on the UI thread before doInBackground,
	 * so onPostExecute finds it set.
	 */
	private ProgressDialog mProgressDialog=null;
	private String apiKey, webPathValue,tvRangeID;
	public RangeICDService3(Context context, ListView lvDetailRange, String apiKey,String webPathValue,Handler mHandler,String tvRangeID) {
		this.context=context;
		this.lvDetailRange=lvDetailRange;
		this.apiKey=apiKey;
		this.webPathValue=webPathValue;
		this.mHandler=mHandler;
		this.tvRangeID=tvRangeID;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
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
 			 // With webPathValue "range" this starts as <api_url>range/?X-API-KEY=<key>, and the
 			 // encoded parameters are joined after it.
 			 URL url = new URL(context.getString(R.string.api_url)+webPathValue+"/?X-API-KEY="+apiKey);	
 			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
 		    params2.add(new BasicNameValuePair("appid",DeviceInfo.getDeviceId()));
 		    params2.add(new BasicNameValuePair("deviceid",DeviceInfo.getMobileType()));
 		    params2.add(new BasicNameValuePair("user_id",DeviceInfo.getUserId()));
 		    params2.add(new BasicNameValuePair("id",tvRangeID));
 		    // Parameters follow "&" rather than "?" because the URL already carries a "?" for the
 		    // key.
 		    URI uri = new URI(url + "&" + URLEncodedUtils.format(params2,"utf-8"));
 		    System.out.println("-------URI----------"+ uri.getPath());
 		   HttpGet httpGet = new HttpGet(uri);
 		  // NO_WRAP keeps the Base64 credentials on one line so the header value is not split.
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
 		try {
 			// If execute or getContent failed, is is null and this line throws into the catch
 			// below, leaving json empty.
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
 			// An empty or malformed body throws here, so jObj stays null and the caller gets null.
 			jObj = new JSONObject(json);
 		} catch (JSONException e) {
 			Log.e("JSON Parser", "Error parsing data " + e.toString());
 		}
 		return jObj;		
	}
  @Override
  protected void onPostExecute(JSONObject jsonResult){
	  super.onPostExecute(jsonResult);
	  // Dismissed first so the spinner closes even when there is no result to send.
	  mProgressDialog.dismiss();
	  // a failed request or unparsable reply leaves nothing to deliver
	  if(jsonResult==null){
		  return;
	  }
	  		  // No content check is made here; the Handler receives any parsed object, including
	  		  // one without range data.
	  		  System.out.println(jsonResult.toString());
			  Message msgObj=mHandler.obtainMessage();
			  Bundle b=new Bundle();
			  // RangeFragment3's Handler reads this text back under the "message" key.
			  b.putString("message", jsonResult.toString());
			  msgObj.setData(b);
			  mHandler.sendMessage(msgObj);
	  
  }	
}
