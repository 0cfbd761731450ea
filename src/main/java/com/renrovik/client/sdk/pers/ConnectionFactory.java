/*
 * Supplies the JDBC connections that the database-backed persistence classes query through.
 */
package com.renrovik.client.sdk.pers;

import java.sql.Connection;

public interface ConnectionFactory {
	public Connection getConnection();
}
