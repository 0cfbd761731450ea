/*
 * Starts the event loop on a background thread, waits five seconds and then calls
 * stopReceivingEvents from the main thread. A fresh instance is registered as handler, so the
 * testkw keyword gets a reply while the loop runs.
 */
package com.renrovik.client.sdk.demo;

import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.TextChatlet;

public class MultiThreadDemo
{
	public static void main(String args[]) throws Exception
	{
		final TeamchatAPI api = TeamchatAPI.fromFile("teamchat.data")
				.setEndPoint("dev-server.example")
				.setEmail("sdkbot@mail.example")
				.setPassword("YOUR_PASSWORD")
				.setTimeout(3000);
		
		// startReceivingEvents runs on its own thread so main can reach the stop call; api is
		// final so the anonymous Runnable can capture it.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				api.startReceivingEvents(new MultiThreadDemo());
			}
		});
		
		thread.start();
		// Keyword events can be handled during this 5000 ms pause before the stop request is made.
		Thread.sleep(5000);
		System.out.println("Trying to stop");
		api.stopReceivingEvents();
	}

	@OnKeyword("testkw")
	public void HelloWorld(TeamchatAPI api)
	{
		// Replies in the room the keyword came from, taken from the current event context.
		api.perform(api.context().currentRoom().post(new TextChatlet("Hi there")));
	}
}
