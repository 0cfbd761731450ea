/*
 * Posts a fixed chatlet to one room at startup and registers the bot with a Scheduler, which is
 * given the "ontime" alias that triggers timedaction to post another chatlet to the same room. It
 * then starts receiving events.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.sdk.Scheduler;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;

public class ScheduledBot {

	@OnAlias("ontime")
	public void timedaction(TeamchatAPI teamchatAPI) {
		teamchatAPI
				.perform(teamchatAPI
						.context()
						.byId("54ec6638e3a9706f42944917")
						.post(new PrimaryChatlet()
								.setQuestion("This is time based chatlet")));
	}

	
	public static void main(String args[]) throws Exception{
		// Connection settings are loaded from a local data file before any post.
		TeamchatAPI teamchatAPI = TeamchatAPIImpl.fromFile("teamchat.data");
		teamchatAPI.perform(teamchatAPI
				.context()
				.byId("54ec6638e3a9706f42944917")
				.post(new PrimaryChatlet()
						.setQuestion("Hey..bot joined")));
		ScheduledBot bot = new ScheduledBot();
		Scheduler scheduler = new Scheduler();
		
		// Registered before startReceivingEvents, with the bot instance whose "ontime" handler is
		// named.
		scheduler.Schedule(bot, teamchatAPI, "ontime", 13, 25, 0);
		teamchatAPI.startReceivingEvents(bot);
	}
}
