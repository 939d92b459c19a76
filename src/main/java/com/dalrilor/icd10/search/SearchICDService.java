/*
 * Runs one keyword search against a remote API off the main thread and hands the raw response body
 * to a Handler. onPreExecute shows a spinner dialog on the UI thread. doInBackground builds a GET
 * URL from a string resource, the path, the API key and URL-encoded device, user and keyword
 * parameters, then reads the whole body as text. onPostExecute dismisses the dialog and posts that
 * text under the key "message". All request inputs come from the constructor.
 */
package com.dalrilor.icd10.search;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each instance is an AsyncTask, so it can be executed only once; a new search needs a new
 * instance.
 */
public class SearchICDService extends AsyncTask<String, String, String> {

    private Context context;
    private String etValue;
    private String apiKey;
    private String webPathValue;
    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    private String userId;

    public SearchICDService(Context context, String etValue,
                            String apiKey, String webPathValue, Handler mHandler, String userId) {
        super();
        this.context = context;
        this.etValue = etValue;
        this.apiKey = apiKey;
        this.webPathValue = webPathValue;
        this.mHandler = mHandler;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created here on the UI thread and dismissed in onPostExecute, so it stays
        // up for the whole request.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... args) {
        InputStream is = null;
        String json = "";
        HttpGet httpget;

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();

            // The query string already starts with the API key here, which is why the remaining
            // parameters are joined with "&" below.
            URL url = new URL(context.getString(R.string.api_url) + webPathValue + "/?X-API-KEY=" + apiKey);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appid", DeviceInfo.getDeviceId()));
            params.add(new BasicNameValuePair("deviceid", DeviceInfo.getMobileType()));
            params.add(new BasicNameValuePair("user_id", userId));
            params.add(new BasicNameValuePair("keyword", etValue));

            // Parameters are form-encoded in UTF-8, so a keyword of "a b" is sent as
            // "keyword=a+b".
            URI uri = new URI(url + "&" + URLEncodedUtils.format(params, "utf-8"));

            httpget = new HttpGet(uri);

            // Adds HTTP Basic authorization with fixed credentials, Base64-encoded with NO_WRAP so
            // no line break ends up in the header value.
            httpget.setHeader("Authorization", "Basic " + Base64.encodeToString("API_USER_PLACEHOLDER:API_PASSWORD_PLACEHOLDER".getBytes(), Base64.NO_WRAP));

            HttpResponse httpResponse = httpClient.execute(httpget);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // writing exception to log
            e.printStackTrace();

        } catch (URISyntaxException e) {
            // writing exception to log
            e.printStackTrace();

        }

        try {
            // Body is read as UTF-8. Every line gets a trailing newline, so a non-empty
            // result always ends with '\n'.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            // json is set only after the whole body is read, so a failure partway through also
            // leaves an empty string.
            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        return json;
    }

    /**
     * Runs on the UI thread once doInBackground returns, with its string, which may be empty.
     */
    protected void onPostExecute(String jsonResult) {
        super.onPostExecute(jsonResult);
        // An exception from dismissing or sending is swallowed, so the handler may then get no
        // message.
        try {
            mProgressDialog.dismiss();
            Message msgObj = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("message", jsonResult);
            msgObj.setData(b);

            mHandler.sendMessage(msgObj);
        } catch (Exception e) {
        }
    }
}
