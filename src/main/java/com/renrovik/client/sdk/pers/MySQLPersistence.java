/*
 * Stores one bot's config and data JSON as text in a database row keyed by the bot's email. Every
 * public method first calls ensureBot, which has TableCreator issue the CREATE TABLE IF NOT EXISTS
 * statement. It also inserts a row holding two empty objects when none exists for the email. Only
 * after that do the reads select a column or the updates rewrite one. Database errors in reads and
 * updates are printed and rethrown unchecked.
 */
package com.renrovik.client.sdk.pers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;

public class MySQLPersistence implements PersistenceLayer {
	
		private static final String TABLE_NAME = "botdata";
		private static final String SEL_CONFIG = "SELECT config FROM "+TABLE_NAME+" WHERE email=?";
		private static final String SEL_DATA = "SELECT data FROM "+TABLE_NAME+" WHERE email=?";
		private static final String CREATE_STMT = "INSERT INTO "+TABLE_NAME+" (email, config, data) VALUES (?,?,?)";
		private static final String UPDATE_CONFIG = "UPDATE "+TABLE_NAME+" SET config=? WHERE email=?";
		private static final String UPDATE_DATA = "UPDATE "+TABLE_NAME+" SET data=? WHERE email=?";
		/**
		 * Email is the primary key, so each bot has at most one row; MEDIUMTEXT columns hold the
		 * serialized JSON.
		 */
		private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (email VARCHAR(255) NOT NULL, config MEDIUMTEXT,data MEDIUMTEXT, PRIMARY KEY (`email`));";
		
		private ConnectionFactory confact;
		private boolean userCreated = false;
		private String botEmail;
		private TableCreator tables;
		
		public MySQLPersistence(ConnectionFactory con, String botEmail){
			this.botEmail = botEmail;
			this.confact = con;
			tables = new TableCreator(con, TABLE_CREATE);
		}
		
		/**
		 * Looks the row up by email and inserts it with empty objects if it is missing, so the
		 * later UPDATE statements have a row to change; an SQLException here is only printed, and
		 * the calling method goes on.
		 */
		private void ensureBot(){
			if(userCreated) return;
			try{
				tables.ensureTable();
				PreparedStatement pstmt = confact.getConnection().prepareStatement(SEL_CONFIG);
					pstmt.setString(1, botEmail);
				ResultSet rs = pstmt.executeQuery();
				if(!rs.next()){
					/* record not present, create it
					 */
					pstmt.close();
					pstmt = confact.getConnection().prepareStatement(CREATE_STMT);
						pstmt.setString(1, botEmail);
						pstmt.setString(2, "{}");
						pstmt.setString(3, "{}");
					pstmt.executeUpdate();
				}
				pstmt.close();
			}catch(SQLException e){
				e.printStackTrace();
			}
			
		}
		
		@Override
		public JSONObject config() {
			ensureBot();
			try(PreparedStatement pstmt = confact.getConnection().prepareStatement(SEL_CONFIG)){
					pstmt.setString(1, botEmail);
					// With no matching row, an empty object is returned instead of failing.
					ResultSet rs = pstmt.executeQuery();
					/* just simply require it to be there. */
					if(rs.next()){
						return new JSONObject(rs.getString(1));
					}
					else return new JSONObject();
			}catch(SQLException e){
				e.printStackTrace();
				throw new RuntimeException("Could not read config", e);
			}
		}

		@Override
		public JSONObject data() {
			ensureBot();
			try(PreparedStatement pstmt = confact.getConnection().prepareStatement(SEL_DATA)){
				pstmt.setString(1, botEmail);
				ResultSet rs = pstmt.executeQuery();
				if(rs.next()){
					return new JSONObject(rs.getString(1));
				}else{
					return new JSONObject();
				}
			}catch(SQLException e){
				e.printStackTrace();
				throw new RuntimeException("Could not read data", e);
			}
		}
	
		@Override
		public void updateConfig(JSONObject config) {
			ensureBot();
			try(PreparedStatement pstmt = confact.getConnection().prepareStatement(UPDATE_CONFIG)){
				// The whole object is stored as its string form, replacing the previous column
				// value; an UPDATE that matches no row changes nothing.
				pstmt.setString(1, config.toString());
				pstmt.setString(2, botEmail);
				pstmt.executeUpdate();
			} catch (SQLException e){
				e.printStackTrace();
				throw new RuntimeException("Could not save config", e);
			}
		}
	
		@Override
		public void updateData(JSONObject data) {
			ensureBot();
			try(PreparedStatement pstmt = confact.getConnection().prepareStatement(UPDATE_DATA)){
				pstmt.setString(1, data.toString());
				pstmt.setString(2, botEmail);
				pstmt.executeUpdate();
			} catch (SQLException e){
				e.printStackTrace();
				throw new RuntimeException("Could not save data", e);
		}
	}
	
}
