/*
 * Keeps device width in dp, apikey, device id, mobile type and user id in static fields shared
 * across the process, and offers a helper that hides the soft keyboard. Nothing is stored anywhere
 * else, so each value must be set before it is read, and serializing an instance writes none of
 * these fields.
 */
package com.dalrilor.icd10.common;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Reads 0 until setWidthDP runs; TabSelecterActivity compares it with 600.
	 */
	private static float widthDP;
	private static String apikey;
	private static String deviceId;
	private static String mobileType;
	/**
	 * Starts as "" while the other strings start as null.
	 */
	private static String userId = "";
	
	public static float getWidthDP() {
		return widthDP;
	}
	public static void setWidthDP(float widthDP) {
		DeviceInfo.widthDP = widthDP;
	}
	public static String getApikey() {
		return apikey;
	}
	public static void setApikey(String apikey) {
		DeviceInfo.apikey = apikey;
	}
	
	public static String getDeviceId() {
		return deviceId;
	}
	public static void setDeviceId(String deviceId) {
		DeviceInfo.deviceId = deviceId;
	}
	public static String getMobileType() {
		return mobileType;
	}
	public static void setMobileType(String mobileType) {
		DeviceInfo.mobileType = mobileType;
	}
	public static String getUserId() {
		return userId;
	}
	public static void setUserId(String userId) {
		DeviceInfo.userId = userId;
	}
	
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focused == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(focused
				.getWindowToken(), 0);
	}
}
