/*
 * Declares three Retrofit endpoints. Each one POSTs the entries of the given map as form-encoded
 * fields to a relative PHP path, which is resolved against the base URL of whichever Retrofit
 * instance creates this interface. Callers get back an unexecuted Call that they must enqueue or
 * execute.
 */
package com.welrivo.videomaker.server;

import com.welrivo.videomaker.model.sound.SoundResponse;
import com.welrivo.videomaker.model.video.CountryLangResponse;
import com.welrivo.videomaker.model.video.VideoResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiCalls {

	@FormUrlEncoded
	@POST("CountryLangList.php")
	Call<CountryLangResponse> getCountryNLanguages(@FieldMap Map<String, String> map);

	@FormUrlEncoded
	@POST("VideoCategoryListByCountry.php")
	Call<VideoResponse> getVideosWithCategory(@FieldMap Map<String, String> map);

	/**
	 * Parsed into SoundResponse, while the other two endpoints return country/language and video
	 * category replies.
	 */
	@FormUrlEncoded
	@POST("SoundCategoryListByCountry.php")
	Call<SoundResponse> getSongsWithCategory(@FieldMap Map<String, String> map);
}
