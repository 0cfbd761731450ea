/*
 * Base for the gateway clients: it builds a URI from the configured protocol, host and gateway
 * base path, wraps caller data into a UTF-8 form POST carrying an Authorization header and a
 * version field, runs it on a client from the factory, and reads the reply body as text or JSON.
 * Subclasses chain getURI, createPostRequest, getResponse and extractBodyAsString in that order.
 */
package com.renrovik.server.apis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GatewayAPI {

	private Constants constants;
	private HttpClientFactory httpfactory;
	public GatewayAPI(Constants constants, HttpClientFactory factory){
		this.constants = constants;
		this.httpfactory = factory;
	}
	
	public Constants getConfig(){
		return this.constants;
	}
	
	public String getGatewayAuthHeaderName(){
		return "Authorization";
	}
	
	/**
	 * Joins the credentials after the word Simple, so user and pw give the value Simple user:pw.
	 */
	public String createGatewayAuthHeader(String email, String pass){
		return "Simple " + email + ":" + pass;
	}
	
	/**
	 * The given path is appended directly to the configured base path, so any separating slash
	 * must come from one of them; a malformed URI is printed and null is returned instead of
	 * thrown.
	 */
	public URI getURI(String path){
		URIBuilder uribuilder = new URIBuilder()
	            .setScheme(getConfig().getProtocol())
	            .setHost(getConfig().getHost())
	            .setPath(getConfig().getBasePathGateway() + path);
	    URI uri = null;
	    try {
	        uri = uribuilder.build();
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
	    }
	    	return uri;
	}
	
	public HttpPost createPostRequest(URI uri, Map<String, String> data, String email, String pass) throws Exception{
		HttpPost request = new HttpPost(uri);
		request.addHeader(new BasicHeader(getGatewayAuthHeaderName(), createGatewayAuthHeader(email, pass)));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    
	    // The version pair goes first, with its name and value both read from the config, ahead of
	    // the caller's entries.
	    params.add(new BasicNameValuePair(getConfig().getVersion(), getConfig().getCurrentVersion()));
	    
	    for(String key : data.keySet()){
	    	params.add(new BasicNameValuePair(key, data.get(key)));
	    }
	    
	    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	    
	    return request;
		
	}
	
	public HttpResponse getResponse(HttpUriRequest request) throws Exception{
		// A client is requested from the factory on every call, and both protocol and I/O failures
		// are rethrown as a plain Exception naming the request.
		HttpClient httpclient = this.httpfactory.createClient();
	    try {
	        return httpclient.execute(request);
	    } catch (ClientProtocolException e1) {
	        throw new Exception("Unable to execute:" + request.toString(), e1);
	    } catch (IOException e1) {
	        throw new Exception("Unable to execute:" + request.toString(), e1);
	    }
	}
	
	protected static String extractBodyAsString(final HttpResponse response) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line = "";
            // Each line is re-terminated with a newline, so a body of ok comes back as ok plus a
            // newline, and an empty body as an empty string.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (IllegalStateException e) {
            throw new Exception("Unable to parse response", e);
        } catch (IOException e) {
            throw new Exception("Unable to parse response", e);
        }
    }
	
	protected static JSONObject extractBodyAsJSON(final HttpResponse response) throws Exception {
		return new JSONObject(extractBodyAsString(response));
	}
	
}
