/*
 * Describes one video category as Gson parses it, with id, tag, background, icon, name, status and
 * its list of videos. All values are read-only through getters. toString builds a debug string
 * that includes the full video list.
 */
package com.welrivo.videomaker.model.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {
	@SerializedName("Cat_Id")
	private int catId;
	@SerializedName("Cat_tag")
	private int catTag;
	@SerializedName("background")
	private String background;
	@SerializedName("videos")
	private List<Video> videos;
	@SerializedName("Icon")
	private String icon;
	@SerializedName("Category_Name")
	private String categoryName;
	@SerializedName("status")
	private int status;

	public int getCatId() {
		return catId;
	}

	public int getCatTag() {
		return catTag;
	}

	public String getBackground() {
		return background;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public String getIcon() {
		return icon;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Each value is wrapped in single quotes. The videos list is printed through List.toString,
	 * which calls Video.toString for each entry, so long lists give long output.
	 */
	@Override
	public String toString() {
		return "Category{" +
				"cat_Id = '" + catId + '\'' +
				",cat_tag = '" + catTag + '\'' +
				",background = '" + background + '\'' +
				",videos = '" + videos + '\'' +
				",icon = '" + icon + '\'' +
				",category_Name = '" + categoryName + '\'' +
				",status = '" + status + '\'' +
				"}";
	}
}
