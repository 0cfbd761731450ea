/*
 * Public static string constants: versioned Xslt names for several form kinds, plus a reserved
 * help alias.
 */
package com.renrovik.server.apis;

/**
 * The Class GlobalConstants which are used in TC
 */
public class GlobalConstants {


	public static final String surveyXsltVersion = "survey-2.7.2";
	public static final String primaryXsltVersion = "primary-2.7.2";
	public static final String locXsltVersion = "locform-2.7.2";

	/**
	 * Same base name as primaryXsltVersion, but without the version suffix.
	 */
	public static final String primaryXslt = "primary";

	public static final String richMediaXsltVersion = "rmform-2.7.2";

	public static final String reservedAliasforHelp = "teamchat-help-alias";	
}
