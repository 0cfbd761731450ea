/*
 * Checks that bot settings and BotData survive a reload through two stores: a local file through
 * TeamchatAPI.fromFile, and MySQL through MySQLPersistence. Each test writes through one
 * TeamchatAPI, builds a fresh one over the same store and reads the values back. The last test
 * also checks three things: statements are closed after writes, a failing read surfaces as a
 * RuntimeException without losing the stored row, and a write over a closed connection throws.
 */
package com.renrovik.client.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.mysql.cj.jdbc.JdbcConnection;
import com.renrovik.client.sdk.impl.SimpleEventsExecutor;
import com.renrovik.client.sdk.pers.ConnectionFactory;
import com.renrovik.client.sdk.pers.MySQLPersistence;
import com.renrovik.client.sdk.pers.SimpleConnectionFactory;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class PersistenceTest {

	@Test
	public void settingsAndBotDataAreReadBackFromTheFile() throws Exception {
		File f = File.createTempFile("bot", ".data");
		// Only the unique path is kept. The file is removed so that fromFile starts with no file
		// at that path.
		f.delete();
		TeamchatAPI.fromFile(f.getPath()).setEndPoint("localhost").setEmail("file.bot@mail.example").setPassword("pw").setTimeout(3000)
				.setExecutor(new SimpleEventsExecutor());
		BotData data = TeamchatAPI.fromFile(f.getPath()).data();
		data.addField("sales", "north", "5");
		// Two increments on the same field add up: 3 + 4 gives the "7" asserted below.
		data.addToField("sales", "total", 3);
		data.addToField("sales", "total", 4);
		data.addRow("sales", new String[]{"ann", "5"});
		data.addField("old", "x", "1");
		// Removing the whole "old" table, and then the only field of "tmp", leaves "sales" as the
		// single key, as the keySet check shows.
		data.remove("old");
		data.addField("tmp", "only", "1");
		data.removeField("tmp", "only");
		// However many writes are made, the file holds two lines afterwards.
		assertEquals(2, Files.readAllLines(f.toPath()).size());

		TeamchatAPI again = TeamchatAPI.fromFile(f.getPath());
		assertEquals("file.bot@mail.example", again.getEmail());
		assertEquals("pw", again.userData().getPassword());
		assertEquals("5", again.data().getField("sales", "north"));
		assertEquals("7", again.data().getField("sales", "total"));
		// addRow stores rows as arrays inside a "table" array under the table's name.
		assertEquals("[[\"ann\",\"5\"]]", again.data().data().getJSONObject("sales").getJSONArray("table").toString());
		assertEquals("[sales]", again.data().data().keySet().toString());
	}

	@Test
	public void mysqlKeepsOneRowPerBot() throws Exception {
		SimpleConnectionFactory db = new SimpleConnectionFactory("localhost", "tc", "tcuser", "tcpass");
		// The nanoTime suffix gives a new email on each run, so rows left by earlier runs do not
		// affect the counts.
		String email = "sql" + System.nanoTime() + "@mail.example";
		TeamchatAPI.withCustomPersistence(new MySQLPersistence(db, email)).setEmail(email).data().addField("t", "k", "v");
		TeamchatAPI again = TeamchatAPI.withCustomPersistence(new MySQLPersistence(new SimpleConnectionFactory("localhost", "tc", "tcuser", "tcpass"), email));
		assertEquals(email, again.getEmail());
		assertEquals("v", again.data().getField("t", "k"));
		// An email with no row gives a null email, not an exception.
		assertNull(TeamchatAPI.withCustomPersistence(new MySQLPersistence(db, "other" + email)).getEmail());
		PreparedStatement count = db.getConnection().prepareStatement("SELECT COUNT(*) FROM botdata WHERE email=?");
		count.setString(1, email);
		ResultSet rs = count.executeQuery();
		rs.next();
		// setEmail and addField both write, yet the bot keeps a single row.
		assertEquals(1, rs.getInt(1));
	}

	@Test
	public void mysqlClosesItsStatementsAndKeepsTheRowWhenAReadFails() throws Exception {
		SimpleConnectionFactory db = new SimpleConnectionFactory("localhost", "tc", "tcuser", "tcpass");
		String email = "keep" + System.nanoTime() + "@mail.example";
		TeamchatAPI api = TeamchatAPI.withCustomPersistence(new MySQLPersistence(db, email)).setEmail(email).setPassword("pw");
		api.data().addField("t", "k", "v");
		// Connector/J counts open statements on the connection. A count of 0 means that the writes
		// above closed every statement they opened.
		assertEquals(0, db.getConnection().unwrap(JdbcConnection.class).getActiveStatementCount());

		Connection real = db.getConnection();
		// The proxy passes every Connection call to the real connection, except for preparing SQL
		// that starts with "SELECT config", which fails with a SQLException.
		ConnectionFactory readFails = () -> (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class},
				(proxy, method, args) -> {
					if (method.getName().equals("prepareStatement") && args[0].toString().startsWith("SELECT config")) {
						throw new SQLException("read failed");
					}
					return method.invoke(real, args);
				});
		// The injected read failure surfaces as a RuntimeException somewhere in this chain.
		assertThrows(RuntimeException.class, () -> TeamchatAPI.withCustomPersistence(new MySQLPersistence(readFails, email)).userData().updateToken("t"));
		// The password "pw" is still stored, so the failed read did not overwrite the bot's row.
		assertEquals("pw", TeamchatAPI.withCustomPersistence(new MySQLPersistence(db, email)).userData().getPassword());
		Connection closed = new SimpleConnectionFactory("localhost", "tc", "tcuser", "tcpass").getConnection();
		closed.close();
		// A write over a closed connection is reported as a RuntimeException.
		assertThrows(RuntimeException.class, () -> new MySQLPersistence(() -> closed, email).updateData(new org.json.JSONObject()));
	}
}
