package com.welrivo.videomaker.model.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level country list response. The countries, each with its languages, come from the "data"
 * key.
 */
public class CountryLangResponse {
	@SerializedName("flag")
	private boolean flag;
	@SerializedName("code")
	private int code;
	@SerializedName("data")
	private List<Country> countries;
	@SerializedName("message")
	private String message;

	public List<Country> getCountries() {
		return countries;
	}
}
