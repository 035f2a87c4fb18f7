/*
 * Each instance owns one DefaultHttpClient, and close() shuts down its connection manager.
 */
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Stand-in for Android's AndroidHttpClient, which the platform dropped at API 23: an HttpClient
 * with the given user agent that hands every call on to a DefaultHttpClient (httpclient 4.0.3).
 */
public final class AndroidHttpClient implements HttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient( String userAgent ) {
		HttpProtocolParams.setUserAgent( client.getParams(), userAgent );
	}

	/**
	 * The context is ignored, so no SSL sessions are cached. Only the user agent is set, whereas
	 * Android's class also sets one-minute timeouts and turns redirects off.
	 */
	public static AndroidHttpClient newInstance( String userAgent, Context context ) {
		return new AndroidHttpClient( userAgent );
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}

	public HttpResponse execute( HttpUriRequest request ) throws IOException {
		return client.execute( request );
	}

	public HttpResponse execute( HttpUriRequest request, HttpContext context ) throws IOException {
		return client.execute( request, context );
	}

	public HttpResponse execute( HttpHost target, HttpRequest request ) throws IOException {
		return client.execute( target, request );
	}

	public HttpResponse execute( HttpHost target, HttpRequest request, HttpContext context ) throws IOException {
		return client.execute( target, request, context );
	}

	public <T> T execute( HttpUriRequest request, ResponseHandler<? extends T> handler ) throws IOException {
		return client.execute( request, handler );
	}

	public <T> T execute( HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context )
			throws IOException {
		return client.execute( request, handler, context );
	}

	public <T> T execute( HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler )
			throws IOException {
		return client.execute( target, request, handler );
	}

	public <T> T execute( HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
			HttpContext context ) throws IOException {
		return client.execute( target, request, handler, context );
	}
}
