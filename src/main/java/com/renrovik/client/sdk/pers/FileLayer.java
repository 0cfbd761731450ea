/*
 * Keeps config and data JSON objects in memory and mirrors them to a text file, with config on the
 * first line and data on the second. The constructor loads that file, or writes two empty objects
 * when it does not exist. Each update replaces one object and rewrites the whole file.
 */
package com.renrovik.client.sdk.pers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

import org.json.JSONObject;

public class FileLayer implements PersistenceLayer {
	private String filename;
	private JSONObject config;
	private JSONObject data;
	
	public FileLayer(String filename){
		this.filename = filename;
		if(!read()){
			create();
			save();
		}
	}
	
	@Override
	public JSONObject config() {
		// Copies through a string round trip, so callers can change the result without touching
		// the stored state.
		return new JSONObject(config.toString());
	}

	@Override
	public JSONObject data() {
		return new JSONObject(data.toString());
	}

	@Override
	public void updateConfig(JSONObject config) {
		this.config = new JSONObject(config.toString());
		save();
	}

	@Override
	public void updateData(JSONObject data) {
		this.data = new JSONObject(data.toString());
		save();
	}
	
	private void save(){
		try{
			File f = new File(filename);
			PrintWriter out = new PrintWriter(filename);
			out.println(config.toString(0));
			out.println(data.toString(0));
			out.close();
			
		} catch (Exception e){
			throw new RuntimeException("Could not save data",e);
		}
	}
	
	private boolean read(){
		try{
			File f = new File(filename);
			if(!f.exists()) return false;
			BufferedReader br = new BufferedReader(new FileReader(filename));
			try{
				// Relies on save writing each object on its own line; invalid JSON on either line
				// makes the constructor throw.
				config = new JSONObject(br.readLine());
				data = new JSONObject(br.readLine());
			}finally{
				br.close();
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException("Could not read config file",e);
		}
	}
		
	private void create() {
		config = new JSONObject();
		data = new JSONObject();
	}

}
