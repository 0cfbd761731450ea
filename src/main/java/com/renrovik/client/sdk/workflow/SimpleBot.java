/*
 * Typing "create" posts a chatlet whose reply form asks for a zone and a sales figure and is
 * tagged "updatesales". A reply to it triggers onSalesUpdate, which posts the entered sales value
 * back to the room as text. main loads settings from a file, sets login details and starts
 * dispatching events to a SimpleBot.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.chatlets.TextChatlet;

public class SimpleBot {
	
	
	/**
	 * The "updatesales" alias set on this chatlet routes replies to onSalesUpdate.
	 */
	@OnKeyword("create")
	public void onHelp(TeamchatAPI teamchatAPI){		
		teamchatAPI
		.perform(
				teamchatAPI
						.context()
						.currentRoom()
						.post(new PrimaryChatlet()
								.showDetails(true)
								.setQuestion("Enter your sales forecast")
								.setReplyScreen(
										teamchatAPI
												.objects()
												.form()
												.addField(
														teamchatAPI
																.objects()
																.select()
																.label("Zone")
																.addOption("North")
																.addOption("South")
																.addOption("East")
																.addOption("West")
																.name("zone"))
												.addField(teamchatAPI.objects().input().label("Sales Forecast").name("sales"))
												)
												
												.alias("updatesales")));
	}
	
	/**
	 * Reads the field named "sales", which must match the input's name in the form; the chosen
	 * zone is not used.
	 */
	@OnAlias("updatesales")
	public void onSalesUpdate(TeamchatAPI teamchatAPI){
		teamchatAPI
		.perform(
				teamchatAPI
						.context()
						.currentRoom()
						.post(new TextChatlet("Sales:"+teamchatAPI.context().currentReply().getField("sales")))
														
												);
	}
	
	public static void main(String args[]){
		// Settings come from the file, and the email and password set afterwards are applied
		// before events start.
		TeamchatAPI.fromFile("simplebot.data").setEmail("bot.user@mail.example").setPassword("PASSWORD").startReceivingEvents(new SimpleBot());
	}

}
