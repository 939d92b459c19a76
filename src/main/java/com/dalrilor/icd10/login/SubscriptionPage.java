/*
 * Lets the user pick a monthly or yearly plan by tapping its price, then asks for confirmation in
 * a dialog. Confirm stores the plan's price code in the static priceValue and opens RegisterPage,
 * which later reads that field when registration succeeds. Cancel only closes the dialog.
 */
package com.dalrilor.icd10.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrilor.icd10.R;

/**
 * @description : Used to take subscription type from user for using application
 * 
 */

public class SubscriptionPage extends Activity
{
	private TextView tv_monthPrice;
	private TextView tv_yearPrice;
	/**
	 * Holds the code of the last confirmed plan and is shared across activities through the class;
	 * it lasts only while the process is alive.
	 */
	public static String priceValue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription);

		tv_monthPrice = findViewById(R.id.tvMonthPrice);
		tv_yearPrice = findViewById(R.id.tvYearPrice);

		// call alert box to display confirmation msg on clicking monthly button
		tv_monthPrice.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The code is passed along unchanged as priceValue and as the "price" extra; only
				// the message text shows the amount to the user.
				String price = "1129";
				String msg = "Do you want to subscribe to\nICD-10-CM Search Monthly?\nThis 1-Month subscription will\n auto-renew each month for $2.99";
				showAlertBox(price, msg);

			}
		});
		// call alert box to display confirmation msg on clicking yearly button
		tv_yearPrice.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String price = "1130";
				String msg = "Do you want to subscribe to\nICD-10-CM Search Annually?\nThis 1-Year subscription will\n auto-renew each year for $29.99";
				showAlertBox(price, msg);

			}
		});

	}

	/**
	 * Non-cancelable, so only Confirm or Cancel closes the dialog.
	 */
	private void showAlertBox(final String price, String message)
	{

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Confirm Subscription");
		// set dialog message
		alertDialogBuilder.setIcon(R.drawable.alert).setMessage(message).setCancelable(false)
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Set before RegisterPage starts so the value is in place when
						// registration completes.
						priceValue = price;
						// move to register page
						Intent in = new Intent(SubscriptionPage.this, RegisterPage.class).putExtra("price",
								price);
						// If RegisterPage is already in the task, the activities above it are
						// closed.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(in);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();

					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}
}
