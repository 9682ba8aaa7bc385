/*
 * Lazily builds and caches two Retrofit clients, one on Util.BASE_URL and one on
 * Util.BASE_SOUND_URL. Each client gets its own OkHttpClient whose logging interceptor records
 * full request and response bodies. Each getter builds its client on the first call and returns
 * the same cached instance on every later call.
 */
package com.welrivo.videomaker.server;

import com.welrivo.videomaker.utils.Util;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClientInstance {

	private static Retrofit retrofit;
	private static Retrofit retrofitSound;
	/**
	 * Never assigned here; both getters build a local OkHttpClient instead.
	 */
	private static OkHttpClient client;
	/**
	 * Reassigned by whichever getter builds its client, so after both have run it holds the second
	 * interceptor created.
	 */
	private static HttpLoggingInterceptor interceptor;

	public static Retrofit getRetrofitInstance() {
		if (retrofit == null) {
			interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
			// Retrofit asks converter factories in the order they were added, so String and
			// primitive bodies go to the scalars converter and everything else falls through to
			// Gson.
			retrofit = new Retrofit.Builder().baseUrl(Util.BASE_URL).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).client(client).build();

		}

		return retrofit;
	}

	/**
	 * Mirrors getRetrofitInstance but caches its result in a separate field, so the two base URLs
	 * never share one instance.
	 */
	public static Retrofit getRetrofitSoundInstance() {
		if (retrofitSound == null) {
			interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
			retrofitSound = new Retrofit.Builder().baseUrl(Util.BASE_SOUND_URL).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).client(client).build();
		}

		return retrofitSound;
	}
}
