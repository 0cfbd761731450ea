package com.renrovik.client.sdk;

/**
 * Blocking stream of server events. run() returns only after stop().
 */
public interface EventStream {

    public EventStream run(UserData userData, String endPoint) throws Exception;

    public EventStream setCallback(EventsCallback callback);

    public EventStream stop();

    public boolean isRunning();

}
