/*
 * Schedules the "ontime" alias method of a bot for a time of day two seconds ahead, then waits for
 * the message that method posts.
 */
package com.renrovik.client.sdk;

import static com.renrovik.StandIn.bot;
import static com.renrovik.StandIn.last;
import static com.renrovik.StandIn.waitFor;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.sdk.chatlets.TextChatlet;

import java.util.Calendar;

import org.junit.Test;

public class SchedulerTest {

	public static class Bot {
		@OnAlias("ontime")
		public void onTime(TeamchatAPI api) {
			api.perform(api.context().byId("5cheduled0000000000000000").post(new TextChatlet("on time")));
		}
	}

	@Test
	public void callsTheAliasMethodAtTheTimeOfDay() throws Exception {
		TeamchatAPI api = bot("timer.bot@mail.example");
		Calendar at = Calendar.getInstance();
		// Calendar carries the extra seconds into the minute and the hour, so for example 10:59:59
		// plus 2 seconds gives 11:00:01.
		at.add(Calendar.SECOND, 2);
		// Schedule takes the hour, the minute and the second, and calls the method whose @OnAlias
		// matches "ontime".
		new Scheduler().Schedule(new Bot(), api, "ontime", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND));
		waitFor(() -> "on time".equals(last("5cheduled0000000000000000")));
	}
}
