package com.renrovik.client.utils;

import com.renrovik.client.sdk.EventExecutor;
import com.renrovik.client.sdk.TeamchatAPI;
import com.renrovik.client.sdk.impl.SimpleEventsExecutor;
import com.renrovik.client.sdk.pers.MySQLPersistence;
import com.renrovik.client.sdk.pers.SimpleConnectionFactory;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class TeamchatContextListener implements ServletContextListener {
	private static TeamchatAPI api;
	private static EventExecutor ex;
	
	private String getParam(String param, ServletContext context, String defaultVal) {
		String val = defaultVal;
		
		try {
			val = context.getInitParameter(param).trim();
		} catch(Exception ex) {
		}
		
		return val;
	}
	
	/**
	 * The below are some of the properties that you would need to set in your server. 
	 * You can set these properties as init params in the web.xml, an example of which is shown below.
	 * <code>
	 * <context-param>
	 *   <param-name>db-name</param-name>
	 *   <param-value>tc</param-value>
	 * </context-param>
	 * <context-param>
	 *   <param-name>db-host</param-name>
	 *   <param-value>localhost</param-value> 
	 * </context-param>
	 * <context-param>
	 *   <param-name>db-user</param-name>
	 *   <param-value>tcuser</param-value> <!-- Replace tcuser with your mysql user -->
	 * </context-param>
	 * <context-param>
	 *   <param-name>db-password</param-name>
	 *   <param-value>tcpass</param-value> <!-- Replace tcpass with your mysql password -->
	 * </context-param>
	 * <context-param>
	 *   <param-name>bot-email</param-name>
	 *   <param-value>bot@chatservice.example</param-value> <!-- Replace bot@chatservice.example with your bot's email address -->
	 * </context-param>
	 * <context-param>
	 *   <param-name>bot-password</param-name>
	 *   <param-value>123456</param-value> <!-- Replace 123456 with your bot's password -->
	 * </context-param>
	 * <context-param>
	 * 	 <param-name>bot-class</param-name>
	 * 	 <param-value>java.class.Object</param-value> <!-- Replace java.class.Object by the fully qualified name of the bot -->
	 * </context-param>
	 * <context-param>
	 *   <param-name>threading</param-name> <!-- "MULTI" | "QUEUE" | "SINGLE" -->
	 *   <param-value>SINGLE</param-value> <!-- Choose between SINGLE, MULTI or QUEUE executors for you bot. If not size, SINGLE is the default. -->
	 * </context-param>
	 * </code>
	 * 
	 */
	@Override
	public void contextDestroyed(ServletContextEvent ev) {
		if(api != null) {
			try {
				api.stopReceivingEvents();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		api = null;
		if(ex != null) {
			try {
				ex.shutdown();
				ex = null;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent ev) {
		// Shutdown existing instances
		if(api != null) {
			contextDestroyed(null);
		}
		
		ServletContext context = ev.getServletContext();
		
		String name = getParam("db-name", context, "tc");
		String host = getParam("db-host", context, "localhost");
		String user = getParam("db-user", context, "tcuser");
		String pass = getParam("db-password", context, "tcpass");
		String email = getParam("bot-email", context, "bot@chatservice.example");
		String password = getParam("bot-password", context, "123456");
		String botClassParam = getParam("bot-class", context, "java.class.Object");
		String threading = getParam("threading", context, "SINGLE");
		
		Object o = null;
		try {
			o = Class.forName(botClassParam).newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		if(threading != null && !threading.equals("SINGLE")) {
			if(threading.equals("QUEUE")) {
				ex = new FormIDQueue();
			} else {
				ex = new MultiThreadExecutor();
			}
		} else {
			ex = new SimpleEventsExecutor();
		}
		SimpleConnectionFactory cf = new SimpleConnectionFactory(host, name, user, pass);
		api = TeamchatAPI.withCustomPersistence(new MySQLPersistence(cf, email)).
				setExecutor(ex).
				setEmail(email).setPassword(password);
		
		api.startReceivingEvents(o);
		
		context.setAttribute("teamchatapi", api);
		
	}

}
