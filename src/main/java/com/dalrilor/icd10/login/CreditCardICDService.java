/*
 * Collects the registration and card fields into name-value pairs in the constructor, then runs as
 * an AsyncTask. A spinner shows during the request, ConversionICDService.getJson calls the payment
 * path in the background, and the reply is handled on the UI thread. The API key is read from
 * DeviceInfo, so DeviceInfo.setApikey must have run first. The pairs are built once per instance
 * and an AsyncTask executes only once, so each attempt needs a new task.
 */
package com.dalrilor.icd10.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalrilor.icd10.ConversionICDService;
import com.dalrilor.icd10.HomeActivity;
import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the card payment with the registration details. On success the returned user_id is stored
 * in "Login_credential" and HomeActivity opens in a fresh task; otherwise the server's message is
 * shown.
 */
public class CreditCardICDService extends AsyncTask<String, String, String> {

	private Context context;
	/**
	 * The order of pairs here is their order in the query string, after the device values.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private ProgressDialog mProgressDialog;

	public CreditCardICDService(Context context, String price, String firstName, String lastName,
			String email, String username, String password, String phone, String cardType,
			String name, String cardNumber, String cvv, String expireDate, String country,
			String state, String city, String zip, String street) {
		this.context = context;
		params.add(new BasicNameValuePair("price", price));
		params.add(new BasicNameValuePair("firstname", firstName));
		params.add(new BasicNameValuePair("lastname", lastName));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("cardtype", cardType));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("cardnumber", cardNumber));
		params.add(new BasicNameValuePair("cvv", cvv));
		params.add(new BasicNameValuePair("expiredate", expireDate));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("state", state));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("zip", zip));
		params.add(new BasicNameValuePair("street", street));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context must be able to host a dialog, such as an Activity.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		return ConversionICDService.getJson(context, "payment", DeviceInfo.getApikey(), params);
	}

	@Override
	protected void onPostExecute(String jsonResult) {
		super.onPostExecute(jsonResult);
		mProgressDialog.dismiss();
		// This default stays when the body is not a JSON object or lacks status or message; a
		// parsed failure replaces it with the server's own message.
		String message = "Payment failed, please try again";
		try {
			JSONObject jsonObj = new JSONObject(jsonResult);
			if (jsonObj.getString("status").equalsIgnoreCase("success")) {
				// The value goes to the application's shared preferences, so it outlives this
				// screen; commit writes before the next activity starts.
				context.getApplicationContext().getSharedPreferences("Login_credential", Context.MODE_PRIVATE).edit()
						.putString("user_id", jsonObj.getString("user_id")).commit();
				Intent intent = new Intent(context, HomeActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity of the task, including the
				// payment screens, so Back cannot return to them; NEW_TASK also lets a
				// non-Activity context start it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
				// Returns early so that no alert follows a successful payment.
				return;
			}
			message = jsonObj.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Alert").setIcon(R.drawable.alert).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.create().show();
	}
}
