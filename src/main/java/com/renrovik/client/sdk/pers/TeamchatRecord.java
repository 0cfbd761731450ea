/*
 * Keeps two JSON documents from the persistence layer apart. The config document holds login
 * details, the message cursor, form aliases and flowlet mappings; the data document holds
 * free-form fields of key/value pairs, counters and tables. Getters fetch config() or data() and
 * walk nested objects, answering null or an empty array when a level is missing. Each writer holds
 * the object lock while it fetches the whole document, changes it in place and hands it back
 * through updateConfig or updateData. Getters take no lock, so a read can fall between another
 * thread's fetch and save.
 */
package com.renrovik.client.sdk.pers;

import com.renrovik.client.sdk.BotData;
import com.renrovik.client.sdk.UserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes bot and user state on top of a PersistenceLayer. Each change is a
 * read-modify-write of the whole config or data object, made by one thread at a time.
 */
public class TeamchatRecord implements BotData, UserData {

		/**
		 * Store behind both documents, set once by the constructor. Methods that declare a local
		 * or parameter named data must reach this field as this.data.
		 */
		private PersistenceLayer data;
		
		/**
		 * Key names in the config document: KEY_ALIASES maps form ids to arrays of alias strings,
		 * the three flowlet keys hold nested objects, and the rest hold plain strings.
		 */
		public static final String KEY_EMAIL = "email";
		public static final String KEY_PASSWORD = "password";
		public static final String KEY_TOKEN = "token";
		public static final String KEY_LAST_MSG_TIMESTAMP = "lastMsgTimestamp";
		public static final String KEY_USERID = "userId";
		public static final String KEY_LAST_FORM_ID = "lastformid";
		public static final String KEY_LAST_MSG_ID = "lastmsgid";
		public static final String KEY_ALIASES = "aliases";
		public static final String KEY_FLOWLETS = "flowlets";
		public static final String KEY_FLOWLET_FORM_MAP = "flowletFormMap";
		public static final String KEY_FLOWLET_ROOM_MAP = "flowletRoomMap";
		
		public TeamchatRecord(PersistenceLayer pl){
			this.data = pl;
		}
		
		/**
		 * An absent key gives null, which every public getter built on this passes straight on.
		 */
		private String getConfigParam(String param){
			// Each config() call yields a fresh copy, so both calls reread the store.
			if(!data.config().has(param)) return null;
			return data.config().getString(param);
		}
		
		/**
		 * Returns null when aliases, the form id or its aliases are absent; getAlias turns that into an
		 * empty array.
		 */
		private JSONArray getConfigAlias(String formid){
			if(!data.config().has(KEY_ALIASES)) return null;
			JSONObject aliasMap = data.config().getJSONObject(KEY_ALIASES);
			if(aliasMap == null || formid == null) return null;
			if(aliasMap.has(formid)){
				return aliasMap.getJSONArray(formid);
			}else return null;
		}
		
		@Override
		public String getEmail() {
			return getConfigParam(KEY_EMAIL);
		}

		@Override
		public String getPassword() {
			return getConfigParam(KEY_PASSWORD);
		}
		
		@Override
		public String getToken(){
			return getConfigParam(KEY_TOKEN);
		}

		@Override
		public String[] getAlias(String formid){
			JSONArray aliases = getConfigAlias(formid);
			if(aliases == null){
				return new String[0]; 
			}
			String[] ret = new String[aliases.length()];
			for(int i=0;i<ret.length;i++){
				ret[i] = aliases.getString(i);
			}
			return ret;
		}

		@Override
		public String getLastMsgId() {
			return getConfigParam(KEY_LAST_MSG_ID);
		}
		
		@Override
		public String getLastMsgTimestamp() {
			return getConfigParam(KEY_LAST_MSG_TIMESTAMP);
		}

		@Override
		public String getUserId() {
			return getConfigParam(KEY_USERID);
		}

		@Override
		public synchronized void updateEmail(String email) {
			JSONObject o = data.config();
			o.put(KEY_EMAIL, email);
			data.updateConfig(o);
		}

		@Override
		public synchronized void updatePassword(String pass) {
			JSONObject o = data.config();
			o.put(KEY_PASSWORD, pass);
			data.updateConfig(o);
		}

