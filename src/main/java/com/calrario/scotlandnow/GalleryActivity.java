package com.calrario.scotlandnow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends FragmentActivity{

	ViewPager pager;
	GalleryFragmentsPagerAdapter pagerAdapter;
	ImageButton goBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);

		pager = (ViewPager) findViewById(R.id.pager);
		goBack = (ImageButton) findViewById(R.id.goBack);

		//WE GET ALL THE INFO THAT WE NEED FROM THE INTENT
		Intent intent = getIntent();
		New newsGallery = (New) intent.getSerializableExtra("New");
		int galleryID = intent.getIntExtra("GalleryID", 0);
		List<GalleryImage> gallery = newsGallery.getGallery().get(galleryID);

		//AND WE CREATE A LIST OF IMAGES URL, AND A LIST OF CAPTIONS
		List<String> imagesURL = new ArrayList<String>();
		List<String> captions = new ArrayList<String>();

		for(int i=0; i<gallery.size(); i++){
			imagesURL.add(gallery.get(i).getURL());
			captions.add(gallery.get(i).getCaption());
		}

		//WE CREATE THE ADAPTER FOR THE SCROLLABLE GALLERY
		pagerAdapter = new GalleryFragmentsPagerAdapter(getSupportFragmentManager(),imagesURL, captions);
		pager.setAdapter(pagerAdapter);

		//THIS ONE IS FOR ONLY GOING BACK TO THE MAIN ACTIVITY
		goBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GalleryActivity.this.finish();
			}
		});
	}

}
