/*
 * Groups sounds under one category as Gson reads them from JSON, with a name, id, status and tag.
 * The sound list is the only field that can be replaced after parsing.
 */
package com.welrivo.videomaker.model.sound;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SoundCategory {

	@SerializedName("category_name")
	private String categoryName;
	@SerializedName("sounds")
	private List<Sound> sounds;
	@SerializedName("category_id")
	private int categoryId;
	@SerializedName("status")
	private int status;
	@SerializedName("Cat_tag")
	private int catTag;

	public String getCategoryName() {
		return categoryName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public List<Sound> getSounds() {
		return sounds;
	}

	/**
	 * Replaces the list reference as a whole; whatever list the caller passes becomes the one that
	 * getSounds returns.
	 */
	public void setSounds(List<Sound> sounds) {
		this.sounds = sounds;
	}

	public int getStatus() {
		return status;
	}

	public int getCatTag() {
		return catTag;
	}
}
