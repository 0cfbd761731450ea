/*
 * Reports each stage of a connection's life: starting, connecting, recoverable and fatal errors,
 * and shutdown. Every notification except start names the APIConnector it concerns.
 */
package com.renrovik.client.sdk.events;

/**
 * Told of each stage of an APIConnector's connection.
 */
public interface ConnectionStatusCallback {

	public void start();

	public void notifySuccessfulConnection(APIConnector con);

	public void notifyRecoverableError(APIConnector con, Exception e);

	public void notifyErrorTerminate(APIConnector con, Exception e);

	public void notifyCleanShutdown(APIConnector con);

	public void notifyBeginStopping(APIConnector con);

	public void notifyBeginStarting(APIConnector con);

}
