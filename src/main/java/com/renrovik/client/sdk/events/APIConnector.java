package com.renrovik.client.sdk.events;

import com.renrovik.client.sdk.UserData;

/**
 * A connection to the server that is started and stopped as a whole.
 */
public interface APIConnector {

	public void start();

	public void stop();

	public boolean started();

	public UserData bot();

}
