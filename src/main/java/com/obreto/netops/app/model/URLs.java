/*
 * Holds fixed login-validation endpoint strings, each built by joining a scheme constant, HOST, a
 * slash and a path; the two constants differ only in scheme.
 */
package com.obreto.netops.app.model;

import java.io.Serializable;

public class URLs  implements Serializable {
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	public static final String HOST = "www.company.example";
	private final static String URL_SPLITTER = "/";

	public final static String LOGIN_VALIDATE_HTTP= HTTP + HOST + URL_SPLITTER + "action/api/login_validate";
	public final static String LOGIN_VALIDATE_HTTPS= HTTPS + HOST  + URL_SPLITTER + "action/api/login_validate";

	private static final long serialVersionUID = 1L;
}
