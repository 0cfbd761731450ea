package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.chatlets.ReportChatlet;

public class DemoBot
{
	//fields that will be stored for every user who gets to reply
	public final static String fieldsToSave[] = {"timestamp","sender","senderName","area","sales"};
	
	@OnKeyword("create")
	public void onCreate(TeamchatAPI api)
	{
		// Replies carry alias "salesentry" and reach onReply. The field names "area" and "sales"
		// must match entries in fieldsToSave.
		api.perform(api.context().currentRoom()
			.post(new PrimaryChatlet().setQuestion("Please enter your sales report").setReplyLabel("Submit").setReplyScreen(
				api.objects().form()
				.addField( api.objects().select()
						.name("area")
						.label("Select Area")
						.addOption("North")
						.addOption("South")
						.addOption("East")
						.addOption("West")
					)
				.addField( api.objects().input()
						.label("Sales amount")
						.name("sales")
					)
				).alias("salesentry")
			)
		);
	}
	
	@OnKeyword("report")
	public void onReport(TeamchatAPI api)
	{
		//order of fields to be displayed
		String fieldsOrder[] = {"timestamp","sender","senderName","area","sales"};
		
		api.perform(api.context().currentRoom().post(
				new ReportChatlet().setTitle("Sales Report")
				.setSummary("totalsales", "Total sales for today", api.data().data().getJSONObject("sales").getInt("totsales") + "")
				.setHeaders(fieldsOrder)
				.setDetails(api.data().data().getJSONObject("sales").getJSONArray("table"))
			)
		);
	}
	
	@OnAlias("salesentry")
	public void onReply(TeamchatAPI api)
	{
		//increase total sales and add this persons data to chatlets
		api.data().addToField("sales", "totsales", Integer.parseInt(api.context().currentReply().getField("sales")));
		// Values come back in fieldsToSave order: timestamp, sender, senderName, area, sales.
		String fields[] = api.context().currentReply().extractFields(fieldsToSave);
		api.data().addRow("sales", fields);
	}
	
	
	public static void main(String args[]) throws Exception
	{
		//the email this bot will be sending from...
		
		TeamchatAPI api = TeamchatAPI.fromFile("teamchat.data")
						.setEmail("sdkbot@mail.example")
						.setPassword("YOUR_PASSWORD");

		//post a chatlet in our room
		api.perform(api.context().byId("54ec6638e3a9706f42944917").post(new PrimaryChatlet().setQuestion("Hey..bot joined")));
		
		api.startReceivingEvents(new DemoBot());
	}
	
	//one way to do it
	@OnAlias("zone")
	public void onZoneUpdate(TeamchatAPI api)
	{
	}
	
	//another way to do it
	@OnAlias("branch")
	public void onBranchUpdate(TeamchatAPI api)
	{
		// Builds a reply with sales "24" to the chatlet fetched by id under alias "zone", which is
		// the alias onZoneUpdate listens on.
		api.perform(api.context().byId("somezoneroomid")
				.reply(api.context().chatletById("chatletid").alias("zone").createReply()
					.addField("sales", "24")
				)
			);
	}

}
