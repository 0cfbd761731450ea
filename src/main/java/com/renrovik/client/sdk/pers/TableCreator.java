/*
 * Runs a given CREATE statement through the connection factory the first time ensureTable is
 * called on an instance.
 */
package com.renrovik.client.sdk.pers;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class TableCreator {
		private ConnectionFactory confact;
		private String TABLE_CREATE;
		private boolean tableCreated = false; 
		
		public TableCreator(ConnectionFactory confact, String createStatement){
			this.confact = confact;
			this.TABLE_CREATE = createStatement;
		}
		
		public void ensureTable(){
			try{
				if(!tableCreated){
					// Set before executing, so the statement runs at most once even if it throws.
					tableCreated = true;
					PreparedStatement pstmt = confact.getConnection().prepareStatement(TABLE_CREATE);
					pstmt.executeUpdate();
					pstmt.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		}

	}
