/*
 * Builds and parses URL query strings. buildQuery appends each pair as "&name=value" encoded in
 * UTF-8 and turns the first '&' into '?'. parseQuery strips control characters, then splits on '&'
 * and '='.
 */
package org.evvotor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class UrlParams {
	
	public static String buildQuery(String baseUrl, List<NameValuePair> params) {
		StringBuffer query = new StringBuffer(baseUrl);
		
		for (NameValuePair pair : params) {
			try {
				query.append("&" + URLEncoder.encode(pair.getName(), "utf-8") + "=" + URLEncoder.encode(pair.getValue(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				continue;
			}
		}
		
		return query.toString().replaceFirst("&","?");
	}
	
	public static Map<String,String> parseQuery(String query) {
		query = query.replaceAll("\\p{Cntrl}", "");
		Map<String,String> ret = new HashMap<String,String>();
		
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=");
			// A piece without '=' maps to an empty string, and a repeated key keeps its last
			// value.
			ret.put(URLDecoder.decode(kv[0]), kv.length == 1 ? "" : URLDecoder.decode(kv[1]));
		}
		
		return ret;
	}

}
