/*
 * Collects sales forecasts and actuals through two form chatlets and reports the actuals as a
 * table. onCreate builds one form with a region select and one input per product, named p0 to p4.
 * It posts that form twice, under the aliases forecast and actuals. A reply to each alias goes to
 * the matching handler, which extracts fieldsToSave and appends a row to the data store under the
 * same key. onReport posts the stored actuals table and then removes both keys, so it belongs
 * after the replies have come in.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.sdk.Field;
import com.renrovik.client.sdk.Form;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;
import com.renrovik.client.sdk.chatlets.ReportChatlet;
import com.renrovik.client.sdk.impl.TeamchatAPIImpl;

import org.json.JSONObject;

public class CignaBot
{
	public static final String regions[] = {"North","South","East","West"};
	public static final String products[] = {"Product1","Product2","Product3", "Produt4", "Produt5"};
	/**
	 * Sets the column order of stored rows and report headers; p0 to p4 match the input names
	 * onCreate builds from products indices, so a new product needs a matching pN here.
	 */
	public static final String fieldsToSave[] = {"timestamp","sender","senderName","region", "p0","p1","p2","p3","p4"};

	JSONObject forecast = new JSONObject();
	JSONObject actuals = new JSONObject();
	
	
	
	@OnKeyword("create")
	public void onCreate(TeamchatAPI api)
	{
		Form form = api.objects().form();
		
		Field field = api.objects().select().name("region").label("Select Region");
		for(String r : regions) field.addOption(r);
		form.addField(field);
		
		// Input names come from the index rather than the label, e.g. products[2] becomes p2, so
		// stored keys do not depend on product names.
		for(int i = 0;i < products.length;++i)
		{
			form.addField(api.objects().input().label(products[i]).name("p"+i));
		}

		// Both posts reuse the same form object; only the alias decides which handler receives a
		// reply.
		api.perform(api.context().byId("54ec6638e3a9706f42944917")
			.post(new PrimaryChatlet().setQuestion("Please enter your sales forecast").setReplyLabel("Submit").showDetails(true).setReplyScreen(form).alias("forecast")
			));
		api.perform(api.context().byId("54ec6638e3a9706f42944917")
				.post(new PrimaryChatlet().setQuestion("Please enter your sales actuals").setReplyLabel("Submit").showDetails(true).setReplyScreen(form).alias("actuals")
				));
	}
	
	@OnKeyword("report")
	public void onReport(TeamchatAPI api)
	{
		// Reads the table array stored under actuals; the removals follow the post so the next
		// round starts with no rows.
		api.perform(api.context().currentRoom().post(new ReportChatlet().setTitle("Sales Report")
				.setHeaders(fieldsToSave)
				.setDetails(api.data().data().getJSONObject("actuals").getJSONArray("table"))
			));
		
		//Final cleanup
		api.data().remove("forecast");
		api.data().remove("actuals");
	}
	
	
	@OnAlias("forecast")
	public void onForecastUpdate(TeamchatAPI api)
	{
		String values[] = api.context().currentReply().extractFields(fieldsToSave);
		api.data().addRow("forecast", values);
	}
	
	@OnAlias("actuals")
	public void onActualsUpdate(TeamchatAPI api)
	{
		String values[] = api.context().currentReply().extractFields(fieldsToSave);
		api.data().addRow("actuals", values);
	}
	
	public static void main(String args[]) throws Exception
	{
		TeamchatAPI api = TeamchatAPIImpl.fromFile("teamchat.data");
		// Announces the bot in the fixed room once per start, before listening for events.
		api.perform(api.context().byId("54ec6638e3a9706f42944917").post(new PrimaryChatlet().setQuestion("Hey..bot joined")));
		api.startReceivingEvents(new CignaBot());
	}

}
