/*
 * Wraps the category list endpoint reply from JSON into a success flag, a numeric code, a message
 * and the parsed categories. toString prints all four fields for debugging.
 */
package com.welrivo.videomaker.model.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoResponse {
	@SerializedName("flag")
	private boolean flag;
	@SerializedName("code")
	private int code;
	/**
	 * Filled from the JSON key "data", which carries the list of categories.
	 */
	@SerializedName("data")
	private List<Category> categories;
	@SerializedName("message")
	private String message;

	public boolean isFlag() {
		return flag;
	}

	public int getCode() {
		return code;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "VideoResponse{" +
				"flag = '" + flag + '\'' +
				",code = '" + code + '\'' +
				",data = '" + categories + '\'' +
				",message = '" + message + '\'' +
				"}";
	}
}
