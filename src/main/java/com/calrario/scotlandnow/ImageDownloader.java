/*
 * Shows images from URLs in ImageViews through one shared instance that keeps a URL-to-Bitmap map:
 * a placeholder appears first, then either the cached bitmap or a BitmapDownloaderTask given that
 * map.
 */
package com.calrario.scotlandnow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.util.HashMap;

//Implemented as a Singleton
public class ImageDownloader {
	
	/**
	 * Keyed by URL and shared with every download task.
	 */
	private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	static ImageDownloader instance;
	
	public static ImageDownloader getInstance() {
		
		if (instance == null) {
			instance = new ImageDownloader();
		}
		
		return instance;
	}
	
	public HashMap<String, Bitmap> getImages() {
		return images;
	}
	
	public void download(String url, ImageView imageView, Context context) {
		
		// The placeholder comes first, so it stays visible until a bitmap replaces it.
		Bitmap customThumb = BitmapFactory.decodeResource(context.getResources(), 
				R.drawable.default_thumbnail2);
		imageView.setImageBitmap(customThumb);
		
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, url, images, context);
		
		// Only an uncached URL starts the task.
		if (!images.containsKey(url)) {
			
			Log.d("Thumbs", "Downloading it");
			task.execute(url);
			
		} else {
			imageView.setImageBitmap(images.get(url));
		}
				
	}

}
