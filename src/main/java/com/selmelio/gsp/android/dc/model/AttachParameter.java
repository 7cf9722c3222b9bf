/*
 * Holds optional partition, server and role identifiers and names parsed from JSON. Every field
 * starts null and stays null unless objectFromJson or a setter fills it.
 */
package com.selmelio.gsp.android.dc.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachParameter {

	private String partition = null;
	private String server_id = null;
	private String role_id = null;
	private String server_name = null;
	private String role_name = null;

	public String getPartition() {
		return this.partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	public String getRole_id() {
		return this.role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getServer_id() {
		return this.server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getServer_name() {
		return this.server_name;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	public String getRole_name() {
		return this.role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	/**
	 * Returns null for null or empty text; other text that is not a JSON object throws
	 * JSONException.
	 */
	public static AttachParameter objectFromJson(String jsonString)
			throws JSONException {

		if (jsonString == null || jsonString.equals("")) {
			return null;
		} else {
			JSONObject jsonObject = new JSONObject(jsonString);
			AttachParameter attachObject = new AttachParameter();
			// Each key is optional: isNull is true for a missing key or a JSON null, and then the
			// field is left null rather than read.
			if (!jsonObject.isNull("partition")) {
				attachObject.partition = jsonObject.getString("partition");
			}
			if (!jsonObject.isNull("role_id")) {
				attachObject.role_id = jsonObject.getString("role_id");
			}
			if (!jsonObject.isNull("role_name")) {
				attachObject.role_name = jsonObject.getString("role_name");
			}
			if (!jsonObject.isNull("server_id")) {
				attachObject.server_id = jsonObject.getString("server_id");
			}
			if (!jsonObject.isNull("server_name")) {
				attachObject.server_name = jsonObject.getString("server_name");
			}
			// Unlike UserStatus, no key is required, so "{}" gives an object with every field
			// null.
			return attachObject;
		}
	}

}
