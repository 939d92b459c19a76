/*
 * Collects a new user's details, checks them one at a time in a fixed order, and shows the first
 * failure in a dialog. When every check passes and the network is up, it starts RegisterICDService
 * with the trimmed values and mHandler. The service's reply comes back to mHandler as a JSON
 * string. An "error" status shows the server's message; any other status sends the details and
 * SubscriptionPage.priceValue on to CreditCardInfo. The click handler, mHandler and showAlertBox
 * share errorMessage. Name and contact fields survive recreation through saved state, while both
 * password boxes are emptied on every resume.
 */
package com.dalrilor.icd10.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : Used to get register details from user and call service to
 *              save it in database
 * 
 */
public class RegisterPage extends Activity
{

	private static final String TAG = "RegisterPage.onRestoreInstanceState";
	private EditText etFirstName, etLastName, etEmail, etPhone, etUserName,
			etPassword, etRepassword;
	private TextView tvTermCondition;
	private CheckBox checkBoxRegistration;
	/**
	 * The first string of each pair holds the trimmed value from the last Register click, which
	 * mHandler forwards; the "1" strings are only filled in onRestoreInstanceState.
	 */
	private String firstName, firstName1;
	private String lastName, lastName1;
	private String email, email1;
	private String userName, userName1;
	private String password, password1;
	private String repassword, repassword1;
	private String phone, phone1;

	private NetworkCheck netcheck;

	/**
	 * Text shown by showAlertBox; validation and mHandler append to it, and only a Register click
	 * empties it.
	 */
	private StringBuffer errorMessage;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		netcheck = new NetworkCheck(this);
		errorMessage = new StringBuffer("");

		Button regButton = findViewById(R.id.btnRegistertion);

