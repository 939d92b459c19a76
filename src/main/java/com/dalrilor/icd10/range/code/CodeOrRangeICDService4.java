/*
 * Fetches one level of range or code data from the server on a background thread and hands the
 * reply to a Handler. The constructor stores the path segment, id and Handler, and execute() then
 * runs three steps in order. onPreExecute shows a spinner, doInBackground builds a GET request
 * with query parameters and an Authorization header and parses the body as JSON, and onPostExecute
 * dismisses the spinner and posts the JSON text under the "message" key. Any network or parse
 * failure gives a null result, and then nothing is posted.
 */
package com.dalrilor.icd10.range.code;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.ListView;

import com.dalrilor.icd10.R;
import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.range.CodeDetailData1;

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
import org.json.JSONException;
import org.json.JSONObject;

public class CodeOrRangeICDService4 extends AsyncTask<String, String, JSONObject>{
	private ArrayList<CodeDetailData1> codeDetailData1;
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	private Context context;
	private String tvRangeDetailID1;
	private String apiKey,webPathValue;
	private ListView lvDetailRange1;
	public CodeOrRangeICDService4(Context context, ListView lvDetailRange1,String apiKey, 
			String webPathValue, String tvRangeDetailID1, Handler mHandler) {
		this.context = context;
		this.lvDetailRange1=lvDetailRange1;
		this.apiKey=apiKey;
		this.webPathValue=webPathValue;
		this.mHandler=mHandler;
		this.tvRangeDetailID1=tvRangeDetailID1;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		// ProgressDialog needs a context that can show a window, which the fragment supplies by
		// passing its host activity.
		mProgressDialog=new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
	}
	
	@Override
	protected JSONObject doInBackground(String... args) {
		InputStream inputStream = null;
		JSONObject jsonObject=null;
		String json = "";
		try{
				// create HttpClient
				DefaultHttpClient httpClient =new DefaultHttpClient();
				  // With webPathValue "range", apiKey k and id "12", the parameters below are
				  // added after "&", giving the configured api_url followed by
				  // range/?X-API-KEY=k&appid=…&deviceid=…&user_id=…&id=12.
				  URL url=new URL(context.getString(R.string.api_url)+webPathValue+"/?X-API-KEY="+apiKey);
					// create List for parameters
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appid",DeviceInfo.getDeviceId()));
					params.add(new BasicNameValuePair("deviceid",DeviceInfo.getMobileType()));
					params.add(new BasicNameValuePair("user_id",DeviceInfo.getUserId()));
					params.add(new BasicNameValuePair("id", tvRangeDetailID1));

					// URLEncodedUtils.format escapes each parameter value as UTF-8, while the api
					// key is concatenated as it is; if the key holds characters a URI cannot
					// contain, the URI constructor throws URISyntaxException.
					URI uri = new URI(url + "&"+ URLEncodedUtils.format(params, "utf-8"));
					System.out.println("-------URI----------"+uri);
					HttpGet httpGet = new HttpGet(uri);

					// Sends HTTP Basic authorization with a fixed credential pair, Base64-encoded
					// with NO_WRAP so that no line break ends up in the header value.
					httpGet.setHeader("Authorization",
							"Basic " + Base64.encodeToString(("x8lclNXVflEUB9FVTVkUfN0U:2UDNzITM").getBytes(), Base64.NO_WRAP));
					// The status code is not checked; whatever body comes back is read and parsed.
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity=httpResponse.getEntity();
					inputStream = httpEntity.getContent();

		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}		
		try{
			// If the request failed, inputStream is still null, so this construction throws and
			// the catch logs it. json then stays empty, parsing below throws JSONException, and
			// the task returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Appending a newline after each line keeps the text valid JSON, because newlines
				// count as whitespace.
				sb.append(line + "\n");
			}
			inputStream.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		return jsonObject;
}

	@Override
	protected void onPostExecute(JSONObject result){
		super.onPostExecute(result);
		// Runs on the main thread, so the dialog is dismissed whatever the outcome.
		mProgressDialog.dismiss();
		// Every parsed reply goes to the handler, which shows "No Record Found" for one without
		// range_array; a failed request or an unparsable reply leaves nothing to deliver.
		if(result != null){
			System.out.println("------------------Detail 1--------------"+result.toString());
			Message msgObj = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", result.toString());
			msgObj.setData(b);
			// sendMessage queues the message on the Handler's own thread, so the fragment's
			// handleMessage runs after this method returns.
			mHandler.sendMessage(msgObj);
			
		}else{
			System.out.println("Please check wifi connection");
		}
	}

}
