package com.calrario.scotlandnow;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

//Downloads an image of a gallery, and hides the spinner once the download is done
public class GalleryBitmapDownloaderTask extends BitmapDownloaderTask {

	private LinearLayout progressBarLayout;

	public GalleryBitmapDownloaderTask(ImageView imageView, String url, HashMap<String, Bitmap> images, LinearLayout progressBarLayout) {
		super(imageView, url, images, progressBarLayout.getContext());
		this.progressBarLayout = progressBarLayout;
	}

	@Override
	void show(Bitmap bitmap) {
		super.show(bitmap);
		// The spinner is hidden even when the download failed and the placeholder stays
		progressBarLayout.setVisibility(View.GONE);
	}

}
