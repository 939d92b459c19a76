/*
 * Wraps ConnectivityManager for one Context. isNetworkAvailable asks for the active network, and
 * showError builds the alert that callers show when it returns false, as LoginActivity does before
 * a login.
 */
package com.dalrilor.icd10.NetworkInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrilor.icd10.R;

/**
 * Tells whether a network connection is up, and builds the dialog shown when it is not.
 */
public class NetworkCheck {

	private Context context;

	public NetworkCheck(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as offline, and so does a network that exists but is not
		// connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Returns the dialog without showing it; the caller calls show().
	 */
	public AlertDialog showError() {
		// The dialog is not cancelable, so only the Ok button, which cancels it, closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Network Error")
				.setIcon(R.drawable.alert)
				.setMessage("No internet connection. Please check your network settings and try again.")
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return alertDialogBuilder.create();
	}
}
