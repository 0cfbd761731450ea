/*
 * Builds a tree of rooms for a sales hierarchy, then walks it to post forms and collect replies.
 * The create keyword stores its parameters, in order, as the hierarchy list in a flowlet and marks
 * the current room as level 0. Each add keyword creates a child room one level down that copies
 * the parent's params, stores its value for that level and is linked from the parent by a child
 * relation. The reports and postform keywords visit the rooms through recursiveIterate("child").
 * Replies to the posted form pass the room's five level params, with channel, sender and sales, to
 * addToSql.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.Flowlet;
import com.renrovik.client.sdk.Room;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;

public class HierarchyDemoBot
{
	/**
	 * These are the room param names read back; postform treats a room with a branch param as a
	 * leaf.
	 */
	public final static String levels[] = new String[]{"org","region","zone","cluster","branch"};
	
	private void addToSql(String org, String region,String zone,String cluster,String branch, String channel,String sender, int sales)
	{
	}
	
	private void prepareReportForRoom(TeamchatAPI api)
	{
		String lvls[] = new String[]{
				api.context().currentRoom().param(levels[0]),api.context().currentRoom().param(levels[1])
				, api.context().currentRoom().param(levels[2]), api.context().currentRoom().param(levels[3])
				, api.context().currentRoom().param(levels[4])
			};
		
		String owner = api.context().currentRoom().param("owner");
	}
	
	@OnKeyword(value="create", hasParams = true )
	public void createHierarchy(TeamchatAPI api)
	{
		Flowlet flowlet = api.context().createFlowlet();
		for(String param : api.context().currentKeywordParams())
		{
			flowlet.addToList("hierarchy", param);
		}
		
		// The root room is level 0; addMember reads this param to work out the child's level.
		api.perform(api.context().currentRoom().addParam("level", "0"));
	}
	
	@OnKeyword(value="add", hasParams = true) // keywordargs = ["region","r1"]
	public void addMember(TeamchatAPI api)
	{
		String names[] = api.context().currentFlowlet().listparam("hierarchy");
		// The child level is the parent's level plus one, e.g. adding under level 0 gives level 1,
		// whose value is stored under names[0].
		int level = Integer.parseInt(api.context().currentRoom().param("level")) + 1;
		
		// With five hierarchy names the deepest room created is level 4, which holds names[3].
		if(level >= names.length) return;
		
		// Expects at least two keyword params, the value for the level and then the owner's
		// address; with fewer, the array index fails.
		String value = api.context().currentKeywordParams()[0];
		String owner = api.context().currentKeywordParams()[1];
		
		// inheritParams copies the parent's path values so each descendant carries the full path;
		// level is then set to the new depth.
		Room room = api.context().create().add(owner)
				.inheritParams(api.context().currentRoom())
				.addParam("level", "" + level)
				.addParam(names[level-1],value);
		
		// Persist this parent-child relationship in the current room
		// thus child-room is identified by its relationship
		// with the parent room
		api.perform(room)
			.perform(api.context().currentRoom().addRelation("child", room));
	}
	
	 
	@OnKeyword("clear")
	public void clearAllData(TeamchatAPI api)
	{
	}
	 
	@OnKeyword("reports")
	public void prepareAndSendReports(TeamchatAPI api)
	{
		for(TeamchatAPI child: api.context().recursiveIterate("child"))
			prepareReportForRoom(child);
	}
	
	@OnKeyword("postform")
	public void postNewForm(TeamchatAPI api)
	{
		for(TeamchatAPI child: api.context().recursiveIterate("child"))
		{
			if(child.context().currentRoom().param(levels[4]) == null) continue; //not a leaf
			
			child.perform(child.context().currentRoom()
					.post(new PrimaryChatlet().setQuestion("Please enter your sales report").showDetails(true).setReplyLabel("Submit").setReplyScreen(
						api.objects().form()
						.addField( api.objects().select()
								.name("channel")
								.label("Select Channel")
								.addOption("Direct")
								.addOption("Referral")
								.addOption("Existing")
								.addOption("Web")
							)
						.addField( api.objects().input()
								.label("Sales amount")
								.name("sales")
							)
						).alias("default")
					)
				);
		}
	}
	
	@OnAlias("default")
	public void handleReply(TeamchatAPI api)
	{
		String sender = api.context().currentReply().sender();
		String channel = api.context().currentReply().getField("channel");
		// parseInt throws NumberFormatException on a blank or non-numeric sales entry, and then
		// nothing reaches addToSql.
		int sales = Integer.parseInt(api.context().currentReply().getField("sales"));
		
		addToSql(api.context().currentRoom().param(levels[0]),
				api.context().currentRoom().param(levels[1]),
				api.context().currentRoom().param(levels[2]),
				api.context().currentRoom().param(levels[3]),
				api.context().currentRoom().param(levels[4]),
				channel, sender, sales
			);
	}
	
	public static void main(String args[]) throws Exception
	{
		TeamchatAPIImpl.fromFile("teamchat.data")
			.setEmail("sdkbot@mail.example")
			.setPassword("YOUR_PASSWORD")
			.startReceivingEvents(new HierarchyDemoBot());
	}
}
