/*
 * Describes one video theme as Gson parses it from JSON, with URLs, thumbnails, country and
 * language fields, an image count, a premium flag and size strings. Only the premium flag, height,
 * width and remark can be changed after parsing. getAspectRatio turns the width and height strings
 * into a ratio and falls back to 9:16 when parsing fails. Two videos are equal when their ids
 * match, whatever their other fields hold.
 */
package com.welrivo.videomaker.model.video;

import com.google.gson.annotations.SerializedName;

public class Video {

	@SerializedName("Video_Url")
	private String videoUrl;
	@SerializedName("Object_Url")
	private String objectUrl;
	@SerializedName("Cat_Id")
	private int catId;
	@SerializedName("GameobjectName")
	private int gameobjectName;
	@SerializedName("Audio_Url")
	private String audioUrl;
	@SerializedName("Thumnail_Big")
	private String thumnailBig;
	@SerializedName("country_lang_name")
	private String countryLangName;
	@SerializedName("country_name")
	private String countryName;
	@SerializedName("Id")
	private int id;
	@SerializedName("Theme_Name")
	private String themeName;
	@SerializedName("Thumnail_Small")
	private String thumnailSmall;
	@SerializedName("country_lang_id")
	private String countryLangId;
	@SerializedName("country_id")
	private String countryId;
	/**
	 * Filled from the "no_of_imgs" key; it is read back through getMax_images.
	 */
	@SerializedName("no_of_imgs")
	private int max_images;
	/**
	 * Kept as an int rather than a boolean, so callers compare it against numeric values
	 * themselves.
	 */
	@SerializedName("is_Premium")
	private int isPremium;
	/**
	 * Width and height arrive as strings and are parsed only inside getAspectRatio.
	 */
	@SerializedName("height")
	private String height;
	@SerializedName("width")
	private String width;
	@SerializedName("remark")
	private String remark;

	public String getThumnailSmall() {
		return thumnailSmall;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getObjectUrl() {
		return objectUrl;
	}

	public int getCatId() {
		return catId;
	}

	public int getGameobjectName() {
		return gameobjectName;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getThumnailBig() {
		return thumnailBig;
	}

	public String getCountryLangName() {
		return countryLangName;
	}

	public String getCountryName() {
		return countryName;
	}

	public int getId() {
		return id;
	}

	public String getThemeName() {
		return themeName;
	}

	public String getCountryLangId() {
		return countryLangId;
	}

	public String getCountryId() {
		return countryId;
	}

	public int getMax_images() {
		return max_images;
	}

	/**
	 * Returns the raw int flag, not a boolean, even though the method name starts with "is".
	 */
	public int isPremium() {
		return isPremium;
	}

	public void setPremium(int premium) {
		isPremium = premium;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns width divided by height, e.g. "720" and "1280" give 0.5625. If either string is
	 * missing or not a number, the 9:16 default 0.5625 is returned.
	 */
	public float getAspectRatio() {
		float aspectRatio = 0.5625f;

		try {
			float width = Float.parseFloat(this.width);
			float height = Float.parseFloat(this.height);

			// A height of "0" does not throw, because float division gives Infinity, or NaN for
			// "0"/"0", and that value is returned as it is.
			aspectRatio = width / height;
		} catch (NumberFormatException | NullPointerException e) {
			// keep the default 9:16 ratio
		}

		return aspectRatio;
	}

	/**
	 * The output leaves out the premium flag, height, width and remark.
	 */
	@Override
	public String toString() {
		return "Video{" +
				"thumnail_Small = '" + thumnailSmall + '\'' +
				",video_Url = '" + videoUrl + '\'' +
				",object_Url = '" + objectUrl + '\'' +
				",cat_Id = '" + catId + '\'' +
				",gameobjectName = '" + gameobjectName + '\'' +
				",audio_Url = '" + audioUrl + '\'' +
				",thumnail_Big = '" + thumnailBig + '\'' +
				",country_lang_name = '" + countryLangName + '\'' +
				",country_name = '" + countryName + '\'' +
				",id = '" + id + '\'' +
				",theme_Name = '" + themeName + '\'' +
				",country_lang_id = '" + countryLangId + '\'' +
				",country_id = '" + countryId + '\'' +
				",max_images = '" + max_images + '\'' +
				"}";
	}

	/**
	 * Compares only the id, so two videos with the same id but different URLs or names are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof Video)) {
			return false;
		}

		Video other = (Video) obj;

		return getId() == other.getId();
	}
}
