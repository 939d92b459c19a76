/*
 * Robolectric tests that walk the account flow: choosing a plan, registering, paying by card,
 * logging in and out, and the alerts for bad form input. Each page is built from the intent the
 * previous page started, so the helpers at the top chain them. registerPage taps a plan, register
 * submits the form and returns the card page, and pay submits the card page. The Login_credential
 * preferences show whether a user is signed in. Billing is declined until api.acceptPayments is
 * called.
 */
package com.dalrilor.icd10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrilor.icd10.login.CreditCardInfo;
import com.dalrilor.icd10.login.LoginActivity;
import com.dalrilor.icd10.login.RegisterPage;
import com.dalrilor.icd10.login.SubscriptionPage;
import com.dalrilor.icd10.login.WebViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubbedApp {

	/**
	 * The order must match the values passed to fill: first name, last name, email, user name,
	 * password, repeated password, phone.
	 */
	private static final int[] REGISTER_FIELDS = { R.id.et_firstname, R.id.et_lastname, R.id.et_email,
			R.id.et_username, R.id.et_password, R.id.et_repassword, R.id.et_phone };
	private static final int[] CARD_FIELDS = { R.id.et_name, R.id.et_card_number, R.id.et_cvv,
			R.id.et_country, R.id.et_state, R.id.et_city, R.id.et_zip, R.id.et_street };

	private static SharedPreferences credentials() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Login_credential", 0);
	}

	/**
	 * Sets ids[i] to values[i], so values needs at least as many entries as ids or the loop throws
	 * ArrayIndexOutOfBoundsException. Extra values are ignored, which lets the validation cases
	 * pass an eighth string holding the expected alert.
	 */
	private static void fill(Activity activity, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
	}

	/**
	 * Confirming the plan dialog is what starts the register page, so the positive button must be
	 * tapped before its intent is fetched.
	 */
	private static RegisterPage registerPage(SubscriptionPage plans) {
		plans.findViewById(R.id.tvMonthPrice).performClick();
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		return Robolectric.buildActivity(RegisterPage.class, nextStarted(plans, RegisterPage.class)).setup().get();
	}

	/** Registers user through the plans and the register page; returns the card page it opens. */
	private static CreditCardInfo register(SubscriptionPage plans, String user) {
		RegisterPage page = registerPage(plans);
		// Valid values that pass every form check; the email and user name are built from the
		// given user, so two registrations with different users do not collide.
		fill(page, REGISTER_FIELDS, "Anna", "Smith", user + "@example.com", user, "secret1", "secret1", "5551234");
		((CheckBox) page.findViewById(R.id.check_registration)).setChecked(true);
		page.findViewById(R.id.btnRegistertion).performClick();
		// The register reply has to arrive before the card page intent exists to be fetched.
		awaitReplies();
		return Robolectric.buildActivity(CreditCardInfo.class, nextStarted(page, CreditCardInfo.class)).setup().get();
	}

	private static void pay(CreditCardInfo card) {
		fill(card, CARD_FIELDS, "Anna Smith", "4111111111111111", "123", "US", "NY", "New York", "10001", "1 Main St");
		card.findViewById(R.id.et_expire_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month index 4 appears as 05 in the field checked
		// below.
		picker.updateDate(2029, 4, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the date callback posted to the main looper before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("05/29", ((EditText) card.findViewById(R.id.et_expire_date)).getText().toString());
		card.findViewById(R.id.btnCreditCard).performClick();
		awaitReplies();
	}

	private static SubscriptionPage plans() {
		return Robolectric.buildActivity(SubscriptionPage.class).setup().get();
	}

	@Test
	public void registrationGoesFromLoginThroughAPlanToTheCardPage() {
		TabSelecterActivity tabs = openTile(R.id.imgBtn_Search);
		tabs.findViewById(R.id.loginBtn).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(tabs, LoginActivity.class))
				.setup().get();
		login.findViewById(R.id.btn_register).performClick();
		SubscriptionPage plans = Robolectric.buildActivity(SubscriptionPage.class,
				nextStarted(login, SubscriptionPage.class)).setup().get();

		Bundle user = register(plans, "anna").getIntent().getBundleExtra("userDetail");
		// The first token is the price of the plan chosen in registerPage, followed by the
		// register form values; all travel in the userDetail bundle of the card page intent.
		assertEquals("1129 Anna Smith anna anna@example.com 5551234", user.getString("price") + " "
				+ user.getString("firstName") + " " + user.getString("lastname") + " " + user.getString("userName")
				+ " " + user.getString("email") + " " + user.getString("phone"));
	}

	@Test
	public void billingDeclinesUntilAcceptedThenTheAccountIsStoredAndHomeOpens() {
		CreditCardInfo card = register(plans(), "anna");
		pay(card);
		// The first attempt is declined, so no user id is stored and the empty default comes back.
		assertEquals("Payment declined", latestMessage());
		assertEquals("", credentials().getString("user_id", ""));

		// The card page is submitted again without refilling; the values typed by pay are still in
		// its fields.
		api.acceptPayments();
		card.findViewById(R.id.btnCreditCard).performClick();
		awaitReplies();
		Intent home = nextStarted(card, HomeActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK clears the task when home starts, so back cannot return to the
		// account pages.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("1", credentials().getString("user_id", ""));
	}

	@Test
	public void loginStoresTheUserWhoSearchesUncountedUntilLogout() {
		api.acceptPayments();
		pay(register(plans(), "anna"));
		// Clears the stored login so the login below begins signed out, while the account stays
		// registered with the stub.
		credentials().edit().clear().commit();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, new int[] { R.id.et_username, R.id.et_password }, "anna", "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		awaitReplies();
		assertEquals("Invalid user name or password", latestMessage());
		// Only the password is replaced; the user name typed for the failed attempt stays.
		fill(login, new int[] { R.id.et_password }, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		awaitReplies();
		nextStarted(login, HomeActivity.class);
		assertEquals("1", credentials().getString("user_id", ""));

		TabSelecterActivity tabs = openTile(R.id.imgBtn_Search);
		Button account = tabs.findViewById(R.id.loginBtn);
		// Tag and background both switch to the logout form once a user id is stored.
		assertEquals("Logout", account.getTag());
		assertEquals(R.drawable.logout_btn, shadowOf(account.getBackground()).getCreatedFromResId());
		((EditText) inShown(tabs, R.id.et_search_box)).setText("cholera");
		inShown(tabs, R.id.btn_search).performClick();
		awaitReplies();
		SharedPreferences count = RuntimeEnvironment.getApplication().getSharedPreferences("count_val", 0);
		// A search made while signed in leaves the count at its default of zero.
		assertEquals(0, count.getInt("count", 0));

		// Seeds a nonzero count and reads it back with default -1 below, so a 0 can only come from
		// logout writing it.
		count.edit().putInt("count", 3).commit();
		account.performClick();
		assertEquals("Are you sure you want to logout?", latestMessage());
		tapDialogButton(AlertDialog.BUTTON_POSITIVE);
		// Reading with a null default shows logout writes an empty user id rather than removing
		// the key.
		assertEquals("", credentials().getString("user_id", null));
		assertEquals(0, count.getInt("count", -1));
		nextStarted(tabs, HomeActivity.class);
	}

	@Test
	public void typedRegistrationDetailsSurviveRecreation() {
		ActivityController<RegisterPage> page = Robolectric.buildActivity(RegisterPage.class,
				registerPage(plans()).getIntent()).setup();
		fill(page.get(), REGISTER_FIELDS, "Anna", "Smith", "anna@example.com", "anna", "secret1", "secret1", "5551234");
		// recreate destroys and rebuilds the activity, so the typed values must come back through
		// saved state.
		page.recreate();
		String kept = "";
		for (int id : new int[] { R.id.et_firstname, R.id.et_lastname, R.id.et_email, R.id.et_username, R.id.et_phone }) {
			kept += ((EditText) page.get().findViewById(id)).getText() + " ";
		}
		assertEquals("Anna Smith anna@example.com anna 5551234 ", kept);
	}

	@Test
	public void termsLinkOpensTheShippedTermsPage() throws Exception {
		RegisterPage page = registerPage(plans());
		TextView terms = page.findViewById(R.id.tvTermCondition);
		Spanned text = (Spanned) terms.getText();
		// Clicks the first clickable span of the terms text, the way a tap on the link would.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
		WebViewPage webPage = Robolectric.buildActivity(WebViewPage.class, nextStarted(page, WebViewPage.class))
				.setup().get();
		String url = shadowOf((WebView) webPage.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("file:///android_asset/terms.html", url);
		// Checks the shipped asset itself as well as the loaded URL.
		assertTrue(new String(webPage.getAssets().open("terms.html").readAllBytes()).contains("Terms and Conditions"));
	}

	@Test
	public void formsAlertTheFirstMissingOrWrongField() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Enter user name", latestMessage());
		fill(login, new int[] { R.id.et_username }, "anna");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Enter password", latestMessage());

		RegisterPage page = registerPage(plans());
		// Each row is the seven form values plus the expected alert. Each row fixes the fault of
		// the row before, so the order shows which check runs first. The last row is fully valid
		// but leaves the terms box unticked.
		String[][] cases = {
				{ "", "Smith", "a@b.com", "anna", "secret1", "secret1", "1", "Enter First Name" },
				{ "Anna", "Smith", "a@b", "anna", "secret1", "secret1", "1", "Enter valid email" },
				{ "Anna", "Smith", "a@b.com", "an_na", "secret1", "secret1", "1", "Enter valid user name" },
				{ "Anna", "Smith", "a@b.com", "anna", "secr", "secr", "1", "Password should be more \n than 6 characters in length." },
				{ "Anna", "Smith", "a@b.com", "anna", "secret1", "secret2", "1", "Password do not match" },
				{ "Anna", "Smith", "a@b.com", "anna", "secret1", "secret1", "1", "Select Terms and Conditions" } };
		for (String[] c : cases) {
			fill(page, REGISTER_FIELDS, c);
			page.findViewById(R.id.btnRegistertion).performClick();
			assertEquals(c[7], latestMessage());
		}

		// Registers a user so that the same name in upper case, with another email, is refused
		// below; the duplicate check ignores case.
		register(plans(), "anna");
		RegisterPage again = registerPage(plans());
		fill(again, REGISTER_FIELDS, "Ann", "Other", "other@example.com", "ANNA", "secret1", "secret1", "1");
		((CheckBox) again.findViewById(R.id.check_registration)).setChecked(true);
		again.findViewById(R.id.btnRegistertion).performClick();
		awaitReplies();
		assertEquals("User name or email already registered", latestMessage());

		CreditCardInfo card = register(plans(), "bob");
		// A card form left empty alerts for the name first.
		card.findViewById(R.id.btnCreditCard).performClick();
		assertEquals("*Enter Name", latestMessage());
	}
}
