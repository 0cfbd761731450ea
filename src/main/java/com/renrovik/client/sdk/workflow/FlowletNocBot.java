/*
 * Moves a ticket through a chain of chatlets, each step triggered by a reply to the alias the
 * previous step set. The create keyword posts a compose form. Its reply seeds a flowlet with the
 * form values, a chatlet under key noc and an initial workflow chatlet under tl. Later replies
 * store the assignee, the accepting sender's email and the location and feedback fields as flowlet
 * params. Each of those steps reads currentFlowlet and swaps the chatlet under tl or engg for the
 * next stage, in alias order create, ticketworkflow, ticketworkflow1, ticketupdate1,
 * ticketupdate2, ticketupdate3.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.SimpleJsonChatlet;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;

public class FlowletNocBot
{
	
	private static final String NEW_TICKET_PARAMS[] = null;
	private static final String UPDATE_CUR_LOC_PARAMS[] = null;
	private static final String UPDATE_CLIENT_LOC_PARAMS[] = null;
	private static final String FEEDBACK_PARAMS[] = null;
	private static final String ASSIGNEE = null;
	
	@OnKeyword("create")
	public void onCreateKeyword(TeamchatAPI api)
	{
		api.perform(api.context().currentRoom()
				.post(api.context().chatletByRef("composeform").alias("create")));
	}
	
	@OnAlias("create")
	public void onNewTicket(TeamchatAPI api)
	{
		String values[] = api.context().currentReply().extractFields(NEW_TICKET_PARAMS);
		
		// Prepare template for final update by engg
		// Create two chatlets and init them in flowlet
		SimpleJsonChatlet chatlet = new SimpleJsonChatlet()
			.setBlankKeys(NEW_TICKET_PARAMS) // Blank out all the keys which have been copied from form
			.setBlankKeys(UPDATE_CLIENT_LOC_PARAMS)
			.setBlankKeys(UPDATE_CUR_LOC_PARAMS)
			.setBlankKeys(FEEDBACK_PARAMS)
			.updateKey("xslt", "nocreport.xslt");
		
		Chatlet initialChatlet = api.context().chatletByRef("ticketworkflowchatlet-initial")
				.alias("ticketworkflow");
		
		// The new flowlet carries the form values under the NEW_TICKET_PARAMS names, and both
		// chatlets go to the room where the form was answered.
		api.updateFlowlet(
				api.context().createFlowlet()
				.setParams(NEW_TICKET_PARAMS, values)
				.setChatlet("noc", chatlet, api.context().currentRoom())
				.setChatlet("tl", initialChatlet, api.context().currentRoom()));
	}
	
	@OnAlias("ticketworkflow")
	public void onTicketAssign(TeamchatAPI api)
	{
		// Replacing tl with the assigned chatlet under alias ticketworkflow1 routes the next reply
		// to onAccept.
		api.updateFlowlet(api.context().currentFlowlet()
				.setParam("assignedto", api.context().currentReply().getField(ASSIGNEE))
				.setChatlet("tl", 
						api.context().chatletByRef("ticketworkflowchatlet-assigned")
						.alias("ticketworkflow1"), api.context().currentRoom()));
	}
	
	@OnAlias("ticketworkflow1")
	public void onAccept(TeamchatAPI api)
	{
		// The engg chatlet is sent to a p2p room with whoever replied, so that person receives the
		// next steps.
		String email = api.context().currentReply().senderEmail();
		api.updateFlowlet(api.context().currentFlowlet()
				.setParam("acceptedby", email)
				.setChatlet("engg", 
						api.context().chatletByRef("engg-cur-loc")
						.alias("ticketupdate1"), api.context().p2p(email)));
	}
	
	@OnAlias("ticketupdate1")
	public void onUpdateCurrentLocation(TeamchatAPI api)
	{
		// Each update merges only its own param group into the flowlet, then hands engg the
		// chatlet whose alias selects the next handler.
		api.updateFlowlet(api.context().currentFlowlet()
				.setParams(UPDATE_CUR_LOC_PARAMS, api.context().currentReply().extractFields(UPDATE_CUR_LOC_PARAMS))
				.setChatlet("engg", 
						api.context().chatletByRef("engg-cli-loc")
						.alias("ticketupdate2"), api.context().currentRoom()));
	}
	
	@OnAlias("ticketupdate2")
	public void onUpdateClientLocation(TeamchatAPI api)
	{
		api.updateFlowlet(api.context().currentFlowlet()
				.setParams(UPDATE_CLIENT_LOC_PARAMS, api.context().currentReply().extractFields(UPDATE_CLIENT_LOC_PARAMS))
				.setChatlet("engg", 
						api.context().chatletByRef("engg-feedback")
						.alias("ticketupdate3"), api.context().currentRoom()));
	}
	
	@OnAlias("ticketupdate3")
	public void onFeedback(TeamchatAPI api)
	{
		// engg-complete gets no alias, so no handler in this class reacts to replies on it and the
		// chain ends.
		api.updateFlowlet(api.context().currentFlowlet()
				.setParams(FEEDBACK_PARAMS, api.context().currentReply().extractFields(FEEDBACK_PARAMS))
				.setChatlet("engg", 
						api.context().chatletByRef("engg-complete"), api.context().currentRoom()));
	}
	
	public static void main(String args[])
	{
		TeamchatAPIImpl.fromFile("teamchat.data")
			.setEmail("sdkbot@mail.example")
			.setPassword("YOUR_PASSWORD")
			.startReceivingEvents(new FlowletNocBot());
	}
}
