/*
 * Contract for creating a named room and adding members by email.
 */
package com.renrovik.server.apis;

public interface RoomsAPI {
	public String createRoom(String email, String pass, String name, String emails) throws Exception;
    public String addMember(String email, String pass, String id, String emails) throws Exception;
}
