/*
 * Reads the boolean "success" field; if the JSON omits it, the field stays false.
 */
package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

public class UpdateConfirmResponse {
	@SerializedName(value = "success")
	private boolean success;

	public boolean isSuccess() {
		return this.success;
	}
}
