/*
 * Static helpers that reach the app's servers over HTTP(S) and report on the device network. Most
 * request methods first check connectivity. They then build a target URI from a host taken from
 * DeviceUtils settings plus a REST path, and either pass a JSON or form body to NetworkHelper or
 * run an Apache HttpClient request themselves, turning failures into null, false, "" or a Result
 * carrying a message. getClient supplies the client setup used by the direct requests: proxy,
 * redirect and timeout parameters, plus http/https schemes backed by a bundled BKS truststore. A
 * separate group runs a one-shot ping through a shell and reads its exit status, and getipAddress
 * scans the local interfaces.
 */
package com.altelin.android.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.error.Result;
import com.altelin.lib.HttpClientFactory;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.library.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {
	/**
	 * Path appended to the server URI by getUserJson; it starts with a slash because
	 * HttpHost.toURI() ends at the port.
	 */
	private static final String USER_DETAIL_JSON = "/user_detail.json";
	/**
	 * Scheme name used when registering the truststore-backed socket factory and when building
	 * fixed-https hosts.
	 */
	private static final String PROTOCOL = "https";

	/**
	 * Log tag, also passed as an argument to DeviceUtils.getAltelinID and getUserPassword in
	 * getJsonResponseTime, so changing it changes what those lookups receive; it is public and
	 * non-final, so any caller can reassign it.
	 */
	public static String TAG = "JASON_TESTING";

	/**
	 * Milliseconds (40 seconds), used as both the connect timeout and the socket read timeout in
	 * getClient, and again as the connect timeout in sendGetJsonRequest.
	 */
	public static final int SOCKET_TIMEOUT_INTERVAL = 40000;

	/**
	 * Each call asks HttpClientFactory for a client with a cookie store, then adds proxy,
	 * redirect, timeout and scheme settings onto that client's own parameters and registry.
	 */
	public static HttpClient getClient(final Context context) {
		// set up connection parameters and create a new instance of the client
		// to be returned
		final HttpClient httpclient = HttpClientFactory
				.createDefaultHttpClientWithCookieStore();
		// A null proxy IP leaves the default route untouched; otherwise every request of this
		// client is routed through proxyIP:proxyPort.
		final String proxyIP = DeviceUtils.getNetworkProxyIP(context);
		if (proxyIP != null) {
			final int proxyPort = DeviceUtils.getNetworkProxyPort(context);
			final HttpHost proxy = new HttpHost(proxyIP, proxyPort);
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
		// Circular redirects are allowed so a redirect chain that returns to an already visited
		// URL does not abort the request.
		final HttpParams httpParams = httpclient.getParams();
		httpParams.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS,
				Boolean.valueOf(true));
		HttpConnectionParams.setConnectionTimeout(httpParams,
				SOCKET_TIMEOUT_INTERVAL);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_INTERVAL);
		// The outer catch prints and swallows any keystore or scheme failure, so the client is
		// still returned with whatever schemes the factory registered, and callers cannot tell
		// that the truststore setup failed.
		try {
			final KeyStore trustore = KeyStore.getInstance("BKS");
			InputStream instr = null;
			try {
				// If opening or loading the raw resource fails, the exception is only printed and
				// the steps below still run against this keystore; any exception they raise ends
				// in the outer catch.
				instr = context.getResources().openRawResource(R.raw.altelin);
				trustore.load(instr,
						"<truststore-password>".toCharArray());
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {

				// Closing in finally releases the resource stream whether load succeeded or threw.
				if (instr != null) {
					try {
						instr.close();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
			// SchemeRegistry.register replaces a scheme with the same name, so after this the
			// client's https requests on port 443 use AltelinSslSocket with the loaded truststore,
			// and http uses plain sockets on port 80.
			final AltelinSslSocket socket = new AltelinSslSocket(trustore);
			final Scheme https = new Scheme(PROTOCOL, socket, 443);
			final Scheme http = new Scheme("http",
					PlainSocketFactory.getSocketFactory(), 80);
			final SchemeRegistry registry = httpclient.getConnectionManager()
					.getSchemeRegistry();
			registry.register(https);
			registry.register(http);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return httpclient;

	}

	/**
	 * Posts the JSON to the forum board base plus url and parses the reply; returns null when the
	 * reply is not valid JSON.
	 */
	public static JSONObject postJsonResponse(final JSONObject request,
			final Context context, final String url, final String altelinId,
			final String altelinPassword) {
		JSONObject returnObject = null;
		try {

			final String board = DeviceUtils.getValue(context, "forum_board_url");
			final String jsonResponse = sendPostJsonRequest(request, context,
					(board == null ? "http://board.learnsite.example/" : board) + url, altelinId,
					altelinPassword);

			try {
				// A JSONException from malformed text is handled by the outer catch, which leaves
				// returnObject null.
				returnObject = new JSONObject(jsonResponse);
				Log.d("Test", returnObject.toString());
			} catch (final IllegalStateException e) {
				e.printStackTrace();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * Same as the six-argument overload with insertDeviceID false.
	 */
	public static String executePostDataResponse(final HttpHost targetHost,
			final HttpContext localContext, final Object pClass,
			final String loginRestUrl, final Context context) {
		return executePostDataResponse(targetHost, localContext, pClass,
				loginRestUrl, context, false);
	}

	/**
	 * Sends {"altelin_id": userName} to USER_DETAIL_JSON on the configured server and returns the
	 * parsed reply, or null when the call returns nothing or non-JSON text.
	 */
	public static JSONObject getUserJson(final String userName,
			final Context context) {

		final JSONObject mJson = new JSONObject();
		JSONObject pJson = null;

		try {
			mJson.put("altelin_id",
					userName);
		} catch (final JSONException e1) {
			e1.printStackTrace();
		}

		final HttpContext localContext = new BasicHttpContext();
		// This host is always https, whatever DeviceUtils.isHttps reports, unlike the host built
		// by getHostForAltelinPortal.
		final HttpHost target = new HttpHost(DeviceUtils.getServerIp(context),
				DeviceUtils.getServerPort(context), PROTOCOL);
		final String jsonResponse = NetworkUtils.executePostDataResponse(
				target, localContext, mJson, USER_DETAIL_JSON, context);

		try {
			// Any exception, including the one raised when executePostDataResponse returned null
			// for lack of a network, is printed and pJson stays null.
			pJson = new JSONObject(jsonResponse);
		} catch (final Exception e1) {
			e1.printStackTrace();
		}

		return pJson;
	}

	/**
	 * Main portal host: IP and port from DeviceUtils, with the scheme chosen by the isHttps
	 * setting, all read through the application context.
	 */
	private static HttpHost getHostForAltelinPortal(final Context context) {
		final String SERVER_IP = DeviceUtils.getServerIp(context
				.getApplicationContext());
		final int SERVER_PORT = DeviceUtils.getServerPort(context
				.getApplicationContext());
		String protocol;

		if (DeviceUtils.isHttps(context.getApplicationContext()))
			protocol = "https";
		else
			protocol = "http";

		final HttpHost targetHost = new HttpHost(SERVER_IP, SERVER_PORT,
				protocol);
		return targetHost;
	}

	/**
	 * Forum host: fixed https and the forum address, but the port comes from the same server port
	 * setting as the main portal.
	 */
	private static HttpHost getHostForForumPortal(final Context context) {
		final String protocol = "https";
		final String SERVER_IP = DeviceUtils
				.getServerAddressForForum();
		final int SERVER_PORT = DeviceUtils.getServerPort(context
				.getApplicationContext());
		final HttpHost targetHost = new HttpHost(SERVER_IP, SERVER_PORT,
				protocol);
		return targetHost;
	}

	public static String executePostDataResponse(HttpHost targetHost,
			final HttpContext localContext, final Object pClass,
			final String restUrl, final Context context,
			final boolean insertDeviceID) {
		String postResString = null;
		if (!hasNetworkConectivity(context))
			return null;
		if (targetHost == null)
			targetHost = getHostForAltelinPortal(context);
		final String uri = targetHost.toURI() + restUrl;
		// The body is whatever toString() yields, so pClass is expected to be a JSONObject or
		// another object whose text form is the JSON to send.
		final String json = pClass.toString();
		postResString = NetworkHelper.postJsonResponse(context, uri, json);
		return postResString;
	}

	/**
	 * Returns false when connectivity is reported disabled or when NetworkHelper throws; if the
	 * connectivity check itself throws, the error is printed and the put still goes ahead.
	 */
	public static Boolean executePutData(final HttpHost targetHost,
			final HttpContext localContext, final Object pClass,
			final String restUrl, final Context context) {
		try {
			if (!DeviceUtils.isConnectivityEnabled(context)) {
				return false;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		Boolean puResponse = false;

		try {
			puResponse = NetworkHelper.putJsonResponse(context,
					targetHost.toURI() + restUrl, pClass.toString());
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return puResponse;

	}

	/**
	 * Returns Result(true, body) whenever NetworkHelper returns a non-null body, without
	 * inspecting that body; a null body or any exception yields the generic "Communication error -
	 * G" result.
	 */
	public static Result getSignInResponse(final HttpHost targetHost,
			final HttpContext localContext, final BasicNameValuePair loginBNVP,
			final BasicNameValuePair passwordBNVP,
			final BasicNameValuePair instituteBNVP,
			final BasicNameValuePair deviceIdBNVP,
			final BasicNameValuePair macAddressBNVP,
			final BasicNameValuePair androidIdBNVP,
			final String loginRestUrl, final Context context,
			final String loginCheck,
			final BasicNameValuePair mdeviceDetail) throws IOException,
			UnsupportedEncodingException, ClientProtocolException {

		String postResString = null;
		JSONObject json = null;
		try {
			// A disabled network is reported as its own message, distinct from the generic
			// communication error returned at the end.
			if (!DeviceUtils.isConnectivityEnabled(context)) {
				return new Result(false, "Network unavailable");
			}

			json = new JSONObject();

			if (loginBNVP != null) {
				json.put(loginBNVP.getName(), loginBNVP.getValue());
			}
			if (passwordBNVP != null) {
				json.put(passwordBNVP.getName(), passwordBNVP.getValue());
			}
			if (instituteBNVP != null) {
				json.put(instituteBNVP.getName(), instituteBNVP.getValue());
			}

			if (androidIdBNVP != null) {
				json.put(androidIdBNVP.getName(), androidIdBNVP.getValue());
			}
			if (macAddressBNVP != null) {
				json.put(macAddressBNVP.getName(), macAddressBNVP.getValue());
			}
			if (mdeviceDetail != null) {
				json.put(mdeviceDetail.getName(), mdeviceDetail.getValue());
			}

			// The URI is the host's toURI() plus loginRestUrl, so loginRestUrl needs a leading
			// "/".
			postResString = NetworkHelper.postSignInJson(targetHost.toURI()
					+ loginRestUrl, loginBNVP, passwordBNVP, instituteBNVP,
					macAddressBNVP, androidIdBNVP, mdeviceDetail, context);
			if (postResString != null)
				return new Result(true, postResString);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return new Result(false, "Communication error - G");
	}

	/**
	 * Form-encoded sign-in run directly through HttpClient; every failure becomes a Result(false,
	 * message) whose prefix tells which stage failed: connect, read, release or JSON check.
	 */
	public static Result getSignInResponse(final HttpHost targetHost,
			final HttpClient httpclient, final HttpContext localContext,
			final BasicNameValuePair loginBNVP,
			final BasicNameValuePair passwordBNVP,
			final BasicNameValuePair deviceIdBNVP,
			final String loginRestUrl, final Context context, final String loginCheck)
			throws IOException, UnsupportedEncodingException,
			ClientProtocolException {
		HttpEntity entity = null;
		String postResString = null;

		try {
			if (!DeviceUtils.isConnectivityEnabled(context)) {
				return new Result(false, "Network unavailable");
			}
			// A new client from getClient carries the proxy, timeout and truststore setup for this
			// request.
			final HttpClient mhttpclient = NetworkUtils.getClient(context);

			// Fields are encoded in the order login, password, device id; a null pair makes
			// encoding fail, and the outer catch turns that into the generic communication error.
			final List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(loginBNVP);
			formparams.add(passwordBNVP);
			formparams.add(deviceIdBNVP);

			final UrlEncodedFormEntity loginCredentials = new UrlEncodedFormEntity(
					formparams);
			// The path is relative; the target host is passed separately to execute, which
			// combines them.
			final HttpPost httppost = new HttpPost(loginRestUrl);
			httppost.setEntity(loginCredentials);

			HttpResponse response = null;

			// Catch order matters: SocketTimeoutException, ConnectionClosedException and
			// ClientProtocolException are all IOExceptions, so listing IOException first would
			// hide their specific messages.
			try {
				response = mhttpclient.execute(targetHost, httppost,
						localContext);
			} catch (final SocketTimeoutException e) {
				return new Result(false, "Socket time out " + e.getMessage());
			} catch (final ConnectionClosedException e) {
				return new Result(false, "Connection closed " + e.getMessage());
			} catch (final ClientProtocolException cpe) {
				return new Result(false, "Client protocol Exception "
						+ cpe.getMessage());
			} catch (final IOException ioe) {
				return new Result(false, "Communication error - G "
						+ ioe.getMessage());
			} catch (final Exception e) {
				return new Result(false, "Communication error - G "
						+ e.getMessage());
			}

			// A response without a body makes EntityUtils.toString throw IllegalArgumentException,
			// which the last catch reports as "Communication error - G".
			entity = response.getEntity();

			try {
				postResString = EntityUtils.toString(entity);
			} catch (final ParseException pe) {
				pe.printStackTrace();
				return new Result(false, "Communication error - G "
						+ pe.getMessage());
			} catch (final IOException ioe) {
				return new Result(false, "Communication error - IO "
						+ ioe.getMessage());
			} catch (final Exception e) {
				return new Result(false, "Communication error - G "
						+ e.getMessage());
			}

			// Consuming the entity releases the underlying connection; an IOException here fails
			// the sign-in even though the body was already read.
			try {
				response.getEntity().consumeContent();
			} catch (final IOException e) {
				return new Result(false, "Communication error - G "
						+ e.getMessage());
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// Success needs a body that parses as JSON and, when loginCheck is given, a true
			// boolean under that key. Example: loginCheck "success" with {"success":false} gives
			// "Invalid user", with {"success":true} gives Result(true, body), and a missing key
			// makes getBoolean throw, giving "Server invalid response".
			if (postResString != null) {
				JSONObject json = null;
				try {
					Log.e(TAG, "postResString " + postResString);
					json = new JSONObject(postResString);

				} catch (final JSONException e) {
					e.printStackTrace();
				} catch (final Exception e) {
					e.printStackTrace();
				}

				if (json == null) {
					return new Result(false, "Server not responding");
				} else {

					try {
						Log.e("RESPONSE", "postResString " + postResString);
						if (loginCheck != null)
							if (!json.getBoolean(loginCheck)) {
								return new Result(false, "Invalid user");
							} else {
								return new Result(true, postResString);
							}
						else {
							return new Result(true, postResString);
						}

					} catch (final JSONException e) {
						e.printStackTrace();
						return new Result(false, "Server invalid response "
								+ e.getMessage());
					}
				}
			} else {
				return new Result(false, "Server not responding");
			}

		} catch (final Exception e) {
			e.printStackTrace();

		}
		return new Result(false, "Communication error - G");
	}

	public static JSONObject getJsonResponseTime(final JSONObject request,
			final Context context, final String url) {
		JSONObject returnObject = null;
		try {
			String protocol = "https";

			final String uri = protocol
					+ "://"
					+ DeviceUtils.getServerIp(context)
					+ ":"
					+ DeviceUtils.getServerPort(context) + "/" + url;
			final String jsonResponse = sendPostJsonRequest(
					request,
					context,
					uri,
					DeviceUtils.getAltelinID(context, NetworkUtils.TAG),
					DeviceUtils.getUserPassword(context, NetworkUtils.TAG));
			Log.d(TAG, uri);

			// A null reply returns null before the parse step, rather than reaching the JSONObject
			// constructor.
			if (jsonResponse == null)
				return null;
			try {
				returnObject = new JSONObject(jsonResponse);
				Log.d("Test", returnObject.toString());
			} catch (final IllegalStateException e) {
				e.printStackTrace();
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * Returns "" (not null) when building the host or the request throws, otherwise whatever
	 * NetworkHelper returns, which may itself be null.
	 */
	public static String getJsonResponse(final Context context, final String url) {
		String returnObject = "";
		try {
			final HttpHost targetHost = getHostForAltelinPortal(context);
			returnObject = NetworkHelper.getJsonResponse(context,
					targetHost.toURI() + url);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * GETs https forum address, main server port, "/" and url; any failure, including a null or
	 * malformed reply, yields null.
	 */
	public static JSONObject getJsonResponse(final JSONObject request,
			final Context context, final String url) {
		JSONObject returnObject = null;
		String protocol = "https";
		final String uri = protocol + "://"
				+ DeviceUtils.getServerAddressForForum() + ":"
				+ DeviceUtils.getServerPort(context) + "/" + url;
		try {
			final String jsonResponse = NetworkHelper.getJsonResponse(context,
					uri);
			returnObject = new JSONObject(jsonResponse);
		} catch (final Exception e1) {
			e1.printStackTrace();
		}

		return returnObject;
	}

	/**
	 * Executes a GET on the absolute url and returns the raw response, or null on an IOException;
	 * the caller owns the response and must consume its entity to free the connection.
	 */
	public static HttpResponse sendGetJsonRequest(final JSONObject request,
			final Context context, final String url, final String altelinId,
			final String altelinPassword) {
		final HttpClient httpclient = getClient(true, altelinId, altelinPassword,
				context);
		Log.d(TAG, url);
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				SOCKET_TIMEOUT_INTERVAL);
		HttpResponse response = null;
		final HttpGet httpGet = new HttpGet(url);

		getHostForForumPortal(context);
		try {
			final StringEntity se = new StringEntity(request.toString());
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			response = httpclient.execute(httpGet);
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Passes the JSON text to NetworkHelper.postJsonResponse and returns its reply, which may be
	 * null.
	 */
	public static String sendPostJsonRequest(final JSONObject request,
			final Context context, final String url, final String altelinId,
			final String altelinPassword) {
		final String response = NetworkHelper.postJsonResponse(context, url,
				request.toString());
		return response;
	}

	/**
	 * Sets system properties that select commons-logging's SimpleLog with timestamps and debug
	 * level for the wire and header loggers.
	 */
	public static void enableLogging() {
		System.setProperty("org.apache.commons.logging.Log",
				"org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime",
				"true");
		System.setProperty(
				"org.apache.commons.logging.simplelog.log.httpclient.wire",
				"debug");
		System.setProperty(
				"org.apache.commons.logging.simplelog.log.org.apache.http.headers",
				"debug");
	}

	/**
	 * Returns the same client configuration as getClient(context).
	 */
	public static HttpClient getClient(final boolean credentials,
			final String userName, final String password, final Context context) {
		return getClient(context);
	}

	/**
	 * Takes a client from getClient and runs the truststore load and scheme registration on it
	 * once more, so the registry ends up with the same two schemes.
	 */
	public static HttpClient getHttpsClient(final Context context) {
		final HttpClient httpclient = getClient(context);
		try {
			final KeyStore trustore = KeyStore.getInstance("BKS");
			InputStream instr = null;
			try {
				instr = context.getResources().openRawResource(R.raw.altelin);
				trustore.load(instr,
						"<truststore-password>".toCharArray());
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {

				if (instr != null) {
					try {
						instr.close();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
			final AltelinSslSocket socket = new AltelinSslSocket(trustore);
			final Scheme https = new Scheme(PROTOCOL, socket, 443);
			final Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
			final SchemeRegistry registry = httpclient.getConnectionManager()
					.getSchemeRegistry();
			registry.register(https);
			registry.register(http);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return httpclient;
	}

	/**
	 * True only when the connectivity service reports an active network that is connected; a
	 * missing service, no active network or any exception gives false.
	 */
	public static boolean hasNetworkConectivity(final Context context) {
		boolean isConnected = false;
		try {
			final ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo networkInfo = connMgr
					.getActiveNetworkInfo();
			if (networkInfo != null)
				isConnected = networkInfo.isConnected();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	/**
	 * String.valueOf turns a null server into the text "null", so quoting never receives null; the
	 * address is quoted so the shell sees it as one word.
	 */
	public static boolean pingAltelinServer(final String server) {
		final String pingString = "ping -c 1 "
				+ quoteShellArgument(String.valueOf(server));
		return pingServer(pingString);

	}

	/**
	 * POSIX single-quote quoting: each ' becomes '\'' (close quote, escaped quote, reopen).
	 * Example: a'b becomes 'a'\''b'.
	 */
	private static String quoteShellArgument(final String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Feeds the command line to /system/bin/sh on stdin, followed by "exit"; returns true only
	 * when the shell's exit status is 0. pingString goes to the shell unchanged, so the ping
	 * helpers quote every argument with quoteShellArgument before calling this.
	 */
	public static boolean pingServer(final String pingString) {
		boolean returnVal = false;
		Runtime runtime = null;
		Process proc = null;
		DataOutputStream os = null;
		try {
			runtime = Runtime.getRuntime();
			proc = runtime.exec("/system/bin/sh");
			os = new DataOutputStream(proc.getOutputStream());
			try {
				os.writeBytes(pingString + "\n");
				os.flush();
				// An exit with no number keeps the last command's status, so the shell's exit code
				// is ping's own result.
				os.writeBytes("exit \n");
				os.flush();
			} catch (final Exception ex) {
				ex.printStackTrace();
			} finally {
				// the shell exits with 0 when the ping got an answer
				if (proc != null)
					if (proc.waitFor() == 0) {
						returnVal = true;
					}
			}
		} catch (final InterruptedException ie) {
			ie.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Writing exit again after the shell has ended usually fails; the empty catch swallows
			// that so the stream still gets closed or abandoned quietly.
			if (os != null) {
				try {
					os.writeBytes("exit \n");
					os.flush();
					os.close();
				} catch (final Exception ex) {

				}
			}
			if (proc != null) {
				// exitValue throws IllegalThreadStateException while the process still runs; both
				// paths destroy it so no shell is left behind.
				try {
					proc.exitValue();
					proc.destroy();
				} catch (final IllegalThreadStateException ise) {
					proc.destroy();
				}
			}
		}

		return returnVal;

	}

	public static boolean pingGoogleDNSServer() {
		// The address is a setting (this machine unless set); the code's public DNS server is not called from here.
		final String host = DeviceUtils.getValue(IgnitorApplication.getContext(), "ping_host");
		final String pingString = "ping -c 1 " + quoteShellArgument(host == null ? "127.0.0.1" : host);

		return pingServer(pingString);

	}

	/**
	 * Returns the textual form of the first non-loopback address in enumeration order, which may
	 * be IPv4 or IPv6; null when none is found or the interface list cannot be read.
	 */
	public static String getipAddress() {
		try {
			for (final Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				final NetworkInterface intf = en.nextElement();
				for (final Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					final InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (final SocketException ex) {

		}
		return null;
	}

	/**
	 * Delegates the sign-up post to NetworkHelper and returns its reply, or null when it throws.
	 */
	public static String getSignUpJsonResponse(final Context context,
			final String address, final BasicNameValuePair name,
			final BasicNameValuePair mailID,
			final BasicNameValuePair password,
			final BasicNameValuePair institute,
			final BasicNameValuePair course,
			final BasicNameValuePair importantTag) {
		String signUpResponse = null;
		try {
			signUpResponse = NetworkHelper.postSignUpJson(context, address,
					name, mailID, password, institute, course, importantTag);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return signUpResponse;
	}

	/**
	 * Builds a standalone client: an empty keystore of the default type given to
	 * MySSLSocketFactory, browser-compatible host name checking, HTTP/1.1 with UTF-8 content, and
	 * a thread-safe connection manager; any failure falls back to a plain DefaultHttpClient.
	 */
	private static HttpClient getNewHttpClient() {
		HttpClient result;
		try {
			final KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// load(null, null) initialises an empty keystore; a KeyStore that was never loaded
			// cannot be used.
			trustStore.load(null, null);

			final SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			result = new DefaultHttpClient(ccm, params);
		} catch (final Exception e) {
			result = new DefaultHttpClient();
		}

		return result;
	}

	/**
	 * Posts the mail ID, the OTP and the tag pair through NetworkHelper; returns null when that
	 * throws.
	 */
	public static String getOtpResponse(final Context context,
			final String address, final BasicNameValuePair mailID,
			final BasicNameValuePair otp, final BasicNameValuePair importantTag) {
		String signUpResponse = null;
		try {
			signUpResponse = NetworkHelper.postOtpJson(context, address, mailID,
					otp, importantTag);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return signUpResponse;
	}

	/**
	 * Resend variant without an OTP value; it calls postResendOtpJson and likewise returns null on
	 * an exception.
	 */
	public static String getOtpResponse(final Context context,
			final String address, final BasicNameValuePair mailID,
			final BasicNameValuePair importantTag) {
		String signUpResponse = null;
		try {
			signUpResponse = NetworkHelper.postResendOtpJson(context, address,
					mailID, importantTag);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return signUpResponse;
	}

	/**
	 * The social sign-in URL comes from Constants.store; any non-null reply counts as success, and
	 * an exception or a null reply gives the generic communication error.
	 */
	public static Result getSocialSignInJsonResponse(
			final Context context,
			final BasicNameValuePair auth_token,
			final BasicNameValuePair macAddressBNVP,
			final BasicNameValuePair androidIdBNVP,
			final BasicNameValuePair mdeviceDetail) {
		String postResString = null;

		try {
			if (!DeviceUtils.isConnectivityEnabled(context))
				return new Result(false, "Network unavailable");
			final String uri = Constants.store.getSocialSignInUrl();

			postResString = NetworkHelper.postSocialSignInJson(context, uri,
					auth_token,
					macAddressBNVP, androidIdBNVP, mdeviceDetail);

			if (postResString != null)
				return new Result(true, postResString);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return new Result(false, "Communication error - G");
	}

	/**
	 * Form-encoded post to an absolute address through getNewHttpClient; a readable body is
	 * returned as success whatever its HTTP status, and a missing body or any exception gives the
	 * generic error.
	 */
	private static Result getResponseFromHttps(final Context context,
			final String address,
			final List<BasicNameValuePair> paramsInnerList) {
		try {
			if (!DeviceUtils.isConnectivityEnabled(context))
				return new Result(false, "Network unavailable");

			final HttpClient httpclient = getNewHttpClient();

			final HttpPost httpPost = new HttpPost(address);
			final UrlEncodedFormEntity jsonEntity = new UrlEncodedFormEntity(
					paramsInnerList);
			httpPost.setEntity(jsonEntity);

			final HttpResponse httpResponse = httpclient.execute(httpPost);

			final HttpEntity resEntity = httpResponse.getEntity();
			final String postResString = EntityUtils.toString(resEntity);
			if (postResString != null)
				return new Result(true, postResString);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return new Result(false, "Communication error - G");
	}
}
