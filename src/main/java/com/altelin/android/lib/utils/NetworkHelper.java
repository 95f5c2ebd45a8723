/*
 * Sends HTTP requests through one shared Volley queue and blocks the caller until each result
 * arrives or 40 seconds pass. Each public request method follows the same path: build a Volley
 * request whose listeners complete a RequestFuture, set a retry policy with zero retries, add it
 * to the queue from getReqQueue, then wait on future.get. Failures and timeouts are caught and
 * turned into a sentinel: "" for string results and false for the PUT. The PUT, the JSON post,
 * both getJsonResponse methods and sign-up add the stored autologin token through
 * addAuthTokenHeader; the sign-in, OTP, resend-OTP and social sign-in posts send no Authorization
 * header. A static block installs a TLS socket factory for HttpsURLConnection on older platforms.
 */
package com.altelin.android.lib.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NetworkHelper
{

	/**
	 * Created once, when the class loads, from the application instance; every request in this
	 * class goes on this queue.
	 */
	public static RequestQueue queue = Volley.newRequestQueue(IgnitorApplication.INSTANCE);

	static {
		// Older platforms need a custom socket factory for newer TLS versions
		try {
			// KITKAT_WATCH is API 20, so this applies to API 19 and below.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
				// The default factory applies to HttpsURLConnection instances created afterwards.
				// The two caught exceptions can only come from constructing the factory; they are
				// printed, and the platform default stays in place.
				HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
			}

		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The context argument is ignored; all callers share the static queue.
	 */
	public static RequestQueue getReqQueue(Context mContext)
	{

		return queue;

	}

	/**
	 * Returns a raw RequestFuture, so callers can assign it to a future of another type parameter
	 * without a cast, such as RequestFuture<String> in postJsonResponse.
	 */
	public static RequestFuture getRequestFutureJson()
	{
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		return future;
	}

	/**
	 * Blocks the calling thread for up to 40 s. Volley delivers results on the main thread by
	 * default, so a call made from the main thread cannot receive its result and waits until the
	 * timeout.
	 */
	public static boolean putJsonResponse(
	    Context context,
	    String url,
	    String requestBody)
	{
		RequestFuture<JSONObject> future = getRequestFutureJson();

		// The future serves as both listeners: success completes it with the parsed JSONObject,
		// and any error makes get throw.
		JsonObjectRequest putRequest = new JsonObjectRequest(
		    Request.Method.PUT, url, requestBody, future, future) {
			@Override
			public String getBodyContentType()
			{
				return PROTOCOL_CONTENT_TYPE;
			}

			@Override
			public byte[] getBody()
			{
				try {
					// A null body sends no payload; utf-8 is always supported, so the catch branch
					// is not expected to run.
					return requestBody == null ? null : requestBody.getBytes(PROTOCOL_CHARSET);
				} catch (UnsupportedEncodingException uee) {

					return null;
				}
			}

			@Override
			public Map< String, String > getHeaders() throws AuthFailureError
			{
				Map< String, String > headers = new HashMap< String, String >();
				addAuthTokenHeader(headers);
				return headers;
			}
		};
		// A 15 s socket timeout with zero retries means a single attempt, so a stalled server
		// reaches the future as an error well before the 40 s wait ends.
		putRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		getReqQueue(context).add(putRequest);
		try {
			// Any exception from get lands in the catch and gives false, whether it comes from a
			// Volley error, the timeout or an interruption.
			JSONObject response = future.get(40000,
			    TimeUnit.MILLISECONDS);
			response.toString();
			// true means only that a JSON object arrived; its content is not examined.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * POSTs requestBody as JSON and returns the raw response text. "" marks failure, so callers
	 * cannot tell an empty response body from an error.
	 */
	public static String postJsonResponse(
	    Context context,
	    String url,
	    String requestBody)
	{
		RequestFuture< String > future = getRequestFutureJson();

		StringRequest postRequest = new StringRequest(
		    Request.Method.POST, url, future, future) {
			@Override
			public String getBodyContentType()
			{
				return PROTOCOL_CONTENT_TYPE;
			}

			@Override
			public byte[] getBody()
			{
				try {
					return requestBody == null ? null : requestBody.getBytes(PROTOCOL_CHARSET);
				} catch (UnsupportedEncodingException uee) {

					return null;
				}
			}

			@Override
			public Map< String, String > getHeaders() throws AuthFailureError
			{
				Map< String, String > headers = new HashMap< String, String >();
				addAuthTokenHeader(headers);
				return headers;
			}
		};
		// The socket timeout and the wait are both 40 s, so a silent server may end as a Volley
		// timeout error or as a TimeoutException from get; both return "".
		postRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		getReqQueue(context).add(postRequest);
		try {
			String response = future.get(40000, TimeUnit.MILLISECONDS);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Adds the stored autologin token as the Authorization header, if one is set.
	 * 
	 * @param headers
	 */
	@SuppressWarnings("unchecked")
	private static void addAuthTokenHeader(Map headers)
	{
		// The token is read when Volley asks for headers as it sends the request, not when the
		// request is built.
		Preferences mPreferences = Preferences.getInstance(IgnitorApplication.getContext());
		String mAutologinToken = mPreferences.getAutologinToken();
		// A null or empty token adds no header; a present token is sent unchanged, with no scheme
		// prefix added.
		if (mAutologinToken != null && !mAutologinToken.isEmpty()) {
			headers.put("Authorization", mAutologinToken);
		}

	}

	protected static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Evaluates to "application/json; charset=utf-8".
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	// Tries to post the key value pairs to the server
	public static String postSignInJson(String url, final BasicNameValuePair loginIdNamePair, final BasicNameValuePair loginPasswordNamePair,
	    final BasicNameValuePair instIdNamePair, final BasicNameValuePair macIdValuePair, final BasicNameValuePair androidIdValuePair,
	    final BasicNameValuePair deviceDataName, Context con)
	{
		// Volley URL-encodes the map from getParams into the form body.
		RequestFuture< String > mFuture = RequestFuture.newFuture();
		StringRequest myReq;

		// Errors are passed on to the future, so a failed sign-in returns "" as soon as the error
		// arrives.
		myReq = new StringRequest(Request.Method.POST, url, mFuture, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				mFuture.onErrorResponse(error);
			}
		}) {

			@Override
			public String getBodyContentType()
			{
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			protected Map< String, String > getParams() throws AuthFailureError
			{
				// Here we can add parameters.....
				Map< String, String > params = new HashMap< String, String >();
				// The map is a HashMap, so if two pairs share a name, the later put replaces the
				// earlier value.
				params.put(loginIdNamePair.getName(), loginIdNamePair.getValue());
				params.put(loginPasswordNamePair.getName(), loginPasswordNamePair.getValue());
				params.put(instIdNamePair.getName(), instIdNamePair.getValue());
				params.put(macIdValuePair.getName(), macIdValuePair.getValue());
				params.put(androidIdValuePair.getName(), androidIdValuePair.getValue());
				params.put(deviceDataName.getName(), deviceDataName.getValue());
				return params;
			}
		};

		// One attempt with a 40 s socket timeout, matching the 40 s wait below.
		myReq.setRetryPolicy(new DefaultRetryPolicy(40000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getReqQueue(con).add(myReq);

		try {
			String jsonreturned = mFuture.get(40000, TimeUnit.MILLISECONDS);
			return jsonreturned;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";

	}

	/**
	 * Sends a form POST despite its name. params is returned from getParams as the caller's own
	 * map, so it is read when the request is sent, and any changes the caller makes before then
	 * are included.
	 */
	public static String getJsonResponse(String url, final Map< String, String > params, Context con)
	{
		RequestFuture< String > mFuture = RequestFuture.newFuture();
		StringRequest jsonObjReq;
		jsonObjReq = new StringRequest(Request.Method.POST, url, mFuture, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				mFuture.onErrorResponse(error);
			}
		}) {

			@Override
			public String getBodyContentType()
			{
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			protected Map< String, String > getParams() throws AuthFailureError
			{

				// Nothing is added to or copied from the caller's map here.
				return params;
			}

			@Override
			public Map< String, String > getHeaders() throws AuthFailureError
			{
				Map< String, String > headers = new HashMap< String, String >();
				addAuthTokenHeader(headers);
				return headers;
			}
		};

		// The 20 s socket timeout is shorter than the wait, so a timeout arrives as a Volley error
		// through the future.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Uses the shared request queue.
		getReqQueue(con).add(jsonObjReq);

		try {
			String jsonreturned = mFuture.get(40000, TimeUnit.MILLISECONDS);
			// Logs the full response under MYTAG at debug level before returning it.
			Log.d("MYTAG", jsonreturned);
			return jsonreturned;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";

	}

	/**
	 * A GET with the auth header and no body; the future itself is the error listener, as in the
	 * PUT and JSON POST.
	 */
	public static String getJsonResponse(Context context, String serviceURL)
	{
		RequestFuture< String > future = getRequestFutureJson();

		StringRequest getRequest = new StringRequest(
		    Request.Method.GET, serviceURL, future, future) {

			@Override
			public Map< String, String > getHeaders() throws AuthFailureError
			{
				Map< String, String > headers = new HashMap< String, String >();
				addAuthTokenHeader(headers);
				return headers;
			}
		};
		getRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		getReqQueue(context).add(getRequest);
		try {
			// Waits up to 40 s; failures return "", as in the other string methods.
			String response = future.get(40000, TimeUnit.MILLISECONDS);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Form post with the auth header, sent on the shared queue. Errors go to the future, so a
	 * failure returns "" once the error arrives, or after the 40 s wait.
	 */
	public static String postSignUpJson(Context context, String url, final BasicNameValuePair nameONBasicNameValuePair,
	    final BasicNameValuePair mailIdNamePair,
	    final BasicNameValuePair passwordNamePair,
	    final BasicNameValuePair instituteNamePair,
	    final BasicNameValuePair courseNamePair,
	    final BasicNameValuePair instIdNamePair) {
		RequestFuture< String > mFuture;
		StringRequest signupReq;
		mFuture = RequestFuture.newFuture();
		signupReq = new StringRequest(Request.Method.POST, url, mFuture, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				mFuture.onErrorResponse(error);
			}
		}) {

			@Override
			public String getBodyContentType()
			{
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			protected Map< String, String > getParams() throws AuthFailureError
			{
				// Here we can add parameters.....
				Map< String, String > params = new HashMap< String, String >();
				// Six form fields; because they go into a HashMap, pairs that share a name keep
				// only the later value.
				params.put(nameONBasicNameValuePair.getName(), nameONBasicNameValuePair.getValue());
				params.put(mailIdNamePair.getName(), mailIdNamePair.getValue());
				params.put(passwordNamePair.getName(), passwordNamePair.getValue());
				params.put(instituteNamePair.getName(), instituteNamePair.getValue());
				params.put(courseNamePair.getName(), courseNamePair.getValue());
				params.put(instIdNamePair.getName(), instIdNamePair.getValue());
				return params;
			}

			@Override
			public Map< String, String > getHeaders() throws AuthFailureError
			{
				// Sign-up is the only form post here that adds the auth header.
				Map< String, String > headers = new HashMap< String, String >();
				addAuthTokenHeader(headers);
				return headers;
			}
		};

		signupReq.setRetryPolicy(new DefaultRetryPolicy(40000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getReqQueue(context).add(signupReq);

		try {
			String jsonreturned = mFuture.get(40000, TimeUnit.MILLISECONDS);
			// The response is logged under MYTAG before it is returned.
			Log.d("MYTAG", jsonreturned);
			return jsonreturned;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}

	/**
	 * Posts the mail id, otp and inst id pairs with no auth header. Failures return "" once the
	 * error arrives, or after the 40 s wait.
	 */
	public static String postOtpJson(Context context, String url, final BasicNameValuePair mailIdBasicNameValuePair,
	    final BasicNameValuePair otpPair,
	    final BasicNameValuePair instIdNamePair) {
		RequestFuture< String > mFuture;
		StringRequest signupReq;
		mFuture = RequestFuture.newFuture();
		signupReq = new StringRequest(Request.Method.POST, url, mFuture, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				mFuture.onErrorResponse(error);
			}
		}) {

			@Override
			public String getBodyContentType()
			{
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			protected Map< String, String > getParams() throws AuthFailureError
			{
				// Here we can add parameters.....
				Map< String, String > params = new HashMap< String, String >();
				// Three form fields; as with the other form methods, pairs that share a name keep
				// only the later value.
				params.put(mailIdBasicNameValuePair.getName(), mailIdBasicNameValuePair.getValue());
				params.put(otpPair.getName(), otpPair.getValue());
				params.put(instIdNamePair.getName(), instIdNamePair.getValue());
				return params;
			}
		};

		signupReq.setRetryPolicy(new DefaultRetryPolicy(40000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getReqQueue(context).add(signupReq);

		try {
			String jsonreturned = mFuture.get(40000, TimeUnit.MILLISECONDS);
			Log.d("MYTAG", jsonreturned);
			return jsonreturned;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}

	/**
	 * Posts only the mail id and inst id pairs, with no auth header. Its timeout and the "" on
	 * failure match the OTP post.
	 */
	public static String postResendOtpJson(Context context, String url, final BasicNameValuePair mailIdBasicNameValuePair, final BasicNameValuePair instIdNamePair) {
		RequestFuture< String > mFuture;
		StringRequest signupReq;
		mFuture = RequestFuture.newFuture();
		signupReq = new StringRequest(Request.Method.POST, url, mFuture, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				mFuture.onErrorResponse(error);
			}
		}) {

			@Override
			public String getBodyContentType()
			{
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			protected Map< String, String > getParams() throws AuthFailureError
			{
				// Here we can add parameters.....
				Map< String, String > params = new HashMap< String, String >();
				// Two form fields; if both pairs share a name, only the inst id value remains.
				params.put(mailIdBasicNameValuePair.getName(), mailIdBasicNameValuePair.getValue());
				params.put(instIdNamePair.getName(), instIdNamePair.getValue());
				return params;
			}
		};
		signupReq.setRetryPolicy(new DefaultRetryPolicy(40000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getReqQueue(context).add(signupReq);

		try {
			String jsonreturned = mFuture.get(40000, TimeUnit.MILLISECONDS);
			Log.d("MYTAG", jsonreturned);
			return jsonreturned;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}

	/**
	 * Form post of the code and device pairs with no auth header, sent on the shared queue.
	 * Failures return "" once the error arrives, or after the 40 s wait.
	 */
	public static String postSocialSignInJson(Context context, String url, final BasicNameValuePair codeNamePair, final BasicNameValuePair macIdValuePair, final BasicNameValuePair androidIdValuePair,
	    final BasicNameValuePair deviceDataName)
	{
		RequestFuture< String > mFuture;
		StringRequest signinReq;
		mFuture = RequestFuture.newFuture();
		signinReq = new StringRequest(Request.Method.POST, url, mFuture, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mFuture.onErrorResponse(error);
			}
		}) {

			@Override
			public String getBodyContentType()
			{
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			protected Map< String, String > getParams() throws AuthFailureError
			{
				// Here we can add parameters.....
				Map< String, String > params = new HashMap< String, String >();
				// Four form fields, the code plus the three device pairs; pairs that share a name
				// keep only the later value.
				params.put(codeNamePair.getName(), codeNamePair.getValue());
				params.put(macIdValuePair.getName(), macIdValuePair.getValue());
				params.put(androidIdValuePair.getName(), androidIdValuePair.getValue());
				params.put(deviceDataName.getName(), deviceDataName.getValue());
				return params;
			}
		};

		// One attempt with a 40 s socket timeout, the same length as the wait below.
		signinReq.setRetryPolicy(new DefaultRetryPolicy(40000,
		    0,
		    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getReqQueue(context).add(signinReq);

		try {
			String jsonreturned = mFuture.get(40000, TimeUnit.MILLISECONDS);
			// Unlike the sign-up and OTP methods, the response is returned without being logged.
			return jsonreturned;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}
}
