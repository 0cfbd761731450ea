/*
 * Creates a room with one member, posts a poll under alias mypoll and then listens for events.
 * Each reply to the poll expires the poll chatlet at once by replying in the room with expireNow,
 * then prints the reply's resp field.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.sdk.Expirable;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PollChatlet;

public class MyPollClass
{

	public static void main(String[] args)
	{
		TeamchatAPI teamchatAPI = TeamchatAPI.fromFile("poll.data")
				.setEmail("testemail1@abc.com")
				.setPassword("passwd");
		
		teamchatAPI.perform(teamchatAPI.context().byId(null).setName("test")
				.add("testemail2@abc.com")
				.post(new PollChatlet().setQuestion("Test question?").alias("mypoll")));
		
		teamchatAPI.startReceivingEvents(new MyPollClass());
	}
	
	@OnAlias("mypoll")
	public void onreplytopoll(TeamchatAPI teamchatAPI)
	{
		// The cast needs the current chatlet to implement Expirable; otherwise it throws
		// ClassCastException before anything is sent.
		Expirable expirable = (Expirable)teamchatAPI.context().currentChatlet();
		
		teamchatAPI.perform(teamchatAPI.context().currentRoom().reply(expirable.expireNow()));
		
		System.out.println(teamchatAPI.context().currentReply().getField("resp"));
	}

}
