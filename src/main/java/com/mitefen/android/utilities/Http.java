/*
 * Helpers for HTTP work: read a response stream into text, stamp every outgoing request with the
 * same client-identifying headers, and build a pooled HTTP client. Callers build an Apache request
 * or an HttpURLConnection, pass it through the matching header helper with a Context, then send it
 * with a client from getHttpClient and read the body with inputStreamToString. The header helpers
 * read the client ID from the "bigovenpreferences" shared preferences each time they run, so they
 * need a live Context.
 */
package com.mitefen.android.utilities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Utility methods for core Http related tasks
 *
 */
public class Http 
{
	/** Read an InputStream into a string. Please do not call this method on a UI thread */
	public static StringBuilder inputStreamToString(InputStream is) throws IOException {
		// Lines are appended with no separator because readLine strips line terminators. For
		// example, "a\nb" comes back as "ab".
		StringBuilder total = new StringBuilder();
		// InputStreamReader here uses the platform default charset. The stream is left open, so
		// closing it is the caller's job.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = rd.readLine()) != null) {
			total.append(line);
		}
		return total;
	}

	/**
	 * addHeader appends rather than replaces, so passing the same request through twice sends each
	 * header twice. The GET, PUT and DELETE overloads below set the same five headers.
	 */
	public static HttpPost addDebugHeaders(HttpPost request, Context context){
		request.addHeader("X-MiteFen-Client", Consts.getAppClientName());
		request.addHeader("X-MiteFen-Client-Version", Consts.getAppVersion(context));
		request.addHeader("X-MiteFen-Client-URL", "http://www.mitefen.com/mobile/android");
		request.addHeader("X-MiteFen-Client-ID", Integer.toString(Consts.getClientId(context.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE))));
		// The device header tells the server whether Utils.isTablet judged this device a tablet.
		if(Utils.isTablet(context)){
			request.addHeader("X-MiteFen-Device", "AndroidTablet");
		}else{
			request.addHeader("X-MiteFen-Device", "Android");
		}
		return request;
	}
	
	/**
	 * This is the HttpURLConnection counterpart of addDebugHeaders. setRequestProperty replaces
	 * any earlier value, so repeat calls are harmless. Unlike the overloads, it sends no device
	 * header.
	 */
	public static HttpURLConnection setDebugRequestProperties(HttpURLConnection httpCon, Context context) {
		httpCon.setRequestProperty("X-MiteFen-Client", Consts.getAppClientName());
		httpCon.setRequestProperty("X-MiteFen-Client-Version", Consts.getAppVersion(context));
		httpCon.setRequestProperty("X-MiteFen-Client-URL", "http://www.mitefen.com/mobile/android");
		httpCon.setRequestProperty("X-MiteFen-Client-ID", Integer.toString(Consts.getClientId(context.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE))));
		return httpCon;
	}
	
	public static HttpGet addDebugHeaders(HttpGet request, Context context){
		request.addHeader("X-MiteFen-Client", Consts.getAppClientName());
		request.addHeader("X-MiteFen-Client-Version", Consts.getAppVersion(context));
		request.addHeader("X-MiteFen-Client-URL", "http://www.mitefen.com/mobile/android");
		request.addHeader("X-MiteFen-Client-ID", Integer.toString(Consts.getClientId(context.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE))));
		if(Utils.isTablet(context)){
			request.addHeader("X-MiteFen-Device", "AndroidTablet");
		}else{
			request.addHeader("X-MiteFen-Device", "Android");
		}
		return request;
	}
	
	public static HttpPut addDebugHeaders(HttpPut request, Context context){
		request.addHeader("X-MiteFen-Client", Consts.getAppClientName());
		request.addHeader("X-MiteFen-Client-Version", Consts.getAppVersion(context));
		request.addHeader("X-MiteFen-Client-URL", "http://www.mitefen.com/mobile/android");
		request.addHeader("X-MiteFen-Client-ID", Integer.toString(Consts.getClientId(context.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE))));
		if(Utils.isTablet(context)){
			request.addHeader("X-MiteFen-Device", "AndroidTablet");
		}else{
			request.addHeader("X-MiteFen-Device", "Android");
		}
		return request;
	}

	public static HttpDelete addDebugHeaders(HttpDelete request, Context context){
		request.addHeader("X-MiteFen-Client", Consts.getAppClientName());
		request.addHeader("X-MiteFen-Client-Version", Consts.getAppVersion(context));
		request.addHeader("X-MiteFen-Client-URL", "http://www.mitefen.com/mobile/android");
		request.addHeader("X-MiteFen-Client-ID", Integer.toString(Consts.getClientId(context.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE))));
		if(Utils.isTablet(context)){
			request.addHeader("X-MiteFen-Device", "AndroidTablet");
		}else{
			request.addHeader("X-MiteFen-Device", "Android");
		}
		return request;
	}
	
	/**
	 * Each call builds a new connection pool, so sharing one returned client reuses connections.
	 * ThreadSafeClientConnManager lets that one client be used from several threads at once.
	 */
	public static DefaultHttpClient getHttpClient() 
    {
    	HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // The values are in milliseconds: 20 s to open a connection and 45 s of socket inactivity
        // while reading. Hitting either limit makes the request throw instead of hanging.
        HttpConnectionParams.setConnectionTimeout(params, 20000); // Connection Timeout
        HttpConnectionParams.setSoTimeout(params, 45000); // Socket Timeout
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // This caps the pool at 100 connections across all hosts.
        ConnManagerParams.setMaxTotalConnections(params, 100);
        // With expect-continue off, request bodies are sent at once instead of waiting for a
        // 100-Continue reply. That avoids a round trip and problems with servers that never answer
        // it.
        params.setBooleanParameter("http.protocol.expect-continue", false);
        SchemeRegistry registry = new SchemeRegistry();
        // Only the http and https schemes on their default ports are registered. A URL with any
        // other scheme fails, because no socket factory exists for it.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", sslSocketFactory, 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(manager, params); 
    }
}
