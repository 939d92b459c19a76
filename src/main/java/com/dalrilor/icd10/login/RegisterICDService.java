/*
 * Holds six registration fields until doInBackground turns them into pairs for the register path
 * of ConversionICDService.getJson, using the API key from DeviceInfo. The spinner shown in
 * onPreExecute is dismissed in onPostExecute before the handler gets the body, so the receiving
 * code runs with the dialog gone. Parsing the reply is left to the code that owns the handler.
 */
package com.dalrilor.icd10.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrilor.icd10.ConversionICDService;
import com.dalrilor.icd10.common.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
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
		// The context must be able to host a dialog, such as an Activity; the dialog is kept in a
		// field for onPostExecute.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		// The pairs are built here and not in the constructor; their order is their order in the
		// query, after the device values.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("firstname", firstName));
		params.add(new BasicNameValuePair("lastname", lastName));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("phone", phone));
		return ConversionICDService.getJson(context, "register", DeviceInfo.getApikey(), params);
	}

	@Override
	protected void onPostExecute(String jsonResult) {
		super.onPostExecute(jsonResult);
		mProgressDialog.dismiss();
		// obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
		// delivers it there.
		Message msgObj = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", jsonResult);
		msgObj.setData(b);
		mHandler.sendMessage(msgObj);
	}
}
