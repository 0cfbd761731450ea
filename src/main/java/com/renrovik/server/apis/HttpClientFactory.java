package com.renrovik.server.apis;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Gives GatewayAPI a client for each request.
 */
public class HttpClientFactory {

	public HttpClient createClient() {
		return HttpClients.createDefault();
	}
}