		@Override
		public synchronized void updateUserId(String userId) {
			JSONObject o = data.config();
			o.put(KEY_USERID, userId);
			data.updateConfig(o);
		}
		
		@Override 
		public synchronized void updateToken(String t){
			JSONObject o = data.config();
			o.put(KEY_TOKEN, t);
			data.updateConfig(o);
		}
		
		/**
		 * Creates the alias map and the form's array on first use, then appends alias unless the
		 * same text is already there. A duplicate returns before updateConfig, so nothing is
		 * saved, even when the map or array was only just created.
		 */
		@Override
		public synchronized void updateAlias(String formid, String alias){
			// Changes to aliasMap and aliases land inside o, since org.json hands back the nested
			// objects themselves.
			JSONObject o = data.config();
			JSONObject aliasMap = new JSONObject();
			if(o.has(KEY_ALIASES)){
				aliasMap = o.getJSONObject(KEY_ALIASES);
			}else{
				o.put(KEY_ALIASES, aliasMap);
			}
			if(!aliasMap.has(formid)) aliasMap.put(formid, new JSONArray());
			JSONArray aliases = aliasMap.getJSONArray(formid);
			/* check if the alias is already present for this form id. if found return */
			for(int i=0;i<aliases.length();i++){
				if(aliases.getString(i).equals(alias)){
					return;
				}
			}
			aliases.put(alias);
			data.updateConfig(o);
		}
		
		@Override
		public synchronized void updateLastMsgId(String id){
			JSONObject o = data.config();
			o.put(KEY_LAST_MSG_ID, id);
			data.updateConfig(o);
		}
		
		/**
		 * Keeps the cursor from moving backwards. With a stored "1000", "1500" is saved, while
		 * "900" or "abc" leave it unchanged. When the stored value is missing or not a number, the
		 * new text is saved as given without any check.
		 */
		@Override 
		public synchronized void updateLastMsgTimestamp(String ts){
			JSONObject o = data.config();
			try{
				// getString throws when the key is absent, so the first timestamp ever stored goes
				// through the outer catch.
				long prev = Long.parseLong(o.getString(KEY_LAST_MSG_TIMESTAMP));
				try{
					long newTs = Long.parseLong(ts);
					// Equal values are not saved, so repeating the last timestamp writes nothing.
					if(newTs>prev){
						o.put(KEY_LAST_MSG_TIMESTAMP, ts);
						data.updateConfig(o);
					}
				}catch(Exception e){
					/* New ts is not valid */
				}
			}catch(Exception e){
				/* Old ts itself is not valid */
				o.put(KEY_LAST_MSG_TIMESTAMP, ts);
				data.updateConfig(o);
			}
		}

		@Override
		public JSONObject data() {
			return data.data();
		}
		
		@Override
		public synchronized void addToField(String field, String key, int val){
			// This local hides the field of the same name, which is why the save below goes
			// through this.data.
			JSONObject data = data();
			JSONObject counters = new JSONObject();
			if(!data.has(field)){
				data.put(field, counters);
			}else{
				counters = data.getJSONObject(field);
			}
			if(!counters.has(key)){
				counters.put(key, 0);
			}
			if(!(counters.get(key) instanceof Integer)){
				counters.put(key, 0);
			}
			int nv = counters.getInt(key) + val; 
			counters.put(key, nv);
			this.data.updateData(data);
		}
		
		@Override
		public synchronized void addRow(String field, String[] cols){
			JSONObject data = data();
			JSONObject counters = new JSONObject();
			if(!data.has(field)){
				data.put(field, counters);
			}else{
				counters = data.getJSONObject(field);
			}
			/* A 'table' key must be present */
			if(!counters.has("table")){
				counters.put("table", new JSONArray());
			}
			JSONArray row = new JSONArray();
			for(String col : cols){
				row.put(col);
			}
			counters.getJSONArray("table").put(row);
			this.data.updateData(data);
		}
		
		@Override
		public synchronized void remove(String key){
			JSONObject data = data();
			if(data.has(key)){
				data.remove(key);
			}
			this.data.updateData(data);
		}

