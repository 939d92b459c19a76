/*
 * Collects card and billing details for a signup whose account fields come from the previous
 * activity in a "userDetail" bundle. It checks that each field is filled and, when the network is
 * up, passes everything to CreditCardICDService. The checks run in a fixed order and only the
 * first empty field is reported, in an alert. The expiry field opens a date picker whose day
 * column is hidden; mDateSetListener and updateDate write the picked month and year back as MM/YY.
 */
package com.dalrilor.icd10.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreditCardInfo extends Activity
{
	
	private EditText etName,etCardNumber,etCvv,etExpireDate,etStreet,etCity,etState,etZip,etCountry;
	private Button btnCreditCard;
	/**
	 * Reused across clicks and emptied at the start of each one, so it holds only the current
	 * error.
	 */
	private StringBuffer errorMessage;
	private String price,firstName,lastName,email,username,password,repassword,phone;
	private String cardType,name,cardNumber,cvv,expireDate,street,city,state,zip,country;
	//Spinner
	private Spinner spinnerCardType;
	private NetworkCheck netcheck;
	
	/**
	 * Passed to showDialog; onCreateDialog maps it to customDatePicker.
	 */
	static final int DATE_DIALOG_ID = 1;
	
	//Date Variable
	 private int mYear;
	 /**
	  * Zero-based like Calendar.MONTH, so January is 0.
	  */
	 private int mMonth;
	 private int mDay;
	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.credit_card_page);

	        netcheck=new NetworkCheck(CreditCardInfo.this);
			errorMessage = new StringBuffer("");
			spinnerCardType=findViewById(R.id.spinner_Cardtype);
			etName=findViewById(R.id.et_name);
			etCardNumber=findViewById(R.id.et_card_number);
			etCvv=findViewById(R.id.et_cvv);
			etExpireDate=findViewById(R.id.et_expire_date);
			etCountry=findViewById(R.id.et_country);
			etState=findViewById(R.id.et_state);
			etCity=findViewById(R.id.et_city);
			etZip=findViewById(R.id.et_zip);
			etStreet=findViewById(R.id.et_street);
			//Button
			btnCreditCard=findViewById(R.id.btnCreditCard);
			
			//Value From Previous Activity
			Bundle obj = getIntent().getExtras().getBundle("userDetail");
			price=obj.getString("price");
			firstName=obj.getString("firstName");
			lastName=obj.getString("lastname");
			email=obj.getString("email");
			username=obj.getString("userName");
			password=obj.getString("password");
			repassword=obj.getString("repassword");
			phone=obj.getString("phone");

			//Initialise the ArrayList
			List<String> list = new ArrayList<String>();
			// The spinner always has a selected entry, so cardType is taken from one of these four
			// labels as written.
			list.add("Visa");
			list.add("Master");
			list.add("Discover");
			list.add("American Express");
			// Initializing an ArrayAdapter
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCardType.setAdapter(dataAdapter);
			
			//Button Click
			btnCreditCard.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cardType=spinnerCardType.getSelectedItem().toString().trim();
					 name=etName.getText().toString().trim();
					 cardNumber=etCardNumber.getText().toString().trim();
					 cvv=etCvv.getText().toString().trim();
					 expireDate=etExpireDate.getText().toString().trim();
					 country=etCountry.getText().toString().trim();
					 state=etState.getText().toString().trim();
					 city=etCity.getText().toString().trim();
					 zip=etZip.getText().toString().trim();
					 street=etStreet.getText().toString().trim();

					 errorMessage.setLength(0);
						// The else-if chain stops at the first empty field, in the order card
						// type, name, number, cvv, expiry, country, state, city, zip, street.
						if (cardType.equals("")) {
							errorMessage.append("*Select the card type");
						}else if(name.equals("")){
							errorMessage.append("*Enter Name");
							showAlertBox();
						}else if (cardNumber.equals("")) {
							errorMessage.append("*Enter card Number");
							showAlertBox();
						}else if (cvv.equals("")) {
							errorMessage.append("*Enter cvv");
							showAlertBox();
						}else if (expireDate.equals("")) {
							errorMessage.append("*Enter Expire Date");
							showAlertBox();
						}else if (country.equals("")) {
							errorMessage.append("*Enter country");
							showAlertBox();
						}else if (state.equals("")) {
							errorMessage.append("*Enter state");
							showAlertBox();
						}else if (city.equals("")) {
							errorMessage.append("*Enter city");
							showAlertBox();
						}else if (zip.equals("")) {
							errorMessage.append("*Enter zip");
							showAlertBox();
						}else if (street.equals("")) {
							errorMessage.append("*Enter street");
							showAlertBox();
						}else 
						{
							// A new CreditCardICDService is built on each valid click with every
							// collected value. Without a network connection, NetworkCheck's error
							// dialog is shown instead.
							if(netcheck.isNetworkAvailable()){
							CreditCardICDService creditCardService=new CreditCardICDService(CreditCardInfo.this,price,firstName, lastName, email, username, password, phone,cardType,name,cardNumber,cvv,expireDate,country,state,city,zip,street);
							creditCardService.execute("");
							}else {
								netcheck.showError().show();
							}
						}
				
					
				}

				private void showAlertBox() {
					// set title
					AlertDialog alert = new AlertDialog.Builder(CreditCardInfo.this).create();
					alert.setTitle("Alert");

					// set dialog message
					alert.setMessage(errorMessage);

					// Ok
					alert.setButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}

					});

					alert.show();
				}
			});
			
			//Edit Text Click
			//ExpireDate
			etExpireDate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Managed dialogs are created once by onCreateDialog and reused on later
					// showDialog calls with the same id.
					showDialog(DATE_DIALOG_ID);
					
				}

				
			});
			
			// Seeds mYear and mMonth from the current time. These are read only by updateDate; the
			// picker's start date is set in customDatePicker.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
	 }
	 
	 /**
	  * Stores the picked values and then formats them into the expiry field.
	  */
	 OnDateSetListener mDateSetListener = new OnDateSetListener() {
		 
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				 mYear = year;
				 mMonth = monthOfYear;
				 mDay = dayOfMonth;
				 updateDate();
			}
		};
	 
	 @Override
	protected Dialog onCreateDialog(int id) 
	{
	    Dialog dialog;
	    switch (id) {
	    	
	        // Only DATE_DIALOG_ID produces a dialog; any other id returns null.
	        case DATE_DIALOG_ID:
	            dialog = customDatePicker();
	            break;
	        default:
	            dialog = null;
	    }  
	    return dialog;
	}
	 
	protected void updateDate()
	 {
		 			   // monthOfYear is zero-based, so 1 is added and single digits are padded:
		 			   // mMonth 8 gives "09", and mMonth 10 gives "11".
		 			   int localMonth=(mMonth + 1);
					   String monthString = localMonth < 10 ? "0"+localMonth : Integer.toString(localMonth);
					   // substring(2) keeps the last two digits of a four-digit year, giving the
					   // MM/YY text.
					   String yearString = Integer.toString(mYear).substring(2);
						  
					   etExpireDate.setText(new StringBuilder()
		               .append(monthString)
		               .append("/")
		               .append(yearString));
					  
					   // After the text is set, the same picker dialog is shown again.
					   showDialog(DATE_DIALOG_ID);
	 }
	 
	 private DatePickerDialog customDatePicker()
	 {
		 // Opens on 1 May 2014.
		 DatePickerDialog dpd = new DatePickerDialog(this,mDateSetListener,2014,Calendar.MAY,1);
		    
		// Hide the day field via reflection so only month and year can be picked
		    try {
		        // Finds the dialog's inner DatePicker by its private field name, so this depends
		        // on the platform's internal field names.
		        Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
		        for (Field datePickerDialogField : datePickerDialogFields) {
		            if (datePickerDialogField.getName().equals("mDatePicker")) {
		                datePickerDialogField.setAccessible(true);
		                DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
		                Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
		                for (Field datePickerField : datePickerFields) {                   
		                    // Two field names are checked so that the day column is found under
		                    // either platform naming.
		                    if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
		                        datePickerField.setAccessible(true);
		                        ((View) datePickerField.get(datePicker)).setVisibility(View.GONE);
		                    }
		                }
		            }
		        }
		    }
		    catch (Exception ex) {
		    }
			return dpd;
	 }
	
}
