/*
 * Connects a bot workflow object to a chat server: it keeps user and bot records in a persistence
 * layer, sends a room's messages through the server APIs, and passes incoming message and event
 * JSON to workflow methods found by their annotations. A caller builds it with fromFile or
 * withCustomPersistence, sets the endpoint, credentials, timeout and executor, then calls
 * startReceivingEvents. That call hands this object to an EventStreamConnector as its
 * DataCallback, and the connector calls onMsg and onEvent. Each handler call gets a ContextImpl
 * wrapped in a ContextualTeamchatAPI. perform records form ids, aliases and the last message id in
 * udata, and onMsg later reads them to route replies.
 */
package com.renrovik.client.sdk.impl;

import com.renrovik.client.annotations.OnAlias;
import com.renrovik.client.annotations.OnBotAdded;
import com.renrovik.client.annotations.OnEvent;
import com.renrovik.client.annotations.OnKeyword;
import com.renrovik.client.annotations.OnMemberAdded;
import com.renrovik.client.annotations.OnMemberLeft;
import com.renrovik.client.annotations.OnMemberRemoved;
import com.renrovik.client.annotations.OnMsg;
import com.renrovik.client.sdk.BotData;
import com.renrovik.client.sdk.Chatlet;
import com.renrovik.client.sdk.Context;
import com.renrovik.client.sdk.EventExecutor;
import com.renrovik.client.sdk.Factory;
import com.renrovik.client.sdk.Flowlet;
import com.renrovik.client.sdk.Message;
import com.renrovik.client.sdk.Reply;
import com.renrovik.client.sdk.Room;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.UserData;
import com.renrovik.client.sdk.events.APIConnector;
import com.renrovik.client.sdk.events.ConnectionStatusCallback;
import com.renrovik.client.sdk.events.DataCallback;
import com.renrovik.client.sdk.events.EventStreamConnector;
import com.renrovik.client.sdk.pers.FileLayer;
import com.renrovik.client.sdk.pers.PersistenceLayer;
import com.renrovik.client.sdk.pers.TeamchatRecord;
import com.renrovik.client.utils.UserDetail;
import com.renrovik.server.apis.MessageAPI;
import com.renrovik.server.apis.ServerAPIFactory;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamchatAPIImpl extends TeamchatAPI implements DataCallback{
	private BotData bdata;
	private UserData udata;
	private PersistenceLayer data;
	private Context nullcontext;
	private Factory factory;
	private Object workflow;
	private String endpoint;
	/**
	 * Passed unchanged to each EventStreamConnector built by startReceivingEvents; the default
	 * callback also prints it when stopping begins.
	 */
	private int timeout = 30000; 
	private EventExecutor ex;
	private EventStreamConnector ev;
	private ConnectionStatusCallback callback; 
	/**
	 * One formatter is shared by every instance; SimpleDateFormat is not thread-safe, so the
	 * synchronized log method serializes each format call on it.
	 */
	private static DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss SSS");
	
	/**
	 * Prints the source tag, the current time in the df pattern, then the message to standard
	 * output.
	 */
	public static synchronized final void log(String src, String msg)
	{
		Date d = new Date();
		String prefix = df.format(d);
		System.out.println(src+ " "+ prefix + " :: " +msg);
	}
	
	private static final void log(String msg)
	{
		log("API", msg);
	}
	
    /**
     * Keyword-to-method tables built by getKeywordMethods. Case-insensitive keys are stored
     * lowercased, and a later method with the same keyword replaces the earlier one.
     */
    public static class KeywordHandlers{
		private Map<String, Method> caseSensitiveMethods = new HashMap<String, Method>();
		private Map<String, Method> caseInSensitiveMethods = new HashMap<String, Method>();
		public Map<String, Method> getCaseSensitiveMethods() {
			return caseSensitiveMethods;
		}
		public void setCaseSensitiveMethods(Map<String, Method> caseSensitiveMethods) {
			this.caseSensitiveMethods = caseSensitiveMethods;
		}
		public Map<String, Method> getCaseInSensitiveMethods() {
			return caseInSensitiveMethods;
		}
		public void setCaseInSensitiveMethods(
				Map<String, Method> caseInSensitiveMethods) {
			this.caseInSensitiveMethods = caseInSensitiveMethods;
		}
	}
	/**
	 * One TeamchatRecord serves as both bdata and udata, so bot data and user data read and write
	 * the same record. setStatusCallback(null) installs the logging callback.
	 */
	private TeamchatAPIImpl(String fileName)
	{
		data = new FileLayer(fileName);
		TeamchatRecord rec = new TeamchatRecord(data);
		bdata = rec;
		udata = rec;
		nullcontext = new AlisingContext(new NoContextImpl(this),udata);
		factory = new FactoryImpl();
		setStatusCallback(null);
	}
	public String getEndpoint() {
		return endpoint;
	}
	private TeamchatAPIImpl(PersistenceLayer layer)
	{
		data = layer;
		TeamchatRecord rec = new TeamchatRecord(data);
		bdata = rec;
		udata = rec;
		nullcontext = new AlisingContext(new NoContextImpl(this),udata);			
		factory = new FactoryImpl();
		setStatusCallback(null);
	}
	/**
	 * Leaves data, udata, bdata, nullcontext and factory null; only the default logging callback
	 * is set.
	 */
	protected TeamchatAPIImpl() {
		setStatusCallback(null);		
	}
	public static TeamchatAPI fromFile(String fileName)
	{
		return new TeamchatAPIImpl(fileName);
	}
	public static TeamchatAPI withCustomPersistence(PersistenceLayer data)
	{
		return new TeamchatAPIImpl(data);		
	}
	@Override
	public TeamchatAPI setExecutor(EventExecutor ex) {
		this.ex = ex;
		return this;
	}	
	public TeamchatAPIImpl setEmail(String emailid)
	{
		udata.updateEmail(emailid);
		return this;
	}
	
	public String getEmail() {
		return udata.getEmail();
	}

	public TeamchatAPIImpl setPassword(String password)
	{
		udata.updatePassword(password);
		return this;
	}
	/**
	 * A null argument installs an anonymous callback that only logs each connection stage.
	 */
	public TeamchatAPIImpl setStatusCallback(final ConnectionStatusCallback callback)
	{
		if(callback == null)
			this.callback = new ConnectionStatusCallback()
			{
				@Override
				public void start() {
					log("Started connection");	
				}
				@Override
				public void notifySuccessfulConnection(APIConnector con) {
					log("Connection successful");					
				}
				@Override
				public void notifyRecoverableError(APIConnector con, Exception e) {
					log("Recoverable error:"+e.getMessage());					
				}
				@Override
				public void notifyErrorTerminate(APIConnector con, Exception e) {
					log("Terminating due to:"+e.getMessage());						
				}
				@Override
				public void notifyCleanShutdown(APIConnector con) {
					log("Clean shutdown");					
				}
				@Override
				public void notifyBeginStopping(APIConnector con) {
					log("Stopping, timeout:"+timeout);					
				}
				@Override
				public void notifyBeginStarting(APIConnector con) {
					log("Starting");					
				} 
		};
		else
			this.callback = callback;
		return this;
	}
	
	public TeamchatAPIImpl setTimeout(int timeout)
	{
		this.timeout = timeout;
		return this;
	}
	/**
	 * Any earlier connector is stopped first, so calling this again replaces the stream. The new
	 * connector gets the current udata, callback, endpoint, timeout and executor, so set those
	 * before calling. A failure in start is printed and swallowed, and this is returned either
	 * way.
	 */
	public TeamchatAPIImpl startReceivingEvents(Object workflow)
	{
		stopReceivingEvents();
		this.workflow = workflow;		
		ev = new EventStreamConnector(udata,callback,endpoint,this, timeout, ex);
		try
		{
		ev.start();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return this;
	}
	/**
	 * On the first call ev is null; the resulting exception is caught and ignored. If stop throws,
	 * ev keeps its old reference.
	 */
	public TeamchatAPIImpl stopReceivingEvents()
	{
		try
		{
		ev.stop();
		ev = null;
		}catch(Exception ex)
		{
			
		}
		return this;
	}
	/**
	 * rm must be a RoomImpl, or the cast throws. An id containing "@" is trimmed and passed as the
	 * member argument to createRoom. An id without "@" leaves roomid null, skips the server, and
	 * is returned as is. A room without an id joins its trimmed emails with commas: " a@x " and
	 * "b@y" become "a@x,b@y". With no emails it returns null.
	 */
	private String getRoomId(Room rm)
	{
		RoomImpl room = (RoomImpl)rm;		
		String roomid = null;
		if(room.getId() != null)
		{
			if(room.getId().contains("@"))
				roomid = room.getId().trim();// TODO: can check for proper roomid. For now assume its truth				
		}else if (room.getId() == null)
		{
			if(room.getEmailsToAdd().size() > 0)
			{
				roomid = "";
				for(String email:room.getEmailsToAdd())
				{
					if(roomid.length() > 0)
						roomid = roomid +",";
					roomid = roomid +email.trim();
				}
			}else
				return null;
		}
		try
		{
			if(roomid != null)
			{
				String title = room.getName();
				// A blank or missing name is sent as "no-name".
				if(title == null || title.trim().equals(""))
					title = "no-name";
				String resp = ServerAPIFactory.getFactory(endpoint).createRoomAPI().createRoom(udata.getEmail(), udata.getPassword(), title, roomid);
				log("Create room resp:"+resp);
				JSONObject json_resp = new JSONObject(resp);
				// Only a response with "_id" updates the room. If the call or the parsing fails,
				// the error is printed and the id returned may still be null.
				if(json_resp.has("_id"))
					room.setId(json_resp.getString("_id"));
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rm.getId();
	}
	@Override
	public TeamchatAPIImpl perform(Room rm) {
		RoomImpl room = (RoomImpl)rm;		
		String roomid = getRoomId(rm);
		if( roomid == null)
		{
			log("Room id not available");
			return this;
		}
		room.save(bdata);
		String message = null;
		for(Message msg : room.getMsgs())
		{
			Chatlet c = null;
			Reply reply = null;
			if(msg instanceof Chatlet)
			{
				c = (Chatlet)msg;
			}else if(msg instanceof Reply)
			{
				reply = (Reply) msg;
			}
			message = msg.raw();
			MessageAPI msg_api = ServerAPIFactory.getFactory(endpoint).createMessageAPI();
			try
			{
				String resp = msg_api.sendMessage(udata.getEmail(), udata.getPassword(), roomid, message);
				log("Send message resp:"+resp);
				JSONObject json_resp = new JSONObject(resp);
				String text = null;
				String formid = null;
				String msgid = null;
				// The response's "text" is parsed as JSON for "formid"; plain text or a missing
				// field leaves formid null without logging.
				try{text=json_resp.getString("text");
				formid = new JSONObject(text).getString("formid");}catch(Exception ex){};
				
				try{msgid= json_resp.getString("_id");}catch(Exception ex){ex.printStackTrace();};
				
				// Only Chatlets record their form id, the server's message id as the last message
				// id, and an alias-to-formid entry per alias. onMsg reads these to match replies
				// to OnAlias handlers.
				if(msg instanceof Chatlet)
				{
					c.setFormId(formid);			
					udata.updateLastMsgId(msgid);
					for(String alias : c.getAlias())
					{
						udata.updateAlias(formid, alias);
					}					
				}
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}				
			
		}
		return this;
	}
	@Override
	public Factory objects() {
		return factory;
	}
	@Override
	public Context context() {
		return nullcontext;
	}
	@Override
	public BotData data() {
		return bdata;
	}
	@Override
	public UserData userData() {
		return udata;
	}
	/**
	 * Calls the handler on the workflow with the API as its only argument. Any failure, including
	 * one thrown inside the handler, is printed here, so one failing handler does not stop the
	 * ones after it.
	 */
	private void invokeMethod(Method m, TeamchatAPI api)
	{
		try
		{
			m.invoke(workflow,api);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	/**
	 * roomId and text are read outside any try, so an event missing either throws out of this
	 * method before any handler runs.
	 */
	public void onMsg(JSONObject event)
	{
		String formid = null;
		String roomId = event.getString("roomId");
		String sender = null;
		String text=event.getString("text");
		String latestAction = null;
		String msgid = null;
		String type = null;
		String[] aliases = new String[]{};
		Map<String,Method> aliasmap = new HashMap<String, Method>();
		try
		{			
			sender=event.getString("sender");
			// When senderObj is present, its JSON string replaces the plain sender name.
			if(event.has("senderObj"))
				sender = event.getJSONObject("senderObj").toString();
		}catch(Exception ex) { }
		
		// Fields are read in order and the first failure ends the block. Plain text fails at
		// parsing and leaves all of them null. JSON with formid and type but no latestAction keeps
		// formid, aliases and type but leaves latestAction null.
		try
		{
			msgid = event.getString("_id");
			JSONObject txt_json = new JSONObject(text);
			formid = txt_json.getString("formid");
			if(formid != null)
				aliases= udata.getAlias(formid);
			type = txt_json.getString("type");
			latestAction = txt_json.getString("latestAction");
		}catch(Exception ex) {}
		
		FlowletImpl f = null;		
		// The flowlet is found by form id first, then by room; without a form id no flowlet is
		// attached.
		if(formid != null)
		{
			String flowletId = udata.getFlowletForFormid(formid);
			if(flowletId == null)
				flowletId = udata.getFlowletForRoom(roomId);
			if(flowletId != null)
			{
				f = new FlowletImpl(flowletId, new JSONObject(udata.getFlowletData(flowletId)));
			}
		}
		ContextImpl c = new ContextImpl(sender,roomId,udata.getEmail(), text,null , udata.getAlias(formid),context(),f);
		ContextualTeamchatAPI api = new ContextualTeamchatAPI(c,this);
		KeywordHandlers keyworded_methods = getKeywordMethods(this.workflow);		
		
		// Every OnMsg handler runs for every message, before alias and keyword handlers.
		Set<Method> on_msg_methods = getAllMsgMethods(this.workflow);
		for(Method m: on_msg_methods)
		{
			try
			{
				invokeMethod(m, api);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// Alias handlers are considered only for a reply action or a "locform" type; otherwise
		// aliasmap stays empty and the loop below runs none.
		boolean isReply = (latestAction != null && latestAction.equals("reply")) || (type != null && type.equals("locform"));
		if(isReply)
		{
			aliasmap = getAliasMethods(this.workflow);
		}
		String lastMsgId = udata.getLastMsgId();		
		for(String s: aliases)
		{
			if(aliasmap.containsKey(s))
			{
				// An alias handler runs only when a last sent Chatlet id is stored and differs
				// from this message's id, so the event for that same sent message is skipped. Each
				// alias of the form with a handler runs.
				if(lastMsgId != null)
				{
					if(!lastMsgId.equals(msgid))				
					{
						try
						{
							invokeMethod(aliasmap.get(s), api);
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}
		}
		// An exact match on the full text wins. Otherwise the lowercased text is tried against
		// keys that getKeywordMethods already lowercased, then the first word against keywords
		// with hasParams, so at most one keyword handler runs per message.
		String first = text.trim().split("\\s+")[0];
		// Example: a case-insensitive keyword "Find" with hasParams and the text "find shoes".
		// Neither exact table holds "find shoes", first is "find", and the lowercase table matches
		// it, so with_params runs.
		Method with_params = keyworded_methods.getCaseSensitiveMethods().get(first);
		if(with_params == null || !with_params.getAnnotation(OnKeyword.class).hasParams())
			with_params = keyworded_methods.getCaseInSensitiveMethods().get(first.toLowerCase());
		if(with_params != null && !with_params.getAnnotation(OnKeyword.class).hasParams())
			with_params = null;
		if(keyworded_methods.getCaseSensitiveMethods().containsKey(text))
		{
			try
			{
			invokeMethod(keyworded_methods.getCaseSensitiveMethods().get(text), api);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}else if(keyworded_methods.getCaseInSensitiveMethods().containsKey(text.toLowerCase()))
		{
			try{
			invokeMethod(keyworded_methods.getCaseInSensitiveMethods().get(text.toLowerCase()), api);
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}else if(with_params != null)
		{
			invokeMethod(with_params, api);
		}
	}	
	/**
	 * roomId, sender and replacements.target are read outside the try, so an event without them
	 * throws. A failure inside the try is printed and leaves e_json holding only the fields set
	 * before it.
	 */
	@Override
	public void onEvent(JSONObject event)
	{
		String roomId = event.getString("roomId");
		String sender = event.getString("sender");
		JSONObject e_json = new JSONObject();
		try
		{
			e_json.put("date",event.getLong("date"));
			e_json.put("userId",event.getJSONObject("replacements").getString("target"));
			e_json.put("message",event.getString("text"));
			e_json.put("type",event.getString("type"));
			e_json.put("roomId",roomId);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// The second flag is true when the event's target is this bot's own user id.
		EventImpl e = new EventImpl(e_json.toString(),udata.getUserId().equals(event.getJSONObject("replacements").getString("target")),null);
				
		ContextImpl c = new ContextImpl(sender,roomId,udata.getEmail(),null,e,new String[]{},context(), null);
		ContextualTeamchatAPI event_api = new ContextualTeamchatAPI(c,this);
		// Every OnEvent handler runs for each event, before the member and bot handlers.
		for(Method m : getEventAnnotatedMethods(this.workflow))
			invokeMethod(m, event_api);
		// A join without info and with another user as target adds that one user. A join whose
		// target is the bot adds no member here, and BotAdded fires below.
		if("joined".equals(event.getString("type")) && !event.has("info") && !udata.getUserId().equals(e_json.getString("userId")))
		{
			List<UserDetail> users = new ArrayList<UserDetail>();
			users.add(new UserDetail(e_json.getString("userId")));
			invokeOnMemberAdded(e_json,users,sender,roomId);
		}else if("joined".equals(event.getString("type")) && event.has("info"))
		{
			List<UserDetail> users = new ArrayList<UserDetail>();
			JSONArray users_joined = event.getJSONObject("info").getJSONArray("users");
			for(int i=0;i<users_joined.length();i++)
			{
				if(!udata.getUserId().equals(users_joined.getJSONObject(i).getString("userId")))
				{
					
					users.add(new UserDetail(users_joined.getJSONObject(i).getString("userId")));
				}
				else
				{
					e_json.put("userId",users_joined.getJSONObject(i).getString("userId"));
				}
			}
			invokeOnMemberAdded(e_json,users,sender,roomId);
		}
		// Each of these checks the event type itself, so calling all three for every event runs
		// only the matching ones.
		invokeOnBotAdded(e_json,sender,roomId);
		invokeOnMemberLeft(e_json,sender,roomId);
		invokeOnMemberRemoved(e_json,sender,roomId);		
	}
	/**
	 * Checks no event type; the caller decides that a join happened.
	 */
	public void invokeOnMemberAdded(JSONObject e_json, List<UserDetail> users,String sender, String roomId)
	{
		MemberAdded e = new MemberAdded(e_json,users);
		ContextImpl c = new ContextImpl(sender,roomId,udata.getEmail(),null,e,new String[]{},context(), null);
		ContextualTeamchatAPI api = new ContextualTeamchatAPI(c,this);		
		for(Method m : getOnJoinedAnnotatedMethods(this.workflow))
			invokeMethod(m, api);		
	}
	public void invokeOnBotAdded(JSONObject e_json, String sender, String roomId)
	{
		if("joined".equals(e_json.getString("type")) && udata.getUserId().equals(e_json.getString("userId")))
		{
			List<UserDetail> users = new ArrayList<UserDetail>();
			users.add(new UserDetail(e_json.getString("userId")));
			BotAdded e = new BotAdded(e_json,users);
			ContextImpl c = new ContextImpl(sender,roomId,udata.getEmail(),null,e,new String[]{},context(), null);
			ContextualTeamchatAPI api = new ContextualTeamchatAPI(c,this);		
			for(Method m : getOnBotAddedAnnotatedMethods(this.workflow))
				invokeMethod(m, api);
		}		
	}
	public void invokeOnMemberLeft(JSONObject e_json, String sender, String roomId)
	{
		if("left".equals(e_json.getString("type")))
		{
			List<UserDetail> users = new ArrayList<UserDetail>();
			users.add(new UserDetail(e_json.getString("userId")));
			MemberLeft e = new MemberLeft(e_json,users,roomId);
			ContextImpl c = new ContextImpl(sender,roomId,udata.getEmail(),null,e,new String[]{},context(), null);
			ContextualTeamchatAPI api = new ContextualTeamchatAPI(c,this);		
			for(Method m : getOnLeftAnnotatedMethods(this.workflow))
				invokeMethod(m, api);
		}		
	}
	public void invokeOnMemberRemoved(JSONObject e_json, String sender, String roomId)
	{
		if("kicked".equals(e_json.getString("type")))
		{
			List<UserDetail> users = new ArrayList<UserDetail>();
			users.add(new UserDetail(e_json.getString("userId")));
			MemberRemoved e = new MemberRemoved(e_json,users,roomId);
			ContextImpl c = new ContextImpl(sender,roomId,udata.getEmail(),null,e,new String[]{},context(), null);
			ContextualTeamchatAPI api = new ContextualTeamchatAPI(c,this);		
			for(Method m : getOnKickedAnnotatedMethods(this.workflow))
				invokeMethod(m, api);
		}		
	}
	/**
	 * getMethods returns only public methods, inherited ones included. The scan is repeated on
	 * every message, and the set gives no order between handlers.
	 */
	public Set<Method> getAllMsgMethods(Object target)
	{
		Set<Method> ret = new HashSet<Method>();
		Method[] all_methods = target.getClass().getMethods();
		OnMsg onMsg = null;
		
		for(Method m: all_methods)
		{
			onMsg = m.getAnnotation(OnMsg.class);
			if(onMsg != null)
			{
				ret.add(m);
			}
		}
		return ret;
	}
	/**
	 * Both tables are rebuilt by reflection on each message. Duplicate keywords keep the last
	 * method returned by getMethods.
	 */
	public KeywordHandlers getKeywordMethods(Object target)
	{
		KeywordHandlers ret = new KeywordHandlers();
		Method[] all_methods = target.getClass().getMethods();
		OnKeyword onKeyword;
		for(Method m: all_methods)
		{
			onKeyword = m.getAnnotation(OnKeyword.class);
			if(onKeyword != null && onKeyword.isCaseSensitive())
			{
				ret.getCaseSensitiveMethods().put(onKeyword.value(), m);
			}else if(onKeyword != null && !onKeyword.isCaseSensitive())
			{
				ret.getCaseInSensitiveMethods().put(onKeyword.value().toLowerCase(), m);
			}
		}
		return ret;
	}
	/**
	 * Like the other getters below, it scans public methods for one annotation; a List keeps the
	 * order getMethods returns, which the JVM does not fix.
	 */
	public List<Method> getEventAnnotatedMethods(Object target)
	{
		Method[] all_methods = target.getClass().getMethods();
		OnEvent onEvent = null;
		List<Method> ret = new ArrayList<Method>();
		for(Method m: all_methods)
		{
			onEvent = m.getAnnotation(OnEvent.class);
			if(onEvent != null)
			{
				ret.add(m);
			}
		}
		return ret;
	}
	/**
	 * Collects OnMemberAdded handlers for invokeOnMemberAdded.
	 */
	public List<Method> getOnJoinedAnnotatedMethods(Object target)
	{
		Method[] all_methods = target.getClass().getMethods();
		OnMemberAdded onEvent = null;
		List<Method> ret = new ArrayList<Method>();
		for(Method m: all_methods)
		{
			onEvent = m.getAnnotation(OnMemberAdded.class);
			if(onEvent != null)
			{
				ret.add(m);
			}
		}
		return ret;
	}
	/**
	 * Collects OnBotAdded handlers, used only when the joined user is this bot.
	 */
	public List<Method> getOnBotAddedAnnotatedMethods(Object target)
	{
		Method[] all_methods = target.getClass().getMethods();
		OnBotAdded onEvent = null;
		List<Method> ret = new ArrayList<Method>();
		for(Method m: all_methods)
		{
			onEvent = m.getAnnotation(OnBotAdded.class);
			if(onEvent != null)
			{
				ret.add(m);
			}
		}
		return ret;
	}
	/**
	 * Collects OnMemberLeft handlers, used for "left" events.
	 */
	public List<Method> getOnLeftAnnotatedMethods(Object target)
	{
		Method[] all_methods = target.getClass().getMethods();
		OnMemberLeft onEvent = null;
		List<Method> ret = new ArrayList<Method>();
		for(Method m: all_methods)
		{
			onEvent = m.getAnnotation(OnMemberLeft.class);
			if(onEvent != null)
			{
				ret.add(m);
			}
		}
		return ret;
	}	
	
	/**
	 * Collects OnMemberRemoved handlers, used for "kicked" events.
	 */
	public List<Method> getOnKickedAnnotatedMethods(Object target)
	{
		Method[] all_methods = target.getClass().getMethods();
		OnMemberRemoved onEvent = null;
		List<Method> ret = new ArrayList<Method>();
		for(Method m: all_methods)
		{
			onEvent = m.getAnnotation(OnMemberRemoved.class);
			if(onEvent != null)
			{
				ret.add(m);
			}
		}
		return ret;
	}	
	
	/**
	 * Maps each OnAlias value to its method; a duplicate alias keeps the last method returned.
	 */
	public Map<String, Method> getAliasMethods(Object target)
	{
		Method[] all_methods = target.getClass().getMethods();
		OnAlias onAlias;
		Map<String,Method> ret = new HashMap<String, Method>();
		for(Method m: all_methods)
		{
			onAlias = m.getAnnotation(OnAlias.class);
			if(onAlias != null)
			{
				ret.put(onAlias.value(), m);
			}
		}
		return ret;		
	}
	
	/**
	 * f must be a FlowletImpl. Each pending chatlet is posted through perform first, which sets
	 * its form id. Only after that can the mappings below link both room and form to this flowlet,
	 * which onMsg uses to attach the flowlet to replies.
	 */
	public TeamchatAPI updateFlowlet(Flowlet f)
	{		
		Set<FlowletImpl.ChatletData> chatlets_to_send = ((FlowletImpl)f).chatletsToResend();
		for(FlowletImpl.ChatletData cd : chatlets_to_send)				
		{
			Room r = context().byId(cd.room);				
			perform(r.post(cd.c));
		}
		JSONObject data = ((FlowletImpl)f).data();
		// Flowlet data is stored as compact JSON text, with an indent factor of 0, and onMsg
		// parses it back into a FlowletImpl.
		udata.updateFlowletData(f.id(), data.toString(0));
		Iterator<FlowletImpl.ChatletData> itr = chatlets_to_send.iterator();
		String form = null;
		while(itr.hasNext())
		{
			// A failure while mapping one chatlet is ignored, and the loop continues with the next
			// one.
			try
			{
				FlowletImpl.ChatletData cd = itr.next();
				form = cd.c.getFormId();
				udata.updateFlowletRoomidMapping(cd.room, f.id());
				// A chatlet whose send gave no form id is mapped by room only.
				if(form != null)
					udata.updateFlowletFormidMapping(form, f.id());
			}catch(Exception ex) {}
		}
		return this;
	}
	@Override
	public TeamchatAPI setEndPoint(String ep) {
		this.endpoint = ep;		
		return this;
	}
}
