/*
 * Runs one code lookup as an AsyncTask. onPreExecute shows a spinner on the UI thread,
 * doInBackground builds the code and type pairs and hands them to getJson, and onPostExecute
 * dismisses the spinner and posts the body to the handler. getJson is static, so the login,
 * registration and payment tasks reuse the same URL building, header and reading. The dialog field
 * is set in onPreExecute and read in onPostExecute, so the task must be started through execute
 * and not by calling doInBackground directly.
 */
package com.dalrilor.icd10;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.dalrilor.icd10.common.DeviceInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Looks up the conversion of one code off the UI thread with a spinner showing, then posts the raw
 * response body to the handler under the key "message" ("" when the request fails).
 */
public class ConversionICDService extends AsyncTask<String, String, String> {

	private Context context;
	private String code;
	private String type;
	private Handler mHandler;
	private String apiKey;
	private String webPathValue;
	private ProgressDialog mProgressDialog;

	public ConversionICDService(Context context, String code, String type, Handler mHandler,
			String apiKey, String webPathValue) {
		this.context = context;
		this.code = code;
		this.type = type;
		this.mHandler = mHandler;
		this.apiKey = apiKey;
		this.webPathValue = webPathValue;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context must be able to host a dialog, such as an Activity; the dialog is kept in a
		// field so onPostExecute can dismiss it.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		// The args passed to execute are ignored; code and type come from the constructor.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("type", type));
		return getJson(context, webPathValue, apiKey, params);
	}

	/**
	 * GETs webPath of the API with the key, the device's values and the given params; returns the
	 * response body, or "" when the request fails. The account services send theirs through it too.
	 */
	public static String getJson(Context context, String webPath, String apiKey, List<NameValuePair> params) {
		String json = "";
		try {
			// Device values go first and the caller's params after, so for code "A01" and type "2"
			// the query ends with ...&code=A01&type=2.
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("appid", DeviceInfo.getDeviceId()));
			query.add(new BasicNameValuePair("deviceid", DeviceInfo.getMobileType()));
			query.add(new BasicNameValuePair("user_id", DeviceInfo.getUserId()));
			query.addAll(params);
			// The key is appended as given while the other pairs are form-encoded as UTF-8; a
			// character that makes the URI invalid throws into the catch below and yields "".
			URI uri = new URI(context.getString(R.string.api_url) + webPath + "/?X-API-KEY=" + apiKey
					+ "&" + URLEncodedUtils.format(query, "utf-8"));
			HttpGet httpGet = new HttpGet(uri);
			httpGet.setHeader("Authorization", "Basic " + Base64.encodeToString(
					"API_USER_PLACEHOLDER:API_PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP));
			InputStream is = new DefaultHttpClient().execute(httpGet).getEntity().getContent();
			// Each line is read and a newline is added back after it, so any non-empty result ends
			// in "\n"; the 8 only sets the reader's internal buffer size.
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
		return json;
	}

	@Override
	protected void onPostExecute(String jsonResult) {
		super.onPostExecute(jsonResult);
		// This runs on the UI thread. The handler gets the body even when it is "", so the
		// receiving code decides what an empty reply means.
		mProgressDialog.dismiss();
		Message msgObj = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", jsonResult);
		msgObj.setData(b);
		mHandler.sendMessage(msgObj);
	}
}
