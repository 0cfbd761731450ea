package com.renrovik.client.sdk;

/**
 * State shared by the chatlets of one workflow. Setters return the Flowlet; TeamchatAPI.updateFlowlet
 * posts the chatlets set since it was loaded and saves it.
 */
public interface Flowlet {

    public String id();

    public Flowlet setParam(String name, String value);

    public Flowlet setParams(String[] names, String[] values);

    /**
     * slot names a place in the flowlet; a new chatlet set on a slot replaces the previous one
     */
    public Flowlet setChatlet(String slot, Chatlet chatlet, Room room);

    public Flowlet addToList(String name, String value);

    public String[] listparam(String name);

}
