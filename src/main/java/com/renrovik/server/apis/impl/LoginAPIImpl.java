/*
 * Logs a user in against the gateway by posting the email and password to the login path, both as
 * form fields and inside the Authorization header, and returns the raw reply body.
 */
package com.renrovik.server.apis.impl;

import com.renrovik.client.sdk.events.IrrecoverableException;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;
import com.renrovik.server.apis.Constants;
import com.renrovik.server.apis.GatewayAPI;
import com.renrovik.server.apis.HttpClientFactory;
import com.renrovik.server.apis.LoginAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class LoginAPIImpl extends GatewayAPI implements LoginAPI{

	public LoginAPIImpl(Constants constants, HttpClientFactory factory) {
		super(constants, factory);
	}

	@Override
	public String login(String email, String pass) throws IrrecoverableException {
		Map<String, String> data = new HashMap<String, String>();
		data.put("email", email);
		data.put("password", pass);
		try{
			HttpPost postRequest = createPostRequest(getURI(getConfig().getGatewayLoginURL()), data, email, pass);
			HttpResponse response = getResponse(postRequest);
			String str = extractBodyAsString(response);
			TeamchatAPIImpl.log("LOGIN", "Login data received");
			return str;
		} catch(Exception e){
			throw new IrrecoverableException("Unable to login", e);
		}
		
	}

}
