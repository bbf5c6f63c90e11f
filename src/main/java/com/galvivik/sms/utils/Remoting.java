/*
 * Sends form-encoded POST requests to SERVER plus a resource path and returns the response body as
 * text, attaching the API key and merchant ID held in static fields. setCredentials stores both in
 * memory and in default SharedPreferences, restoreCredentials reloads them, and voidCredentials
 * clears only the in-memory copy. One of the first two must therefore run before callAPI, or empty
 * values are sent. A 401 response logs the user out, and failures surface as Exceptions whose
 * messages are the user-facing constants.
 */
package com.galvivik.sms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Remoting {
	
	/**
	 * The salesportal.url system property points the app at another server, such as a local
	 * stand-in.
	 */
	public static final String SERVER = System.getProperty("salesportal.url", "https://www.sales-portal.example/api/android/");
	
	/**
	 * Messages carried by the Exceptions thrown from callAPI.
	 */
	public static final String INVALID_CREDENTIALS = "Unable to authenticate. Please log in again.";
	public static final String NETWORK_CONNECTION_MESSAGE = "No Network Connection. Please make sure you have a Network Connection.";
	public static final String NETWORK_TIMEOUT_MESSAGE = "Unable to connect to SalesPortal. Please make sure you have a Network Connection." ;
	private static String API_KEY = "";
	private static String MERCHANT_ID = "";
	
	public static boolean isNetworkPresent(Context applicationContext)
	{
		boolean retVal = true;

		ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			retVal = false;
		}
		
		return retVal;
	}
	
	public static void setCredentials(String apikey, String merchantid, Context context)
	{
		Remoting.API_KEY = apikey;
		Remoting.MERCHANT_ID = merchantid;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("API_KEY", API_KEY);
		edit.putString("MERCHANT_ID", MERCHANT_ID);
		edit.commit();
	}
	
	public static void restoreCredentials(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Remoting.API_KEY = prefs.getString("API_KEY", "");
		Remoting.MERCHANT_ID = prefs.getString("MERCHANT_ID", "");
	}

	public static void voidCredentials()
	{
		// The saved preferences keep their values, so a later restoreCredentials brings them back.
		Remoting.API_KEY = "";
		Remoting.MERCHANT_ID = "";
	}
	
	public static String callAPI(String resource, Context context) throws Exception
	{
		return callAPI(resource, context, null);
	}
	
	public static String callAPI(String resource, Context context, List<NameValuePair> nameValuePairs) throws Exception
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Remoting.SERVER + resource);

		if (nameValuePairs == null)
		{
			nameValuePairs = new ArrayList<NameValuePair>(2);
		}
		// A caller-supplied list is changed in place: both pairs are appended, so reusing one list
		// across calls repeats them.
		nameValuePairs.add(new BasicNameValuePair("API_KEY", API_KEY));
		nameValuePairs.add(new BasicNameValuePair("MERCHANT_ID", MERCHANT_ID));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		try {

			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 401)
			{
				// Clears credentials and starts MainActivity before throwing, so the caller only
				// sees the message.
				Session.logOut(context);
				
				throw new Exception(Remoting.INVALID_CREDENTIALS);
			}
			if (response.getStatusLine().getStatusCode() == 400)
			{
				// For a 400, the response body itself becomes the exception message.
				throw new Exception(EntityUtils.toString(response.getEntity()));
			}
			
			// Any other status code returns its body as a normal result.
			return EntityUtils.toString(response.getEntity());
			
		} 	catch (ClientProtocolException ex)
		{
			throw new Exception(NETWORK_CONNECTION_MESSAGE);
		}		
		catch (ConnectTimeoutException ex)
		{
			// ConnectTimeoutException and ClientProtocolException are IOException subclasses, so
			// their catches must come before the IOException catch to be reached.
			throw new Exception(NETWORK_TIMEOUT_MESSAGE);
		}
		catch (IOException ex)
		{
			throw new Exception(NETWORK_CONNECTION_MESSAGE);
		}
		
		
	}
}
