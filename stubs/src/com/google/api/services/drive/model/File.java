package com.google.api.services.drive.model;

import com.google.api.client.util.Key;

/**
 * Stand-in for the Drive v2 model File. Like the real one it is a GenericData
 * (com.google.api.a.e.GenericData): its keyed fields and unknown keys form one map.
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

	public File setTitle(String title) {
		this.title = title;
		return this;
	}

	public File setMimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getAlternateLink() {
		return alternateLink;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getWebContentLink() {
		return webContentLink;
	}

	public String getWebViewLink() {
		return webViewLink;
	}
}
