/*
 * Looks up the TeamchatAPI stored under the teamchatapi attribute of the servlet's context, or
 * null when that attribute was never set.
 */
package com.renrovik.client.utils;

import com.renrovik.client.sdk.TeamchatAPI;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/*API to get teamchatAPIInstance in Web Application.*/
public class WebAppTeamChatAPI{
	
	 public static TeamchatAPI getTeamchatAPIInstance(ServletConfig config){
		 
		 ServletContext context = config.getServletContext();
		 return (TeamchatAPI) context.getAttribute("teamchatapi");
	 }
}