		etFirstName = findViewById(R.id.et_firstname);
		etLastName = findViewById(R.id.et_lastname);
		etEmail = findViewById(R.id.et_email);
		etUserName = findViewById(R.id.et_username);
		etPassword = findViewById(R.id.et_password);
		etRepassword = findViewById(R.id.et_repassword);
		etPhone = findViewById(R.id.et_phone);
		checkBoxRegistration = findViewById(R.id.check_registration);
		tvTermCondition = findViewById(R.id.tvTermCondition);

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append("I agree to Terms and Conditions");
		stringBuilder.setSpan(new ClickableSpan()
		{

			@Override
			public void onClick(View widget)
			{
				Log.i("ExampleClickableLink", "The link was clicked!");

				Intent browserIntent = new Intent(RegisterPage.this,
						WebViewPage.class);

				startActivity(browserIntent);

			}
		}, 11, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The checkbox's own text is emptied so the clickable label lives only in tvTermCondition;
		// LinkMovementMethod is what lets a ClickableSpan receive taps.
		checkBoxRegistration.setMovementMethod(LinkMovementMethod.getInstance());
		checkBoxRegistration.setText("");

		tvTermCondition.setMovementMethod(LinkMovementMethod.getInstance());
		tvTermCondition.setText(stringBuilder);

		// get values from bundle
		if (savedInstanceState != null)
		{
			// get values saved
			etFirstName.setText(savedInstanceState.getString("firstName"));
			// Only names, email, user name and phone are put back; the password boxes stay empty.
			etLastName.setText(savedInstanceState.getString("lastName"));
			etEmail.setText(savedInstanceState.getString("email"));
			etUserName.setText(savedInstanceState.getString("userName"));
			etPhone.setText(savedInstanceState.getString("phone"));
		}

		regButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				
				// Trimming means input made only of spaces counts as empty and fails the checks
				// below.
				firstName = etFirstName.getText().toString().trim();
				lastName = etLastName.getText().toString().trim();
				email = etEmail.getText().toString().trim();
				userName = etUserName.getText().toString().trim();
				password = etPassword.getText().toString().trim();
				repassword = etRepassword.getText().toString().trim();
				phone = etPhone.getText().toString().trim();

				// Reset so the dialog shows only this click's message and not text left from an
				// earlier click or server reply.
				errorMessage.setLength(0);

				// The else-if chain stops at the first failure, so at most one message is built
				// and one dialog shown per click.
				if (firstName.equals(""))
				{
					errorMessage.append("Enter First Name");
					showAlertBox();
				}
				else if (lastName.equals(""))
				{
					errorMessage.append("Enter Last Name");
					showAlertBox();
				}
				else if (email.equals(""))
				{
					errorMessage.append("Enter email");
					showAlertBox();
				}
				else if (!emailValidator(email))
				{
					errorMessage.append("Enter valid email");
					showAlertBox();
				}
				else if (userName.equals(""))
				{
					errorMessage.append("Enter user name");
					showAlertBox();
				}
				else if (!userNameValidator(userName))
				{
					// User names may use only ASCII letters and digits, 1 to 250 of them, so
					// "john_doe" is rejected for its underscore.
					errorMessage.append("Enter valid user name");
					showAlertBox();
				}

				else if (password.equals(""))
				{
					errorMessage.append("*Enter password");
					showAlertBox();
				}
				else if (password.length() <= 5)
				{
					// Passwords of 5 or fewer characters are rejected, so "abcde" fails here and
					// "abcdef" passes on.
					errorMessage.append("Password should be more \n than "
							+ "6 characters in length.");
					showAlertBox();
				}
				else if (!(password.equals(repassword)))
				{
					// Both values were trimmed, and the comparison is exact and case-sensitive.
					errorMessage.append("Password do not match");
					showAlertBox();
				}

				else if (phone.equals(""))
				{
					errorMessage.append("Enter phone");
					showAlertBox();
				}
				else if (!checkBoxRegistration.isChecked())
				{
					errorMessage.append("Select Terms and Conditions");
					showAlertBox();
				}
				else
				// check network connection and call service
				{
					if (netcheck.isNetworkAvailable())
					{
						// call service
						RegisterICDService registerService = new RegisterICDService(
								RegisterPage.this, firstName, lastName, email,
								userName, password, phone, mHandler);
						// The call returns at once; the result arrives later through mHandler.
						registerService.execute("");
					}
					else
					{
						netcheck.showError().show();
					}
				}
			}
		});

	}

	@Override
	protected void onResume()
	{
		// Both password boxes are emptied on each resume, including a return from another
		// activity, so a password must be typed again after leaving the page.
		super.onResume();

		// clear the password fields
		etPassword.setText("");
		etRepassword.setText("");

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.v(TAG, "Inside of onRestoreInstanceState");
		// get saved values
		firstName1 = savedInstanceState.getString("firstName");
		// This repeats what onCreate did with the same bundle; keys written with putString read
		// back the same through getSerializable.
		lastName1 = savedInstanceState.getString("lastName");
		email1 = savedInstanceState.getString("email");
		userName1 = savedInstanceState.getString("userName");
		phone1 = savedInstanceState.getString("phone");

		etFirstName.setText((String) savedInstanceState
				.getSerializable("firstName"));
		etLastName.setText((String) savedInstanceState
				.getSerializable("lastName"));
		etEmail.setText((String) savedInstanceState.getSerializable("email"));
		etUserName.setText((String) savedInstanceState
				.getSerializable("userName"));
		etPhone.setText((String) savedInstanceState.getSerializable("phone"));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The fields put back on restore are saved from their current text; the passwords hold the
		// values captured at the last Register click, null before any click.
		outState.putString("firstName", etFirstName.getText().toString());
		outState.putString("lastName", etLastName.getText().toString());
		outState.putString("email", etEmail.getText().toString());
		outState.putString("userName", etUserName.getText().toString());
		outState.putString("password", password);
		outState.putString("repassword", repassword);
		outState.putString("phone", etPhone.getText().toString());

		super.onSaveInstanceState(outState);

	}

	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity, and
	 * handleMessage runs there.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{
			// The reply is expected under the "message" key as a JSON object that holds "status"
			// and "message" strings.
			final String JSONFEED = m.getData().getString("message");
			System.out.println("-------In Register-----------" + JSONFEED);

			JSONObject jsonResult;
			try
			{
				jsonResult = new JSONObject(JSONFEED);
				// A missing key makes get throw JSONException, which is only printed below, so no
				// dialog appears in that case.
				String status = (String) jsonResult.get("status");
				String message = (String) jsonResult.get("message");

				// Any status other than "error", in any letter case, counts as success.
				if (status.equalsIgnoreCase("error"))
				{

					errorMessage.append(message);
					showAlertBox();
				}
				else
				{
					// move to credit card page

					Bundle bundle = new Bundle();
					// Read from the static set by SubscriptionPage's Confirm button; it is null if
					// no plan was confirmed in this process.
					String price = SubscriptionPage.priceValue;
					bundle.putString("price", price);
					bundle.putString("firstName", firstName);
					bundle.putString("lastname", lastName);
					bundle.putString("email", email);
					bundle.putString("userName", userName);
					bundle.putString("password", password);
					bundle.putString("repassword", repassword);
					bundle.putString("phone", phone);
					Intent in = new Intent(RegisterPage.this,
							CreditCardInfo.class).putExtra("userDetail", bundle);
					// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
					// CreditCardInfo in the task, if one is there.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	};

	// display alert message on screen
	public void showAlertBox()
	{
		// The dialog cannot be dismissed by Back or by an outside tap, only by Ok.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Alert");
		// set dialog message
		alertDialogBuilder.setIcon(R.drawable.alert).setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	// validate email address
	public boolean emailValidator(final String email)
	{
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	// validate user name
	public boolean userNameValidator(String username)
	{
		Pattern pattern;
		Matcher matcher;
		final String USERNAME_PATTERN = "[a-zA-Z0-9]{1,250}";
		pattern = Pattern.compile(USERNAME_PATTERN);
		matcher = pattern.matcher(username);
		return matcher.matches();
	}

	// validate password
	public boolean passwordValidator(String password)
	{
		Pattern pattern;
		Matcher matcher;
		// Accepts 4 to 16 letters, digits, plus signs, underscores or dots, so "ab.c_1" passes and
		// "abc" fails.
		final String PASSWORD_PATTERN = "[a-zA-Z0-9+_.]{4,16}";
		pattern = Pattern.compile(PASSWORD_PATTERN);
		matcher = pattern.matcher(password);
		return matcher.matches();
	}

	// validate first name
	public boolean nameValidator(String firstname)
	{
		Pattern pattern;
		Matcher matcher;
		// Requires a capital first letter followed only by letters, so "Anna" passes and "anna" or
		// "Anne-Marie" fail.
		final String NAME_PATTERN = "[A-Z][a-zA-Z]*";
		pattern = Pattern.compile(NAME_PATTERN);
		matcher = pattern.matcher(firstname);
		return matcher.matches();
	}
}
