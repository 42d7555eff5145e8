/*
 * Shared string constants for building and splitting URLs and form queries: protocol prefixes,
 * host/port, path, query-start and name/value separators, and an HTML marker.
 */
package com.velnedor.network.interfaceDef;

public interface CommonNetworkInterface 
{
	String SERVICE_PORT_SEPERATOR = ":";
	String URL_SECTION_SEPERATOR = "/";
	String PARAMETER_LIST_STARTER = "?";
	String FORM_PARAMETER_SEPERATOR = "&";
	String FORM_VALUE_SEPERATOR = "=";	
	String HTML_TAG_PREFIX = "<HTML>";
	String HTTP_PROTOCOL = "http" + "://";
	String HTTPS_PROTOCOL = "https" + "://";
}
