/*
 * This model has setters only, unlike the real one, which also has getters; Drive reads the fields
 * through get(key).
 */
package com.google.api.services.drive.model;

import com.google.api.client.util.Key;

/** Stand-in for the Drive v2 model Permission, a GenericData. */
public class Permission extends com.google.api.a.e.GenericData {
	@Key
	private String id;
	@Key
	private String value;
	@Key
	private String type;
	@Key
	private String role;

	public Permission setRole(String role) {
		this.role = role;
		return this;
	}

	public Permission setType(String type) {
		this.type = type;
		return this;
	}

	public Permission setValue(String value) {
		this.value = value;
		return this;
	}
}
