/*
 * Holds a single static Log4j logger named "TeamChat", created when the class loads and returned
 * by getLogger.
 */
package com.renrovik.client.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The SDK's one Log4j logger.
 */
public class TeamChatLogManager {

	private static final Logger logger = LogManager.getLogger("TeamChat");

	public static Logger getLogger() {
		return logger;
	}
}
