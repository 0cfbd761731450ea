/*
 * Hands out one cached MySQL connection, reopening it when it is missing, closed or fails a
 * validity check, but at most once per second.
 */
package com.renrovik.client.sdk.pers;

import java.sql.Connection;
import java.sql.DriverManager;

public class SimpleConnectionFactory implements ConnectionFactory {
	private String mysqlip;
	private String mysqldb;
	private String mysqluser;
	private String mysqlpass;

	private Connection con ;
	
	private long prevTrTs = -1;
	
	public SimpleConnectionFactory(String mysqlip, String mysqldb,
			String mysqluser, String mysqlpass) {
		this.mysqlip = mysqlip;
		this.mysqldb = mysqldb;
		this.mysqluser = mysqluser;
		this.mysqlpass = mysqlpass;
	}

	@Override
	public Connection getConnection() {
		try {
			long ct = System.currentTimeMillis();
			/* Only try a new connection if > 1 sec has
			 * passed since the previous connection trial.
			 */
			if(ct - prevTrTs < 1000) return con;
			// Only reached once a second has passed since the last reconnect attempt. For example,
			// after a failed attempt at 5000 ms, calls at 5500 ms return the old value unchecked,
			// and the next try comes at 6000 ms.
			if(con == null  || con.isClosed() || !con.isValid(100) ){
				prevTrTs = ct;
				Class.forName("com.mysql.jdbc.Driver");
				con = DriverManager.getConnection("jdbc:mysql://" + mysqlip
						+ "/" + mysqldb + "?" + "user=" + mysqluser
						+ "&password=" + mysqlpass + "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return con;
	}
}
