package com.welrivo.videomaker.model.video;

import com.google.gson.annotations.SerializedName;

public class Language {
	@SerializedName("country_lang_id")
	private int id;
	@SerializedName("country_lang_name")
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Two languages are equal whenever their ids match, so a cached copy equals the server's.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof Language)) {
			return false;
		}

		return getId() == ((Language) obj).getId();
	}

	@Override
	public int hashCode() {
		return id;
	}
}
