package com.dalrilor.icd10.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.dalrilor.icd10.R;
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
 * Sends one registration off the UI thread with a spinner showing, then posts the raw response
 * body to the handler under the key "message" ("" when the request fails).
 */
public class RegisterICDService extends AsyncTask<String, String, String> {

	private Context context;
	private String firstName, lastName, email, userName, password, phone;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;

	public RegisterICDService(Context context, String firstName, String lastName, String email,
			String userName, String password, String phone, Handler mHandler) {
		this.context = context;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.userName = userName;
		this.password = password;
		this.phone = phone;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("firstname", firstName));
		params.add(new BasicNameValuePair("lastname", lastName));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("phone", phone));
		return getJson(context, "register", params);
	}

	/**
	 * GETs webPath of the API with the device's values and the given params, as the account
	 * services do; returns the response body, or "" when the request fails.
	 */
	static String getJson(Context context, String webPath, List<NameValuePair> params) {
		String json = "";
		try {
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("appid", DeviceInfo.getDeviceId()));
			query.add(new BasicNameValuePair("deviceid", DeviceInfo.getMobileType()));
			query.add(new BasicNameValuePair("user_id", DeviceInfo.getUserId()));
			query.addAll(params);
			URI uri = new URI(context.getString(R.string.api_url) + webPath + "/?X-API-KEY=" + DeviceInfo.getApikey()
					+ "&" + URLEncodedUtils.format(query, "utf-8"));
			HttpGet httpGet = new HttpGet(uri);
			httpGet.setHeader("Authorization", "Basic " + Base64.encodeToString(
					"API_USER_PLACEHOLDER:API_PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP));
			InputStream is = new DefaultHttpClient().execute(httpGet).getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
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
		mProgressDialog.dismiss();
		Message msgObj = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", jsonResult);
		msgObj.setData(b);
		mHandler.sendMessage(msgObj);
	}
}
