/*
 * Logs each test keyword event by printing the raw message and the sender id from the current
 * event context. main loads config.json, replaces its credentials with the constants below and
 * hands an instance to startReceivingEvents.
 */
package com.renrovik.client.sdk.demo;

import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;

public class ReceiveKeywordDemo
{
	public static final String bot="bot@mail.example";
	public static final String password="botpwd";
	
	@OnKeyword(value="test", hasParams=true)
	public void onTest(TeamchatAPI api)
	{
		System.out.println("Got keyword test");
		System.out.println("\tFull message:" + api.context().currentChatlet().raw());
		
		System.out.println("\tSent by:" + api.context().currentSenderId());
	}
	 
	public static void main(String args[]) throws Exception
	{
		TeamchatAPIImpl.fromFile("config.json")
				.setEmail(bot)
				.setPassword(password)
				.startReceivingEvents(new ReceiveKeywordDemo());
	}

}
