/*
 * Creates rooms and adds members through the gateway: createRoom posts a name and an emails field
 * to the rooms path, addMember posts a group id and emails to the members path, and both return
 * the raw reply body.
 */
package com.renrovik.server.apis.impl;

import com.renrovik.server.apis.Constants;
import com.renrovik.server.apis.GatewayAPI;
import com.renrovik.server.apis.HttpClientFactory;
import com.renrovik.server.apis.RoomsAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class RoomsAPIImpl extends GatewayAPI implements RoomsAPI {

	public RoomsAPIImpl(Constants constants, HttpClientFactory factory) {
		super(constants, factory);
	}


	@Override
    public String createRoom(String email, String pass, String name, String emails) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("name", name);
        data.put("emails", emails);

        // The emails argument is sent as one form field exactly as given, so the caller must
        // prepare any list format, and failures propagate unchanged.
        HttpUriRequest request = createPostRequest(getURI(getConfig().getGatewayRoomsURL()),data, email, pass );
        HttpResponse response = getResponse(request);
        return extractBodyAsString(response);
    }

    @Override
    public String addMember(String email, String pass, String id, String emails) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("groupid", id);
        data.put("emails", emails);

        HttpUriRequest request = createPostRequest(getURI(getConfig().getGetwayMembersURL()),data, email, pass );
        HttpResponse response = getResponse(request);
        return extractBodyAsString(response);
    }
}
