/*
 * Sends chat messages through the gateway: sendMessage targets a group by its id and
 * sendP2PMessage targets one recipient by email, each posting a form to its own configured path
 * with the sender's credentials in the header.
 */
package com.renrovik.server.apis.impl;

import com.renrovik.server.apis.Constants;
import com.renrovik.server.apis.GatewayAPI;
import com.renrovik.server.apis.HttpClientFactory;
import com.renrovik.server.apis.MessageAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class MessageAPIImpl extends GatewayAPI implements MessageAPI {

	public MessageAPIImpl(Constants constants, HttpClientFactory factory) {
		super(constants, factory);
	}

	@Override
    public String sendMessage(String email, String pass, String id, String text) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupid", id);
        data.put("message", text);

        // Exceptions from building, sending or reading are passed to the caller unchanged, and the
        // body is returned as text without parsing.
        HttpUriRequest request = createPostRequest(getURI(getConfig().getGatewayMessageURL()), data, email, pass);
        HttpResponse response = getResponse(request);
        return extractBodyAsString(response);
    }

    @Override
    public String sendP2PMessage(String email, String pass, String recipient, String text) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("email", recipient);
        data.put("message", text);

        HttpUriRequest request = createPostRequest(getURI(getConfig().getGatewayP2PMessageURL()), data, email, pass);
        HttpResponse response = getResponse(request);
        return extractBodyAsString(response);
    }
}
