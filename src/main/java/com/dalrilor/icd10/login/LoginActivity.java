/*
 * Validates the two fields and checks the network before starting an inner LoginICDService.
 * Because that task is a non-static inner class, it calls the activity's showAlertBox and uses the
 * activity as its context directly. Its reply is parsed as JSON: a status of "success", in any
 * letter case, stores user_id and restarts at HomeActivity, and anything else shows the server's
 * message or a default. The register button only opens SubscriptionPage.
 */
package com.dalrilor.icd10.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrilor.icd10.ConversionICDService;
import com.dalrilor.icd10.HomeActivity;
import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Logs a user in: a good login stores user_id in "Login_credential" and opens HomeActivity in a
 * fresh task, as logout does. The register button leads to the subscription plans.
 */
public class LoginActivity extends Activity
{
	private EditText etUserName, etPassword;
	/**
	 * Bound to this activity; it both tests the connection and builds the offline dialog.
	 */
	private NetworkCheck netcheck;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		netcheck = new NetworkCheck(this);
		etUserName = findViewById(R.id.et_username);
		etPassword = findViewById(R.id.et_password);
		Button btnLogin = findViewById(R.id.btn_login);
		Button btnRegister = findViewById(R.id.btn_register);

		btnLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Input is trimmed, so a field of only spaces counts as empty and the values sent
				// carry no leading or trailing spaces.
				String userName = etUserName.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				// The checks run in order and stop at the first problem: user name, then password,
				// then network. No task starts unless all three pass.
				if (userName.equals(""))
				{
					showAlertBox("Enter user name");
				}
				else if (password.equals(""))
				{
					showAlertBox("Enter password");
				}
				else if (netcheck.isNetworkAvailable())
				{
					// The argument to execute is ignored; the credentials travel in the
					// constructor.
					new LoginICDService(userName, password).execute("");
				}
				else
				{
					netcheck.showError().show();
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(LoginActivity.this, SubscriptionPage.class));
			}
		});
	}

	/**
	 * Used both for field validation and for login failures; since the dialog is not cancelable,
	 * Ok is the only way to close it.
	 */
	private void showAlertBox(String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Alert").setIcon(R.drawable.alert).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		alertDialogBuilder.create().show();
	}

	/**
	 * Sends the user name and password to the login path and acts on the reply.
	 */
	class LoginICDService extends AsyncTask<String, String, String>
	{
		private String userName, password;
		private ProgressDialog mProgressDialog;

		LoginICDService(String userName, String password)
		{
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMessage("Please wait...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			return ConversionICDService.getJson(LoginActivity.this, "login", DeviceInfo.getApikey(), params);
		}

		@Override
		protected void onPostExecute(String jsonResult)
		{
			super.onPostExecute(jsonResult);
			mProgressDialog.dismiss();
			// This default stays when the body is not a JSON object or has no status or message
			// field.
			String message = "Login failed, please try again";
			try
			{
				JSONObject jsonObj = new JSONObject(jsonResult);
				if (jsonObj.getString("status").equalsIgnoreCase("success"))
				{
					// getString throws if user_id is missing, which falls to the catch, so nothing
					// is stored and the default message is shown.
					getApplicationContext().getSharedPreferences("Login_credential", MODE_PRIVATE).edit()
							.putString("user_id", jsonObj.getString("user_id")).commit();
					Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
					// Clearing the task removes LoginActivity, so Back from HomeActivity does not
					// return to the login form.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					return;
				}
				message = jsonObj.getString("message");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			showAlertBox(message);
		}
	}
}
