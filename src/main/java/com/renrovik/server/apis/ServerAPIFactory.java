/*
 * Turns an endpoint string into one Constants instance and hands that instance, with a single
 * HttpClientFactory, to every API client it creates. The login, rooms, message and chatlet clients
 * therefore all target the same host. Each create call builds a new client object.
 */
package com.renrovik.server.apis;

import com.renrovik.server.apis.impl.ChatletAPIImpl;
import com.renrovik.server.apis.impl.LoginAPIImpl;
import com.renrovik.server.apis.impl.MessageAPIImpl;
import com.renrovik.server.apis.impl.RoomsAPIImpl;

/**
 * Builds the server API clients for one endpoint (a host, or the production host when empty).
 */
public class ServerAPIFactory {

	private Constants constants;
	private HttpClientFactory httpfactory = new HttpClientFactory();

	private ServerAPIFactory(String endpoint) {
		this.constants = Constants.getConstants(endpoint);
	}

	public static ServerAPIFactory getFactory(String endpoint) {
		return new ServerAPIFactory(endpoint);
	}

	public LoginAPI createLoginAPI() {
		return new LoginAPIImpl(constants, httpfactory);
	}

	public RoomsAPI createRoomAPI() {
		return new RoomsAPIImpl(constants, httpfactory);
	}

	public MessageAPI createMessageAPI() {
		return new MessageAPIImpl(constants, httpfactory);
	}

	public ChatletAPI createChatletAPI() {
		return new ChatletAPIImpl(constants, httpfactory);
	}
}
