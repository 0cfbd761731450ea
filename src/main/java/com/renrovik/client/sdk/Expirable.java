package com.renrovik.client.sdk;

public interface Expirable {

    /**
     * returns the reply which, when performed in the room, expires the chatlet
     *
     * @return reply
     */
    public Reply expireNow();

}
