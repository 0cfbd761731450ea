/*
 * Presents an existing TeamchatAPIImpl under a different Context. Every call is forwarded to the
 * wrapped API except context(), which returns the context given here. Setters and actions return
 * this wrapper rather than the wrapped API, so chained calls keep the same context.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.sdk.BotData;
import com.renrovik.client.sdk.Context;
import com.renrovik.client.sdk.Factory;
import com.renrovik.client.sdk.Flowlet;
import com.renrovik.client.sdk.Room;
import com.renrovik.client.sdk.UserData;

public class ContextualTeamchatAPI extends TeamchatAPIImpl {

	private Context context;
	private TeamchatAPIImpl api;
	
	public ContextualTeamchatAPI(Context context, TeamchatAPIImpl base) {
		this.context = context;
		this.api = base;
		// Gives a ContextImpl the wrapped API, which its recursiveIterate passes on to the APIs it
		// builds for related rooms.
		if (context instanceof ContextImpl) {
			((ContextImpl) context).setApi(base);
		}
	}

	@Override
	public TeamchatAPIImpl setEmail(String email) {
		api.setEmail(email);
		return this;
	}

	@Override
	public TeamchatAPIImpl setPassword(String password) {
		api.setPassword(password);
		return this;
	}

	@Override
	public TeamchatAPIImpl startReceivingEvents(Object base) {
		api.startReceivingEvents(base);
		return this;
	}

	@Override
	public TeamchatAPIImpl stopReceivingEvents() {
		api.stopReceivingEvents();
		return this;
	}

	@Override
	public TeamchatAPIImpl perform(Room room) {
		api.perform(room);
		return this;
	}

	@Override
	public TeamchatAPIImpl updateFlowlet(Flowlet flowlet) {
		api.updateFlowlet(flowlet);
		return this;
	}

	@Override
	public String getEmail() {
		return api.getEmail();
	}

	@Override
	public String getEndpoint() {
		return api.getEndpoint();
	}

	@Override
	public UserData userData() {
		return api.userData();
	}

	@Override
	public Factory objects() {
		return api.objects();
	}

	@Override
	public Context context() {
		return context;
	}

	@Override
	public BotData data() {
		return api.data();
	}

}
