package com.renrovik.server.apis.impl;

import com.renrovik.server.apis.Constants;
import com.renrovik.server.apis.GatewayAPI;
import com.renrovik.server.apis.HttpClientFactory;
import com.renrovik.server.apis.RoomsAPI;

import java.util.HashMap;
import java.util.Map;

/*
 * Requires room name, user details (emails  or idstr)  and optional welcome message
 */
public class RoomsAPIImpl extends GatewayAPI implements RoomsAPI {

	/**
	 * Constructor calling super (Super is {@link GatewayAPI})
	 * 
	 * @param config
	 * @param factory
	 */
	public RoomsAPIImpl(Constants config, HttpClientFactory factory) {
		super(config, factory);
	}

	@Override
	public String createRoom(String token, String name, String emails, String welcomeMsg, String members)
			throws Exception {
		Map<String, String> params = new HashMap<>();
		// The name is always sent, even when empty.
		params.put("name", name);

		// Only an exact empty string leaves emails out; null or blank values still go into the
		// map.
		if (!"".equals(emails))
			params.put("emails", emails);

		// Normally IDStr (UIDStr)
		if (!"".equals(members))
			params.put("members", members);

		// A null or whitespace-only welcome message is left out entirely; a kept message is sent
		// untrimmed.
		if (welcomeMsg != null && !"".equals(welcomeMsg.trim()))
			params.put("welcomeMsg", welcomeMsg);

		// Posts to the configured rooms URL with the token and returns the raw response body.
		return extractBodyAsString(
				getResponse(createPostRequest(getURI(getConfig().getGatewayRoomsURL()), params, token)));
	}

	@Override
	public String addMember(String token, String groupId, String emails, String members) throws Exception {
		Map<String, String> params = new HashMap<>();

		// Mandatory
		params.put("groupid", groupId);

		// Optional (Can be an email id string)
		if (!"".equals(emails))
			params.put("emails", emails);

		// Optional (UIDStr)
		if (!"".equals(members))
			params.put("members", members);

		// Create request, fetch response and return the body as string
		return extractBodyAsString(
				getResponse(createPostRequest(getURI(getConfig().getGetwayMembersURL()), params, token)));
	}
}