		@Override
		public String[] formidsByAlias(String alias) {
			JSONObject config = data.config();
			if(!config.has(KEY_ALIASES)) return new String[0];
			config = config.getJSONObject(KEY_ALIASES);
			/* Now, scan the entire aliases table and see what all contain this
			 * alias.
			 */
			ArrayList<String> formids = new ArrayList<String>();
			for(String formid : config.keySet()){
				JSONArray aliases = config.getJSONArray(formid);
				for(int i=0;i<aliases.length();i++){
					if(aliases.getString(i).equals(alias)){
						formids.add(formid);
						// Stops at the first match so one key is listed only once.
						break;
					}	/* IF.		*/
				}		/* FOR.		*/
			}			/* FOR.		*/
			return formids.toArray(new String[]{});
		}

		@Override
		public synchronized void addField(String field, String key, String val) {
			if(key == null) return;
			JSONObject data = data();
			if(!data.has(field)){
				data.put(field, new JSONObject());
			}
			data.getJSONObject(field).put(key,val);
			this.data.updateData(data);
		}

		@Override
		public String getField(String field, String key) {
			if(key == null || field == null) return null;
			JSONObject data = data();
			if(!data.has(field)) return null;
			if(!data.getJSONObject(field).has(key)) return null;
			// Any stored value comes back as text, so a counter of 5 reads "5".
			return data.getJSONObject(field).get(key).toString();
		}
		
		@Override
		public String getFlowletData(String flowlet){
			JSONObject config = data.config();
			if(!config.has(KEY_FLOWLETS)) return null;

			if(!config.getJSONObject(KEY_FLOWLETS).has(flowlet)) return null;
			
			return config.getJSONObject(KEY_FLOWLETS).getString(flowlet);
		}
		
		@Override
		public synchronized void updateFlowletData(String flowlet, String data){
			JSONObject config = this.data.config();
			if(!config.has(KEY_FLOWLETS)){
				config.put(KEY_FLOWLETS, new JSONObject());
			}
			config.getJSONObject(KEY_FLOWLETS).put(flowlet, data);
			this.data.updateConfig(config);
		}
		
		@Override
		public String getFlowletForFormid(String formid){
			JSONObject config = data.config();
			if(!config.has(KEY_FLOWLET_FORM_MAP) || !config.getJSONObject(KEY_FLOWLET_FORM_MAP).has(formid)) return null;
			return config.getJSONObject(KEY_FLOWLET_FORM_MAP).getString(formid);
		}
		
		@Override
		public synchronized void updateFlowletFormidMapping(String formid, String flowlet){
			JSONObject config = data.config();
			if(!config.has(KEY_FLOWLET_FORM_MAP)){
				config.put(KEY_FLOWLET_FORM_MAP, new JSONObject());
			}
			config.getJSONObject(KEY_FLOWLET_FORM_MAP).put(formid, flowlet);
			data.updateConfig(config);
		}
		
		@Override
		public String getFlowletForRoom(String roomid){
			JSONObject config = data.config();
			if(!config.has(KEY_FLOWLET_ROOM_MAP) || !config.getJSONObject(KEY_FLOWLET_ROOM_MAP).has(roomid)) return null;
			return config.getJSONObject(KEY_FLOWLET_ROOM_MAP).getString(roomid);
		}
		
		@Override
		public synchronized void updateFlowletRoomidMapping(String roomid, String flowlet){
			JSONObject config = data.config();
			if(!config.has(KEY_FLOWLET_ROOM_MAP)){
				config.put(KEY_FLOWLET_ROOM_MAP, new JSONObject());
			}
			config.getJSONObject(KEY_FLOWLET_ROOM_MAP).put(roomid, flowlet);
			data.updateConfig(config);
		}

		/**
		 * Calling remove() from inside this method works because Java monitors are reentrant for
		 * the thread that already holds them.
		 */
		@Override
		public synchronized void removeField(String field, String key) {
			if(key == null || field == null) return;
			// Blank names after trimming are ignored, as are missing fields or keys.
			if("".equals(field.trim()) || "".equals(key.trim())) return;
			JSONObject data = data();
			if(!data.has(field)) return ;
			if(!data.getJSONObject(field).has(key)) return ;
			data.getJSONObject(field).remove(key);
			// A field left empty is dropped as a whole; remove() saves, so returning avoids a
			// second save.
			if(data.getJSONObject(field).length()==0) {
				remove(field);
				return;
			}
			this.data.updateData(data);
			
		}
	    
	 
	}
