package com.networkbench.agent.impl.instrumentation;

import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Stand-in for the NetworkBench (Tingyun) agent's network hooks: each hands on to the real call
 * and measures nothing.
 */
public class NBSInstrumentation {

	public static HttpResponse execute( HttpClient client, HttpUriRequest request ) throws IOException {
		return client.execute( request );
	}

	public static URLConnection openConnection( URLConnection connection ) {
		return connection;
	}
}
