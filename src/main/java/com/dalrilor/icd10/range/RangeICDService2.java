/*
 * Runs one GET request for a given range id on a background thread and passes the reply text to a
 * Handler. The caller's id goes into the id query parameter, and the rest of the URL comes from
 * the api_url string resource, the web path and the API key. onPreExecute shows a spinner and
 * doInBackground reads and parses the body. onPostExecute dismisses the spinner and posts the text
 * as a Message only if it mentions "range_array".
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

public class RangeICDService2 extends AsyncTask<String,String,JSONObject>{
	private Context context;
	private Handler mHandler;
	private ListView lvDetailRange;
	private ProgressDialog mProgressDialog;
	/**
	 * tvRangeID is the value sent as the id query parameter.
	 */
	private String apiKey, webPathValue,tvRangeID;
	public RangeICDService2(Context context, ListView lvDetailRange, String apiKey,String webPathValue,Handler mHandler,String tvRangeID) {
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
		// Created on the UI thread right before the background work, so the dismiss in
		// onPostExecute finds it set.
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
 			 // With webPathValue "range" and id "A00" this yields
 			 // <api_url>range/?X-API-KEY=<key>&appid=..&deviceid=..&user_id=..&id=A00.
 			 URL url = new URL(context.getString(R.string.api_url)+webPathValue+"/?X-API-KEY="+apiKey);	
 			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
 		    params2.add(new BasicNameValuePair("appid",DeviceInfo.getDeviceId()));
 		    params2.add(new BasicNameValuePair("deviceid",DeviceInfo.getMobileType()));
 		    params2.add(new BasicNameValuePair("user_id",DeviceInfo.getUserId()));
 		    // URLEncodedUtils.format encodes this id, so spaces or "&" in it stay inside the one
 		    // parameter.
 		    params2.add(new BasicNameValuePair("id",tvRangeID));
 		    URI uri = new URI(url + "&" + URLEncodedUtils.format(params2,"utf-8"));
 		    System.out.println("-------URI----------"+ uri.getPath());
 		   HttpGet httpGet = new HttpGet(uri);
 		  // NO_WRAP keeps the Base64 text on one line, as a header value needs.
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
 			// Bytes are decoded as UTF-8, through a reader with an 8-char buffer.
 			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
 			StringBuilder sb = new StringBuilder();
 			String line = null;
 			while ((line = reader.readLine()) != null) {
 				// readLine strips line endings, so "\n" is added back to keep the text's line
 				// breaks.
 				sb.append(line + "\n");
 			}
 			is.close();
 			json = sb.toString();
 		} catch (Exception e) {
 			Log.e("Buffer Error", "Error converting result " + e.toString());
 		}
 		try {
 			// An empty body, as left by a failed request, throws here and the method returns null.
 			jObj = new JSONObject(json);
 		} catch (JSONException e) {
 			Log.e("JSON Parser", "Error parsing data " + e.toString());
 		}
 		return jObj;		
	}
  @Override
  protected void onPostExecute(JSONObject jsonResult){
	  super.onPostExecute(jsonResult);
	  // Dismissed before any check so the spinner closes whatever the outcome.
	  mProgressDialog.dismiss();
	  try{
		  // A null result throws here and is swallowed below, so nothing is sent.
		  if(jsonResult.toString().contains("range_array")){
			  System.out.println(jsonResult.toString());
			  Message msgObj=mHandler.obtainMessage();
			  Bundle b=new Bundle();
			  // The receiving Handler reads this text back under the "message" key.
			  b.putString("message", jsonResult.toString());
			  msgObj.setData(b);
			  mHandler.sendMessage(msgObj);
		  }else{
			  // A parsed reply without "range_array" only prints a note, and the Handler receives
			  // nothing.
			  System.out.println("Please check wifi connection");
		  }
	  }catch(Exception e){
		  
	  }
  }	
}
