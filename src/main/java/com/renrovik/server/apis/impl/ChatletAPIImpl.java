/*
 * Issues a GET to the chatlet manager's form path on the configured host, sends the reference as
 * the id query parameter, and returns the response body as text.
 */
package com.renrovik.server.apis.impl;

import com.renrovik.server.apis.ChatletAPI;
import com.renrovik.server.apis.Constants;
import com.renrovik.server.apis.GatewayAPI;
import com.renrovik.server.apis.HttpClientFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;

/**
 * Reads a stored chatlet by its reference from the chatlet manager.
 */
public class ChatletAPIImpl extends GatewayAPI implements ChatletAPI {

	public ChatletAPIImpl(Constants constants, HttpClientFactory factory) {
		super(constants, factory);
	}

	@Override
	public String getChatletById(String ref, String token, String userId) throws Exception {
		// URIBuilder encodes the reference inside the query, so a ref containing spaces or & still
		// arrives as a single id parameter.
		HttpGet request = new HttpGet(new URIBuilder()
				.setScheme(getConfig().getProtocol())
				.setHost(getConfig().getHost())
				.setPath(getConfig().getBasePathChatletmanagerapi() + getConfig().getGetChatletApi())
				.addParameter("id", ref).build());
		// The header value joins user id and token with colons after a fixed scheme word: user
		// "u1" and token "t1" give that word followed by u1:t1:echat.
		request.addHeader(getGatewayAuthHeaderName(), "Gupshup " + userId + ":" + token + ":echat");
		return extractBodyAsString(getResponse(request));
	}
}
