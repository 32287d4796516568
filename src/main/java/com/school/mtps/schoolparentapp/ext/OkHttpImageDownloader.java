/*
 * Supplies Universal Image Loader with image streams fetched through the OkHttp client handed to
 * the constructor. The loader calls getStreamFromNetwork for network URIs; it runs a blocking call
 * and wraps the body stream together with its declared length.
 */
package com.school.mtps.schoolparentapp.ext;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpImageDownloader extends BaseImageDownloader {

	private OkHttpClient client;

	public OkHttpImageDownloader(Context context, OkHttpClient client) {
		super(context);
		this.client = client;
	}

	@Override protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		Request.Builder requestBuilder = new Request.Builder()
				.url(imageUri);

		Request request = requestBuilder.build();
		Response response = client.newCall(request).execute();

		ResponseBody responseBody = response.body();
		InputStream inputStream = responseBody.byteStream();
		// OkHttp reports -1 when the length is unknown, and that value is passed on unchanged
		// after the cast to int.
		int contentLength = (int) responseBody.contentLength();
		return new ContentLengthInputStream(inputStream, contentLength);
	}
}
