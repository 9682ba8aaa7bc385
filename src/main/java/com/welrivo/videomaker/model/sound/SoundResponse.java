package com.welrivo.videomaker.model.sound;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level sound response. The category list comes from the "data" key.
 */
public class SoundResponse {
	@SerializedName("flag")
	private boolean flag;
	@SerializedName("code")
	private int code;
	@SerializedName("data")
	private List<SoundCategory> data;
	@SerializedName("message")
	private String message;

	public List<SoundCategory> getData() {
		return data;
	}
}
