package com.google.api.services.drive.model;

import com.google.api.client.util.Key;

/** Stand-in for the Drive v2 model Permission (obfuscated setters as the app calls them), a GenericData. */
public class Permission extends com.google.api.a.e.GenericData {
	@Key
	private String id;
	@Key
	private String value;
	@Key
	private String type;
	@Key
	private String role;

	/** setRole */
	public Permission a(String role) {
		this.role = role;
		return this;
	}

	/** setType */
	public Permission b(String type) {
		this.type = type;
		return this;
	}

	/** setValue */
	public Permission c(String value) {
		this.value = value;
		return this;
	}
}
