/*
 * A country as the server sends it, with Gson filling each field from the JSON key named in its
 * SerializedName.
 */
package com.welrivo.videomaker.model.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Country {
	@SerializedName("country_id")
	private int id;
	@SerializedName("country_name")
	private String name;
	@SerializedName("languages")
	private List<Language> languages;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Language> getLanguages() {
		return languages;
	}
}
