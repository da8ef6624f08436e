package com.google.api.services.drive.model;

import com.google.api.client.util.Key;

/**
 * Stand-in for the Drive v2 model File (obfuscated accessors as the app calls them). Like the real
 * one it is a GenericData (com.google.api.a.e.GenericData): its keyed fields and unknown keys form one map.
 */
public class File extends com.google.api.a.e.GenericData {
	@Key
	private String id;
	@Key
	private String title;
	@Key
	private String mimeType;
	@Key
	private String alternateLink;
	@Key
	private String downloadUrl;
	@Key
	private String webContentLink;
	@Key
	private String webViewLink;

	/** setTitle */
	public File b(String title) {
		this.title = title;
		return this;
	}

	/** setMimeType */
	public File a(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	/** getMimeType */
	public String c() {
		return mimeType;
	}

	/** getAlternateLink */
	public String d() {
		return alternateLink;
	}

	/** getDownloadUrl */
	public String e() {
		return downloadUrl;
	}

	/** getId */
	public String f() {
		return id;
	}

	/** getTitle */
	public String g() {
		return title;
	}

	/** getWebContentLink */
	public String h() {
		return webContentLink;
	}

	/** getWebViewLink */
	public String i() {
		return webViewLink;
	}
}
