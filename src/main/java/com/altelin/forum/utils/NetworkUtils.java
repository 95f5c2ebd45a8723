/*
 * Static helpers for JSON and form requests over the Apache HttpClient API, plus device
 * connectivity and ping checks. Some methods take a caller-supplied client, host and context.
 * Others (sendGetJsonRequest, sendPostJsonRequest) build a fresh client through getClient, which
 * picks getHttpsClient or a plain thread-safe client, then sets timeouts and preemptive basic-auth
 * credentials. Each send method buffers the response entity before shutting its client down, so
 * getJsonResponse and postJsonResponse can still read the body and parse it into a JSONObject. The
 * ping helpers feed a command to an sh child process and treat exit status 0 as success.
 */
package com.altelin.forum.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.altelin.android.lib.error.Result;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.AltelinSslSocket;
import com.altelin.android.lib.utils.Log;
import com.altelin.forum.R;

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
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

	/**
	 * getClient uses this for both the connect timeout and the socket read timeout, and the send
	 * methods set the connect timeout again; 40 * 1000 gives 40000 milliseconds.
	 */
	public static final int SOCKET_TIMEOUT_INTERVAL = 40 * 1000; // Milis
	/**
	 * Log tag shared by the JSON request helpers below.
	 */
	public static String TAG = "JASON_TESTING";

	private static String protocol = "http://";

	/**
	 * Posts pClass.toString() as a JSON body through the caller's client, host and context and
	 * returns the raw response body. It returns null when there is no active network or when any
	 * exception is thrown. The status code is never checked, so an error body comes back the same
	 * way as a success body.
	 */
	public static String executePostDataResponse(HttpHost targetHost,
			HttpClient httpclient, HttpContext localContext, Object pClass,
			String restUrl, Context context) {
		String response = null;
		if (!hasNetworkConectivity(context))
			return null;
		try {
			HttpPost httpPost = new HttpPost(restUrl);
			final String json = pClass.toString();
			Log.e("Posting", " Posting to web" + json);
			StringEntity input = new StringEntity(json);
			input.setContentType("application/json");
			httpPost.addHeader("Content-type", "application/json");
			httpPost.addHeader("device_id", DeviceUtils.getDeviceId(context));

			httpPost.setEntity(input);
			HttpResponse rp = null;
			HttpEntity entity = null;
			// Passing targetHost lets restUrl be a path only, because the scheme, host and port
			// come from targetHost.
			rp = httpclient.execute(targetHost, httpPost, localContext);
			entity = rp.getEntity();
			// Reading the whole body also consumes the entity, which lets the connection go back
			// to the caller's connection manager.
			response = EntityUtils.toString(entity);
			Log.e("RESPONSE POST", response);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns true only when the PUT completes with a 2xx status. If the connectivity check itself
	 * throws, the exception is logged and the request is still attempted. ClientProtocolException
	 * and IOException both give false.
	 */
	public static Boolean executePutData(HttpHost targetHost,
			HttpClient httpclient, HttpContext localContext, Object pClass,
			String restUrl, Context context) {
		boolean response = true;
		try {
			if (!DeviceUtils.isConnectivityEnabled(context))
				return false;
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {

			HttpPut httpPut = new HttpPut(restUrl);
			final String json = pClass.toString();
			StringEntity input = new StringEntity(json);
			input.setContentType("application/json");
			httpPut.addHeader("Content-type", "application/json");
			httpPut.addHeader("device_id", DeviceUtils.getDeviceId(context));
			httpPut.addHeader("Accept", "application/json");
			httpPut.setEntity(input);
			HttpResponse rp = null;
			HttpEntity entity = null;
			rp = httpclient.execute(targetHost, httpPut, localContext);
			entity = rp.getEntity();
			// The body is read and discarded only so the entity is consumed and the connection
			// released before the status is checked.
			EntityUtils.toString(entity);
			int statusCode = rp.getStatusLine().getStatusCode();
			// Example: 204 gives true, 302 or 404 gives false.
			response = statusCode >= 200 && statusCode < 300;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = false;
		} catch (IOException e) {
			e.printStackTrace();
			response = false;
		}
		return response;
	}

	/**
	 * Sends the three pairs as a URL-encoded form POST and always reports the outcome as a Result
	 * rather than throwing. A success Result carries the raw body; each failure stage returns
	 * false with its own message, and any other exception gives "Communication error - G".
	 */
	public static Result getSignInResponse(HttpHost targetHost,
			HttpClient httpclient, HttpContext localContext,
			BasicNameValuePair loginId, BasicNameValuePair loginPassword,
			BasicNameValuePair deviceId, String loginRestUrl, Context context,
			String signIn) throws IOException,
			UnsupportedEncodingException, ClientProtocolException {
		Result objResult = null;
		try {
			if (!DeviceUtils.isConnectivityEnabled(context)) {
				objResult = new Result(false, "Network unavailable");
				return objResult;
			}
			// The form body keeps list order: login id, then password, then device id.
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(loginId);
			formparams.add(loginPassword);
			formparams.add(deviceId);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams);
			HttpPost httppost = new HttpPost(loginRestUrl);
			httppost.setEntity(entity);
			HttpResponse postResponse;
			// The catch clauses below must stay most-specific first. SocketTimeoutException,
			// ConnectionClosedException and ClientProtocolException are all IOException
			// subclasses, and Java rejects a subclass catch placed after its superclass.
			try {
				Log.d("httpclient.execute***:", targetHost.toString());
				postResponse = httpclient.execute(targetHost, httppost,
						localContext);

			} catch (SocketTimeoutException ste) {
				objResult = new Result(false, "Socket time out "
						+ ste.getMessage());
				return objResult;
			} catch (ConnectionClosedException cce) {
				objResult = new Result(false, "Connection closed "
						+ cce.getMessage());
				return objResult;
			} catch (ClientProtocolException cpe) {
				objResult = new Result(false, "Client protocol Exception "
						+ cpe.getMessage());
				return objResult;
			} catch (IOException ioe) {
				objResult = new Result(false, "Communication error - G "
						+ ioe.getMessage());
				return objResult;
			} catch (Exception e) {
				objResult = new Result(false, "Communication error - G "
						+ e.getMessage());
				return objResult;
			}
			HttpEntity postEntity = postResponse.getEntity();
			final String json;
			try {
				// EntityUtils.toString gives null when the entity has no content stream, and that
				// null leads to "Server not responding" further down.
				json = EntityUtils.toString(postEntity);
				Log.d("postResString ", json);
			} catch (ParseException pe) {
				pe.printStackTrace();
				objResult = new Result(false, "Communication error - G "
						+ pe.getMessage());
				return objResult;
			} catch (IOException ioe) {
				objResult = new Result(false, "Communication error - IO "
						+ ioe.getMessage());
				return objResult;
			} catch (Exception e) {
				objResult = new Result(false, "Communication error - G "
						+ e.getMessage());
				return objResult;
			}

			try {
				// Releases anything left in the entity. An IOException here still fails the
				// sign-in, while other exceptions are only logged.
				postResponse.getEntity().consumeContent();
			} catch (IOException ioe1) {
				objResult = new Result(false, "Communication error - G "
						+ ioe1.getMessage());
				return objResult;

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (json != null) {
				JSONObject jsonObj = null;
				// The body is parsed only to check that it is JSON. A parse failure leaves jsonObj
				// null instead of aborting.
				try {
					jsonObj = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					// This plain-text check must come before the null-object check. That text is
					// not valid JSON, so without it a wrong password would be reported as "Server
					// not responding".
					if (json.equals("Invalid email or password.")) {
						objResult = new Result(false, "Invalid user");
						return objResult;
					}
					if (jsonObj == null) {
						objResult = new Result(false, "Server not responding");
						return objResult;
					}

					// On success the Result carries the unparsed JSON string, not the parsed
					// object.
					objResult = new Result(true, json);
				} catch (Exception e1) {
					e1.printStackTrace();
					objResult = new Result(false, "Server invalid response "
							+ e1.getMessage());
					return objResult;
				}

			} else {
				objResult = new Result(false, "Server not responding");
				return objResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
			objResult = new Result(false, "Communication error - G");
			return objResult;
		}
		return objResult;
	}
	public static JSONObject getJsonResponse(JSONObject json,Context ctx,String uri,String userid,String pwd){
		JSONObject subObj = null;
		try {
		
			HttpResponse res = sendGetJsonRequest(json, ctx, DeviceUtils.getProtocol(ctx)+"forum.learning-portal.example:8080/"+ uri,userid,pwd);
			Log.d(TAG,DeviceUtils.getProtocol(ctx)+"forum.learning-portal.example:8080/"+ uri);
			if(res==null)
			return subObj;
			try {
				// The entity can still be read after sendGetJsonRequest shut its client down,
				// because that method buffered it in memory first.
				String jsonStr = EntityUtils.toString(res.getEntity());
				subObj = new JSONObject(jsonStr);
			
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}catch(JSONException je){
			je.printStackTrace();
		}
		return subObj;
	}
	
	/**
	 * Same as getJsonResponse, but sends json as the POST body through sendPostJsonRequest and
	 * logs the parsed object.
	 */
	public static JSONObject postJsonResponse(JSONObject json,Context ctx,String uri,String userid,String pwd) {
		JSONObject subObj = null;
		try {
			HttpResponse res = sendPostJsonRequest(json, ctx,
					DeviceUtils.getProtocol(ctx)+"forum.learning-portal.example:8080/" + uri,userid,pwd );
			Log.d(TAG,DeviceUtils.getProtocol(ctx)+"forum.learning-portal.example:8080/"+ uri);
			if(res==null)
			return subObj;
			try {
				String jsonStr = EntityUtils.toString(res.getEntity());
				subObj = new JSONObject(jsonStr);
				Log.d("Test",subObj.toString());
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} catch (JSONException jpe) {
			jpe.printStackTrace();
		}
		return subObj;
	}
	
	/**
	 * Creates a new client for every call with the given basic-auth credentials and returns the
	 * response, or null when an IOException occurs.
	 */
	public static HttpResponse sendGetJsonRequest(JSONObject json, Context ctx,String url,
			String userid, String pwd) {
		HttpClient httpclient = getClient(DeviceUtils.isHttps(ctx),userid,pwd,ctx);	
		Log.d(TAG,url);
		
		// The same connect timeout was already set in getClient, so this only repeats that value.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), SOCKET_TIMEOUT_INTERVAL);
		
		HttpResponse response = null;
		HttpGet httpget = new HttpGet(url);
		
		try {
			StringEntity se = new StringEntity(json.toString());
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
			se.setContentType("application/json");
			httpget.addHeader("Content-type",
					"application/json");
					httpget.addHeader("device_id", "");
			
			// The URL is absolute, so no target host or context is passed; the default context is
			// what the auth interceptor reads.
			response = httpclient.execute(httpget);
			// Copies the body into memory. Without this, the shutdown in the finally block would
			// close the stream before callers read it.
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Runs on every path, so the returned client is never reusable and each call opens new
			// connections.
			httpclient.getConnectionManager().shutdown();
		}
		return response;
		
	}
	/**
	 * Send a POST JSON request
	 */
	public static HttpResponse sendPostJsonRequest(JSONObject json, Context ctx, String url,
			String userid, String pwd) {
		HttpClient httpclient = getClient(DeviceUtils.isHttps(ctx),userid,pwd ,ctx);	
		Log.d(TAG,url);
		
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), SOCKET_TIMEOUT_INTERVAL);
		
		HttpResponse response = null;
		HttpPost httppost = new HttpPost(url);
		
		try {
			StringEntity se = new StringEntity(json.toString());
			se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
			se.setContentType("application/json");
			httppost.addHeader("Content-type",
					"application/json");
					httppost.addHeader("device_id", DeviceUtils.getDeviceId(ctx));
			httppost.setEntity(se);
			// Logging reads the StringEntity, which is repeatable, so the same body is still sent
			// by execute.
			Log.d(TAG, EntityUtils.toString(httppost.getEntity()));
			response = httpclient.execute(httppost);
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return response;
		
	}
	/**
	 * Uses system properties to send commons-logging output to SimpleLog with timestamps, and sets
	 * the wire and header logs to debug.
	 */
	public static void enableLogging() {
		// Enable logging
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
	 * For HTTPS it uses getHttpsClient. Otherwise it builds a default client only to borrow its
	 * params and scheme registry, then wraps them in a ThreadSafeClientConnManager. Both branches
	 * produce a DefaultHttpClient, which the casts below depend on.
	 */
	public static HttpClient getClient(boolean IS_HTTPS,String ALTELIN_ID,String ALTELIN_PASSWORD,Context mContext) {
		HttpClient httpclient;
		if (IS_HTTPS) {
			httpclient = NetworkUtils.getHttpsClient(mContext);
		} else {
			httpclient = new DefaultHttpClient();
			ClientConnectionManager mgr = httpclient.getConnectionManager();
			HttpParams params = httpclient.getParams();
			httpclient = new DefaultHttpClient(
					new ThreadSafeClientConnManager(
							params, mgr.getSchemeRegistry()), params);
		}
		// The settings from here on apply to both branches.
		HttpParams httpParams = httpclient.getParams();
		// Lets a redirect chain visit the same URL more than once instead of failing.
		httpParams.setParameter("http.protocol.allow-circular-redirects",
				true);
		// Connect and read timeouts are both 40 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams,
				SOCKET_TIMEOUT_INTERVAL);
		HttpConnectionParams.setSoTimeout(httpParams,
		SOCKET_TIMEOUT_INTERVAL);

		((DefaultHttpClient) httpclient).getCredentialsProvider()
				.setCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(ALTELIN_ID,
								ALTELIN_PASSWORD));
		((DefaultHttpClient) httpclient)
				.addRequestInterceptor(new HttpRequestInterceptor() {
					@Override
					public void process(final HttpRequest request,
							final HttpContext context)
							throws HttpException, IOException {
						// Runs before every request; the interceptor is added at index 0, so it
						// runs first. If no auth scheme has been chosen yet, it installs Basic
						// auth with the provider's credentials, so the first request already
						// carries them instead of waiting for a 401 challenge. The credentials are
						// registered under AuthScope.ANY, so they go to any host.
						final AuthState authState = (AuthState) context
								.getAttribute("http.auth.target-scope");

						// If no auth scheme available yet, try to initialize it
						// preemptively
						if (authState.getAuthScheme() == null) {
							final BasicScheme basicAuth = new BasicScheme();
							final CredentialsProvider credsProvider = (CredentialsProvider) context
									.getAttribute("http.auth.credentials-provider");
							final Credentials creds = credsProvider
									.getCredentials(AuthScope.ANY);
							// Without stored credentials the request is aborted with an
							// HttpException.
							if (creds == null) {
								throw new org.apache.http.HttpException();
							}
							authState.setAuthScope(AuthScope.ANY);
							authState.setAuthScheme(basicAuth);
							authState.setCredentials(creds);
						}
					}
				}, 0);

		return httpclient;
	}

	/**
	 * Builds a client over a thread-safe manager with an empty scheme registry. It loads a BKS
	 * trust store from a raw resource, then registers https on port 443 with a socket factory
	 * built from that store and http on port 80. Any exception is logged, and the client is
	 * returned with whatever had been set up by then.
	 */
	public static HttpClient getHttpsClient(Context context) {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schreg = new SchemeRegistry();
		ClientConnectionManager conman = new ThreadSafeClientConnManager(
				params, schreg);
		HttpClient httpclient = new DefaultHttpClient(conman, params);

		try {
			KeyStore trustStore;
			trustStore = KeyStore.getInstance("BKS");
			InputStream instream = null;
			try {
				instream = context.getResources().openRawResource(R.raw.altelin);
				trustStore.load(instream,
						"TRUSTSTORE_PASSWORD".toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Closes the resource stream whether or not the load succeeded.
					if (instream != null) {
						instream.close();
					}
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}

			AltelinSslSocket socketFactory = new AltelinSslSocket(trustStore);
			Scheme https = new Scheme("https",
					socketFactory, 443);
			Scheme http = new Scheme("http",
					PlainSocketFactory.getSocketFactory(), 80);
			// This is the same registry object given to the manager above, so registering here
			// changes the client's connections.
			SchemeRegistry schemeRegistry = httpclient.getConnectionManager()
					.getSchemeRegistry();
			schemeRegistry.register(https);
			schemeRegistry.register(http);
			// A proxy is set only when DeviceUtils reports a proxy address; the port is read only
			// in that case.
			String host = DeviceUtils.getNetworkProxyIP(context);
			if (host != null) {
				int port = DeviceUtils.getNetworkProxyPort(context);
				HttpHost proxy = new HttpHost(host, port);
				httpclient.getParams().setParameter(
						"http.route.default-proxy", proxy);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpclient;
	}

	/**
	 * Returns true only when an active network exists and reports itself connected. No service, no
	 * active network or any exception gives false.
	 */
	public static boolean hasNetworkConectivity(Context context) {

		NetworkInfo net;
		boolean hasConnect = false;
		try {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			net = connectMgr.getActiveNetworkInfo();
			if (net != null) {
				hasConnect = net.isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasConnect;
	}
	
	/**
	 * Sends one echo request to the quoted address through pingServer.
	 */
	public static boolean pingAltelinServer(String ipAddress){			
		
		String pingCommand = "ping -c 1 "+ shellQuote(ipAddress);		
		return pingServer(pingCommand);
	}

	/**
	 * Wraps arg in single quotes and turns each embedded quote into '\'' so sh takes it literally.
	 * Example: a'b becomes 'a'\''b'. A null arg becomes 'null' through String.valueOf.
	 */
	private static String shellQuote(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}
	
	/**
	 * Starts sh, writes the command and then exit, and waits for the shell. A bare exit returns
	 * the status of the last command, so success follows ping's own exit status, which is 0 when a
	 * reply arrives.
	 */
	public static boolean pingServer(String pingCommand){
		boolean success=false;
        Runtime runTime = null;
        Process process = null;
        DataOutputStream os = null;
        try {
        	
            runTime = Runtime.getRuntime();
            process = runTime.exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            try {
                os.writeBytes(pingCommand + "\n");
                os.flush();            
                os.writeBytes("exit \n");
                os.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Wait for the shell even if writing the command failed
                if(process!=null && process.waitFor() == 0) success = true;
            }
        } 
        catch (InterruptedException ie) { ie.printStackTrace(); }
        catch (Exception e) { e.printStackTrace(); }         
        finally {          
            // Writing exit again and closing may fail if the shell has already ended, so those
            // errors are ignored.
            if (os != null) {
                try {
                    os.writeBytes("exit \n");
                    os.flush();
                    os.close();
                } catch (Exception e) {}
            }
            // exitValue throws while the process is still running, and only then is it destroyed.
            if (process != null) {
                try {
                    process.exitValue();
                } catch (IllegalThreadStateException e) {
                    process.destroy();
                }
            }
        }
        return success;
	}
	
	/**
	 * Sends one echo request to a fixed address through pingServer, following the same success
	 * rule.
	 */
	public static boolean pingGoogleDNSServer(){			
		
		String pingCommand = "ping -c 1 8.8.8.8";
		return pingServer(pingCommand);
	}
	
	/**
	 * Returns the first non-loopback address in the order the interfaces and their addresses are
	 * listed, which may be IPv4 or IPv6. Returns null when there is none or when a SocketException
	 * occurs.
	 */
	public static String getipAddress(){
		
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) { 
						return inetAddress.getHostAddress().toString();
						}
					}
				}
		} catch (SocketException ex) { }
		return null;
	}
}
