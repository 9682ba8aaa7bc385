/*
 * Holds one sound entry that Gson fills from JSON through the @SerializedName keys, plus a local
 * path. The path can be given to the constructor or set later through setPath. Every other field
 * is read-only after creation and is exposed only through getters. Two sounds count as equal when
 * both their id and their sound URL match.
 */
package com.welrivo.videomaker.model.sound;

import com.google.gson.annotations.SerializedName;

public class Sound {
	@SerializedName("sound_url")
	private String soundUrl;
	@SerializedName("category_id")
	private int categoryId;
	@SerializedName("country_lang_name")
	private String countryLangName;
	@SerializedName("sound_size")
	private String soundSize;
	@SerializedName("sound_name")
	private String soundName;
	@SerializedName("sound_full_url")
	private String soundFullUrl;
	@SerializedName("country_name")
	private String countryName;
	@SerializedName("id")
	private int id;
	@SerializedName("country_lang_id")
	private String countryLangId;
	@SerializedName("country_id")
	private String countryId;
	@SerializedName("status")
	private int status;
	private String path;

	public Sound(String soundUrl, int categoryId, String countryLangName, String soundSize, String soundName, String soundFullUrl, String countryName, int id, String countryLangId, String countryId, int status, String path) {
		this.soundUrl = soundUrl;
		this.categoryId = categoryId;
		this.countryLangName = countryLangName;
		this.soundSize = soundSize;
		this.soundName = soundName;
		this.soundFullUrl = soundFullUrl;
		this.countryName = countryName;
		this.id = id;
		this.countryLangId = countryLangId;
		this.countryId = countryId;
		this.status = status;
		this.path = path;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCountryLangName() {
		return countryLangName;
	}

	public String getSoundSize() {
		return soundSize;
	}

	public String getSoundName() {
		return soundName;
	}

	public String getSoundFullUrl() {
		return soundFullUrl;
	}

	public String getCountryName() {
		return countryName;
	}

	public int getId() {
		return id;
	}

	public String getCountryLangId() {
		return countryLangId;
	}

	public String getCountryId() {
		return countryId;
	}

	public int getStatus() {
		return status;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Matches on id first and then on sound URL, so two sounds with the same id but different URLs
	 * are not equal. If this sound's URL is null, the string comparison throws a
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof Sound)) {
			return false;
		}

		Sound other = (Sound) obj;

		return getId() == other.getId() && getSoundUrl().equals(other.getSoundUrl());
	}
}
