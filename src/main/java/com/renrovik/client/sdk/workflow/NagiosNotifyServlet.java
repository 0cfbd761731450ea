package com.renrovik.client.sdk.workflow;

import com.renrovik.client.utils.WebAppTeamChatAPI;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The notify URL that NagiosBot's setup hands out: each GET posts one alert into the key's room.
 */
public class NagiosNotifyServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		new NagiosBot().postNotification(WebAppTeamChatAPI.getTeamchatAPIInstance(getServletConfig()),
				req.getParameter("alertType"), req.getParameter("hostName"), req.getParameter("hostAddr"),
				req.getParameter("service"), req.getParameter("status"), req.getParameter("info"),
				req.getParameter("key"));
		resp.getWriter().println("OK");
	}
}
