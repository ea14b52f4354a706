package cn.com.obtavel.business.util;

import android.content.Context;

import cn.com.obtavel.business.ZolApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * the client of http communication
	 */
	private static DefaultHttpClient mClient;
	/** retried time when have network problems */
	private static final int RETRIED_TIME = 3;
	private static final String TAG = "NetFiles";
	private static final int CONNECTION_TIMEOUT_MS = 20000;

	private static String UVTAG_NEXT_PARAM = "&imei=%s";
	private static String UVTAG_FIRST_PARAM = "?imei=%s";

	private static synchronized DefaultHttpClient HttpClientInit() {
		if (mClient != null) {
			return mClient;
		}
		HttpParams params = new BasicHttpParams();

		ConnManagerParams.setMaxTotalConnections(params, 10);

		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		mClient = new DefaultHttpClient(cm, params);

		return mClient;
	}

	public static String requestPostForLogin(String actionUrl, String name,
			String passWord) throws ClientProtocolException, IOException {

		HttpPost hp = new HttpPost(actionUrl);
		List<NameValuePair> lparams = new ArrayList<NameValuePair>();
		lparams.add(new BasicNameValuePair("name", name));
		lparams.add(new BasicNameValuePair("password", passWord));
		hp.setEntity(new UrlEncodedFormEntity(lparams, "UTF-8"));

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		DefaultHttpClient httpClient = new DefaultHttpClient(params);

		HttpResponse response = httpClient.execute(hp);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String retV = EntityUtils.toString(response.getEntity());
			httpClient.getConnectionManager().shutdown();
			return retV;
		}

		else {
			httpClient.getConnectionManager().shutdown();
			throw new IOException("net connect  error!!!!!!!@!!!!!");
		}

	}

	public static String doRequest(String url, Context context)
			throws HttpException, Exception {
		return httpRequest(url, null, "GET", context);
	}

	public static String requestPost(String url, List<NameValuePair> lparams,
			Context context) throws HttpException, Exception {

		return httpRequest(url, lparams, "POST", context);

	}

	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			// Do not retry if over max retry count
			if (executionCount >= RETRIED_TIME) {
				return false;
			}

			if (exception instanceof NoHttpResponseException) {
				return true;
			}

			if (exception instanceof SSLHandshakeException) {
				return false;

			}
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Main router for Http Calls
	 * 
	 * @param url
	 *            The url to retrieve from the server
	 * @param lparams
	 *            A list of key value pairs
	 * @param httpMethod
	 *            The HTTP method GET, POST
	 * @param context
	 *            Provide a context
	 * @return The response body from the server
	 * @throws HttpException
	 */
	public static String httpRequest(String url,
			List<NameValuePair> lparams, String httpMethod, Context context)
			throws HttpException, Exception {

		URI uri = createURI(url, context);
		HttpUriRequest method = createMethod(httpMethod, uri, lparams);
		SetupHTTPConnectionParams(method);
		HttpResponse response;
		try {
			response = HttpClientInit().execute(method);
		} catch (ClientProtocolException e) {
			throw new HttpException(e.getMessage(), e);

		} catch (IOException ioe) {
			throw new HttpException(ioe.getMessage(), ioe);
		}

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			throw new HttpException();
		}
		HttpEntity he = response.getEntity();
		String result = EntityUtils.toString(he);

		return result;
	}

	private static URI createURI(String url, Context context)
			throws HttpException {

		URI uri;
		try {

			if (context != null) {
				ZolApplication app = (ZolApplication) context
						.getApplicationContext();
				String imei = app.getImei();
				if (url.contains("?")) {
					url = url + String.format(UVTAG_NEXT_PARAM, imei);
				} else {
					url = url + String.format(UVTAG_FIRST_PARAM, imei);
				}
				Log.v("url--", url);

				uri = new URI(url);

			} else {
				Log.v("url--", url);
				uri = new URI(url);
			}

		} catch (URISyntaxException e) {
			throw new HttpException("Invalid URL.");
		}
		return uri;
	}

	/**
	 * Setup a HttpUriRequest to be used for the call
	 * 
	 * @param httpMethod
	 *            Declare if the method should be GET or POST
	 * @param uri
	 *            The URI to be used for the target
	 * @param lparams
	 *            A list of key values for the call
	 * @return An object of HttpUriRequest setup for the method specified
	 * @throws HttpException
	 *             on failure
	 */
	private static HttpUriRequest createMethod(String httpMethod, URI uri,
			List<NameValuePair> lparams) throws HttpException {
		HttpUriRequest request = null;
		if (httpMethod.equalsIgnoreCase("POST")) {
			HttpPost post = new HttpPost(uri);
			post.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			try {
				post.setEntity(new UrlEncodedFormEntity(lparams, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new HttpException(e.getMessage(), e);
			}
			request = post;
		} else {
			request = new HttpGet(uri);
		}

		return request;
	}

	/**
	 * Setup the connection parameters
	 * 
	 * @param method
	 *            The object to receive the params
	 */
	private static void SetupHTTPConnectionParams(HttpUriRequest method) {

		HttpConnectionParams.setConnectionTimeout(method.getParams(),
				CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(method.getParams(),
				CONNECTION_TIMEOUT_MS);

		HttpClientInit().setHttpRequestRetryHandler(requestRetryHandler);

	}

}
