/*
 * Checks that non-ASCII text survives a round trip. A reader thread logs in as the receiver and
 * passes each incoming message to testValue. Meanwhile the main thread waits 5 seconds, logs in as
 * the sender, creates a room with the receiver and posts the question. toTest is written on the
 * main thread and read on the reader thread, hence the synchronized accessors. After 10 more
 * seconds the reader thread is interrupted.
 */
package com.renrovik.client.sdk.workflow;

import com.renrovik.client.annotations.OnMsg;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.chatlets.PrimaryChatlet;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class UnicodeTest {

	private String toTest = null;
	
	private String toUTF8Bytes(String s){
		StringBuilder builder = new StringBuilder();
		byte[] data= null;
		
		try {
			data = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} 
		
		
		for (byte b: data){
			// Masks the sign so that byte 0xC3, held as -61, prints as c3 rather than ffffffc3;
			// with the padding below, "é" becomes c3a9 and a 0x0a byte becomes 0a.
			int v = b & 0xFF;
			
			if (v < 0x10){
				builder.append("0");
			}
			
			builder.append(Integer.toHexString(v));
		}
		
		return builder.toString();
	}
	
	private synchronized void setTesterQuestion(String toTest){
		this.toTest = toTest;
	}

	private synchronized void testValue(String realChatlet){
		JSONObject jmsg = new JSONObject(realChatlet);
		String text = jmsg.getJSONObject("content").getString("text");
		
		// Messages that arrive before setTesterQuestion runs are only reported as ignored; on a
		// mismatch both hex dumps are printed so the differing bytes show.
		if (toTest == null){
			System.out.println("Ignored");
		} else if (!toTest.equals(text)){
			System.out.println("Expected:" + toUTF8Bytes(toTest) + "\nActual:" +toUTF8Bytes(text));
		}else{
			System.out.println("Match");
		}
		
	}
	
	@OnMsg
	public void handleMessage(TeamchatAPI api) {
		testValue(api.context().currentChatlet().raw());
	}

	private void testString(String question) {
		TeamchatAPI api = TeamchatAPI
				.fromFile("unicode.data")
				.setEndPoint("dev-server.example")
				.setEmail("sender@example.com")
				.setPassword("PASSWORD_PLACEHOLDER");
		
		setTesterQuestion(question);
		api.perform(api
		  .context()
		  .create()
		  .add("receiver@example.com")
		  .setName("unicodetest")
		  .post(new PrimaryChatlet().setQuestion(question)));
	}
	
	public static void main(String[] args) throws Exception{
		final UnicodeTest wf=  new UnicodeTest();
		
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				TeamchatAPI
				.fromFile("unicode1.data")
				.setEndPoint("dev-server.example")
				.setEmail("receiver@example.com")
				.setPassword("PASSWORD_PLACEHOLDER")
				.startReceivingEvents(wf);
		
			}
		});
		reader.start();
		String question = "हैलो आप कैसे";
		Thread.sleep(5000);
		System.out.println("Sending:" + question);
		wf.testString(question);
		Thread.sleep(10000);
		System.out.println("closing");
		reader.interrupt();
	}
}
