package com.calrario.scotlandnow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

public class GalleryImageDownloader {

	HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	static GalleryImageDownloader instance;

	public static GalleryImageDownloader getInstance(){
		if(instance==null){
			instance = new GalleryImageDownloader();
			return instance;
		}
		else{
			return instance;
		}
	}

	public void download(String url, ImageView image, Context c, LinearLayout progressBarLayout){

		//WE PUT A DEFAULT IMAGE WHILE THE IMAGE IS DOWNLOADED
		Bitmap customThumb = BitmapFactory.decodeResource(c.getResources(),R.drawable.ic_launcher);

		image.setImageBitmap(customThumb);
		GalleryBitmapDownloaderTask task = new GalleryBitmapDownloaderTask(image,url,images, progressBarLayout);

		//WE ONLY DOWNLOAD THE IMAGE IF WE DON'T HAVE IT HERE IN CACHE
		if(!images.containsKey(url)){
			Log.d("Thumbs", "Downloading it");
			task.execute(url);
		}
		else{
			image.setImageBitmap(images.get(url));
			progressBarLayout.setVisibility(View.GONE);
		}
	}

}
