package com.renrovik.client.sdk;

import com.renrovik.client.sdk.impl.TeamchatAPIImpl;
import com.renrovik.client.sdk.pers.PersistenceLayer;

/**
 * The entry point into the framework.
 * All calls which impact the system go via this object.
 *
 */
public abstract class TeamchatAPI {

    /**
     * create an instance of TeamchatAPI
     *
     * @param pathFilename filename with property files.
     * @return configured API object
     */
    public static TeamchatAPI fromFile(String pathFilename) {
        // Both factories hand back a TeamchatAPIImpl. The setters below configure it before
        // startReceivingEvents is called.
        return TeamchatAPIImpl.fromFile(pathFilename);
    }

    /**
     * create an instance of TeamchatAPI using custom persistence provided by the implementor
     * To be used by folks not satisfied with default implementation of persistence....
     *
     * @param pers Interface for reading persistence.
     * @return configured API object
     */
    public static TeamchatAPI withCustomPersistence(PersistenceLayer pers) {
        // pers replaces the default persistence for the returned instance.
        return TeamchatAPIImpl.withCustomPersistence(pers);
    }

    /**
     * register a callback thread executor
     * @param executor
     * @return API object
     */
    public abstract TeamchatAPI setExecutor(EventExecutor executor);

    /**
     * pass email id of bot
     * @param email
     * @return API object
     */
    public abstract TeamchatAPI setEmail(String email);

    /**
     * return email address if configured
     * @return email
     */
    public abstract String getEmail();

    /**
     * register teamchat password
     * @param password
     * @return API object
     */
    public abstract TeamchatAPI setPassword(String password);

    /**
     * instruct the system to begin receiving callbacks from teamchat systems. Must still be called after the bot has been assigned
     * id and token. Without that, this call will fail. Setting up the bot in the system beforehand is the developers
     * responsibility.
     *
     * @param eventHandler receives callbacks
     * @return API object
     */
    public abstract TeamchatAPI startReceivingEvents(Object eventHandler);

    /**
     * after calling this method, system stops to get message from system
     * 
     * @return {@link TeamchatAPI}
     */
    public abstract TeamchatAPI stopReceivingEvents();

    /**
     * This is the most generic method to send 1:1 message in the system
     * @param room room in which update has to be done
     * @return API object
     */
    public abstract TeamchatAPI perform(Room room);

    /**
     * this a specific use case on top of perform to be used in case of chatlet post in context
     *
     * @param chatlet which we want to post in the current room
     * @return this API
     */
    public TeamchatAPI performPostInCurrentRoom(Chatlet chatlet) {
        // post() returns the Room, so the chatlet is attached to currentRoom() and handed to a
        // single perform call. This needs a message context with a current room.
        return perform(context().currentRoom().post(chatlet));
    }

    /**
     * this is used to update the flowlet with new values
     *
     * @param flowlet to be saved
     * @return API object
     */
    public abstract TeamchatAPI updateFlowlet(Flowlet flowlet);

    /**
     * returns access to interface which loads/saves bot scoped data
     *
     * @return interface to load/save data
     */
    public abstract BotData data();

    /**
     * class which creates objects for consumption in the system like chatlets and forms
     *
     * @return new factor of objects
     */
    public abstract Factory objects();

    /**
     * access contextual properties in this message
     *
     * @return the context
     */
    public abstract Context context();

    /**
     * sets the properties from where to load api url and ports
     *
     * @param fullpath path + filename from where to load properties
     * @return this API
     */
    public abstract TeamchatAPI setEndPoint(String fullpath);

    /**
     * set the api timeout value in milliseconds
     *
     * @param timeoutMillis timeout value in milliseconds
     * @return the current API
     */
    public abstract TeamchatAPI setTimeout(int timeoutMillis);

    /**
     * returns the endpoint
     *
     * @return endpoint string
     */
    public abstract String getEndpoint();

    /**
     * returns user data interface
     *
     * @return interface
     */
    public abstract UserData userData();
}
