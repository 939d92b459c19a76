/*
 * Fetches one JSON array from the remote API on a background thread and hands it, as text, to a
 * Handler supplied by the caller. onPreExecute shows a spinner on the UI thread. doInBackground
 * builds a GET URL from the api_url resource, the path, the key, the id and DeviceInfo values,
 * reads the whole body and parses it. onPostExecute then dismisses the spinner and posts the
 * result. The dialog field is set in onPreExecute and read in onPostExecute, so the task must be
 * started with execute. Any failure along the way ends with the handler receiving the text "null".
 */
package com.dalrilor.icd10.range.code;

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
import com.dalrilor.icd10.range.CodeDetailData1;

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
import org.json.JSONArray;
import org.json.JSONException;

public class CodeICDService4 extends AsyncTask<String, String, JSONArray>{
	
	private Context context;
	private ListView lvDetailRange1;
	private ArrayList<CodeDetailData1> codeDetailData1;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task has
	 * been executed.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Receives exactly one Message per run, with the response stored under the key "message".
	 */
	private android.os.Handler mHandler;
	private String apiKey;
	private String tvRangeDetailID1;
	private String webPathValue;

	//create constructor
	public CodeICDService4(Context context, ListView lvDetailRange1, String apiKey, String webPathValue, String tvRangeDetailID1, android.os.Handler mHandler) {
		this.context  = context;
		this.lvDetailRange1  = lvDetailRange1;
		this.apiKey = apiKey;
		this.webPathValue = webPathValue;
		this.mHandler = mHandler;
		this.tvRangeDetailID1 = tvRangeDetailID1;
	}


	//Initialise Progress Dialog Properties
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The dialog needs a UI Context such as an Activity; onPreExecute runs on the UI thread,
		// so showing it here is allowed.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();

	}

	//Connect to the Serve via API address and fetch the result into temporary string
	@Override
	protected JSONArray doInBackground(String... params) {
		// Stays null if any request step throws; the reading block below then fails and leaves
		// json empty.
		InputStream is = null;
		String line = null;
		JSONArray jArrayObj = null;
		String json = "";
		try {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			URL url;
			// For example, webPathValue "codes" and apiKey "k" give "<api_url>codes/?X-API-KEY=k";
			// the key is appended as given, without URL-encoding.
			url = new URL(context.getString(R.string.api_url)+webPathValue+"/?X-API-KEY="+apiKey);

			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("appid", DeviceInfo.getDeviceId()));
			params1.add(new BasicNameValuePair("deviceid", DeviceInfo.getMobileType()));
			params1.add(new BasicNameValuePair("user_id", DeviceInfo.getUserId()));
			params1.add(new BasicNameValuePair("id",tvRangeDetailID1));
			// The pairs are joined with "&" because the URL already carries one query parameter,
			// giving "...?X-API-KEY=k&appid=..&deviceid=..&user_id=..&id=A00"; a space in the id
			// is encoded as "+".
			URI uri = new URI(url
					+ "&"
					+ URLEncodedUtils.format(params1,
							"utf-8"));
			// getPath returns only the path, so the query part with the key and the id is not
			// printed.
			System.out.println("-------URI----------"+uri.getPath());
			HttpGet httpGet = new HttpGet(uri);
			String value = "x8lclNXVflEUB9FVTVkUfN0U:2UDNzITM";
			// NO_WRAP keeps the Base64 text on one line with no trailing newline, as a header
			// value requires.
			httpGet.setHeader("Authorization",
					"Basic " + Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));

			// The body is read whatever the HTTP status, so an error body is parsed like any other
			// response.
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

		//Translate the result
		try{
			// If the request failed, is is null and building the reader throws; the catch below
			// logs it and json stays "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so a newline is added back to keep the body intact
				// for the parser.
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();

		}catch(Exception e){
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		//Convert to JSONArray
		try {
			// An empty body, or one that is not a top-level array such as "{...}", raises
			// JSONException and leaves jArrayObj null.
			jArrayObj = new JSONArray(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		return jArrayObj;
	}

	//Pass the result to the handler
	@Override
	protected void onPostExecute(JSONArray jsonResult) {
		super.onPostExecute(jsonResult);

		// Runs on the UI thread after doInBackground, so this closes the dialog that onPreExecute
		// showed.
		mProgressDialog.dismiss();

		System.out.println("------------------Detail 1--------------"+jsonResult);
		Message msgObj = mHandler.obtainMessage();
		Bundle b = new Bundle();
		// String.valueOf turns a null result into the text "null", so the handler must check for
		// that text rather than for a missing key.
		b.putString("message", String.valueOf(jsonResult));
		msgObj.setData(b);
		mHandler.sendMessage(msgObj);
	}
	
}
