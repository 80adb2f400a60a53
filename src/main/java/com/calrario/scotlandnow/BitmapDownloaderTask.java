package com.calrario.scotlandnow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//Downloads an image, keeps it in the cache under its url and shows it
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;
	private String url;
	private HashMap<String, Bitmap> images;

	/**
	 * The image is fetched from the url given to execute, but it is cached under this url and
	 * shown only while the view's tag equals it
	 */
	public BitmapDownloaderTask(ImageView imageView, String url, HashMap<String, Bitmap> images, Context context) {
		this.imageView = imageView;
		this.url = url;
		this.images = images;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Each download gets its own client, and the finally block shuts its connections down
		// whether the download works or fails
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(params[0]));
			byte[] image = EntityUtils.toByteArray(httpResponse.getEntity());
			// Bytes that aren't an image decode to null, which is handled the same as a failed
			// request
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} catch (Exception e) {
			Log.d("Thumbs", "Error: " + e.toString());
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed download is not cached, so a later display asks for it again
		if (bitmap != null) {
			images.put(url, bitmap);
		}
		//Views are recycled: we only show the image if the view is still waiting for this url
		if (url.equals(imageView.getTag())) {
			show(bitmap);
		}
	}

	//An image that couldn't be downloaded leaves the placeholder, and is downloaded again when shown next
	void show(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

}
