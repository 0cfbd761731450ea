/*
 * Holds the URL pieces and field names from which the server API clients build requests. These are
 * a protocol, a host chosen per instance, base paths for the auth, echat, gateway and chatlet
 * manager services, and relative paths under them. Only the host differs between instances; every
 * other getter returns a fixed static value. Clients join the pieces, for example protocol, host,
 * base path and then a path, into a full URI.
 */
package com.renrovik.server.apis;

public class Constants {
	
	/**
	 * A null, empty or blank host such as "  " falls back to the production host; any other text
	 * is kept as given, untrimmed.
	 */
	public static Constants getConstants(String host){
		if(host == null || host.trim().isEmpty()){
			return new Constants(HOST_PROD);
		}
		else{
			return new Constants(host);
		}
	}
	
	public String getGetChatletApi(){
		return GET_CHATLET_API;
	}
	
	/**
	 * Public, so callers can pass a host directly and skip the blank-host fallback of
	 * getConstants.
	 */
	public Constants(String host){
		this.host = host;
	}
	private static final String PROTOCOL = "https";
	private static final String HOST_PROD = "enterprise.renrovik.com";
	private static final String BASE_PATH_AUTH = "/EChatAPI/rest";
	private static final String BASE_PATH_ECHAT = "/api";
	private static final String BASE_PATH_GATEWAYAPI = "/GatewayAPI2/rest";
	private static final String BASE_PATH_CHATLETMANAGERAPI = "/chatlets";
	private static final String GET_CHATLET_API = "/api/form";
	private static final String GATEWAY_MESSAGE_URL = "/message";
	private static final String GATEWAY_PMESSAGE_URL = "/pmessage";
	private static final String GATEWAY_ROOMS_URL = "/rooms/private";
	private static final String GATEWAY_MEMBERS_URL = "/rooms/members";
	private static final String GATEWAY_LOGIN_URL = "/login";
	private static final String METHOD = "method";
	private static final String VERSION = "v";
	private static final String VERSION_1 = "1.1";
	private static final String GET_CHALLENGE = "echat.getChallenge";
	private static final String LOGIN = "echat.login";
	/**
	 * Format templates that take a room id: with room "r1", the messages path becomes
	 * /rooms/r1/messages.
	 */
	private static final String MESSAGES_URL = "/rooms/%s/messages";
	private static final String ROOMS_URL = "/rooms";
	private static final String ROOM_MEMBERS_URL = "/rooms/%s/members";
	/**
	 * JSON field names, returned by the get...Field getters below.
	 */
	private static final String TEXT = "text";
	private static final String SEQID = "seqId";
	private static final String NAME = "name";
	private static final String EMAILS = "emails";
	private static final String MEMBERS = "members";
	private static final String EVENTS_URL = "/events";

	private String host;
	
	public String getHost(){
		return this.host;
	}
	public String getBasePathAuth(){
		return BASE_PATH_AUTH;
	}
	
	public String getBasePathEchat(){
		return BASE_PATH_ECHAT;
	}
	
	public String getMethod(){
		return METHOD;
	}
	
	public String getVersion(){
		return VERSION;
	}
	
	public String getCurrentVersion(){
		return VERSION_1;
	}
	
	public String getGetChallengeAPI(){
		return GET_CHALLENGE;
	}
	
	public String getLoginAPI(){
		return LOGIN;
	}
	
	public String getMessagesURL(){
		return MESSAGES_URL;
	}
	
	public String getRoomsURL(){
		return ROOMS_URL;
	}
	
	public String getRoomMembersURL(){
		return ROOM_MEMBERS_URL;
	}
	
	public String getTextField(){
		return TEXT;
	}
	
	public String getSeqidField(){
		return SEQID;
	}
	
	public String getNameField(){
		return NAME;
	}
	
	public String getMembersField(){
		return MEMBERS;
	}
	
	public String getEmailsField(){
		return EMAILS;
	}
	
	/**
	 * Message text used to reject a GET request where only other methods are accepted.
	 */
	public String getErrorMessageForGetNotSupported(){
		return "GET method not supported";
	}
	
	public String getEventsURL(){
		return EVENTS_URL;
	}
	
	public String getProtocol(){
		return PROTOCOL;
	}
	
	public String getBasePathGateway(){
		return BASE_PATH_GATEWAYAPI;
	}
	
	public String getGatewayMessageURL(){
		return GATEWAY_MESSAGE_URL;
	}
	
	public String getGatewayP2PMessageURL(){
		return GATEWAY_PMESSAGE_URL;
	}
	
	public String getGatewayRoomsURL(){
		return GATEWAY_ROOMS_URL;
	}
	

    public String getGetwayMembersURL() {
		return GATEWAY_MEMBERS_URL;
	}
	
	public String getGatewayLoginURL(){
		return GATEWAY_LOGIN_URL;
	}
	
	public String getBasePathChatletmanagerapi(){
		return BASE_PATH_CHATLETMANAGERAPI;
		
	}
	
}
