/*
 * Prints the raw chatlet for the teamquote and report keywords; teamquote also posts a fixed
 * quote. main loads teamchat.data, sets credentials and registers an instance for events.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;

public class EventsDemoBot
{
	@OnKeyword("teamquote")
	public void onCreate(TeamchatAPI api)
	{
		System.out.println("Got create...");
		System.out.println(api.context().currentChatlet().raw());
		
		// The quote is posted to currentRoom, so it goes back to whichever room sent the keyword.
		api.perform(api.context().currentRoom().post(new PrimaryChatlet().setQuestion("Coming together is a beginning. Keeping together is progress. Working together is success. - Henry Ford")));
		
	}
	
	@OnKeyword("report")
	public void onReport(TeamchatAPI api)
	{
		System.out.println("Got report...");
		System.out.println(api.context().currentChatlet().raw());
	}
	
	public static void main(String args[]) throws Exception
	{
		TeamchatAPIImpl.fromFile("teamchat.data")
			.setEmail("sdkbot@mail.example")
			.setPassword("YOUR_PASSWORD")
			.startReceivingEvents(new EventsDemoBot());
	}
}
