package com.calrario.scotlandnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(Phone.Runner.class)
public class GalleryActivityTest {

	static GalleryActivity tapViewGallery(NewsReaderActivity reader, int position, int gallery) {
		NewsFragment page = NewsReaderActivityTest.page(reader, position);
		// The number after imageGallery is the gallery's index in the article, 0 for the first one
		assertTrue(NewsReaderActivityTest.html(page).contains("<a href=\"scotland-now-app:imageGallery" + gallery + "\"><img align='middle' style='width:100%;' src='http://www.newsapp.example/galleryapp/view-gallery.png'/>"));
		//The app's own link opens the gallery, and the page stays
		assertTrue(shadowOf(page.myWebView).getWebViewClient().shouldOverrideUrlLoading(page.myWebView, "scotland-now-app:imageGallery" + gallery));
		return Phone.started(reader, GalleryActivity.class);
	}

	static ImageGalleryFragment image(GalleryActivity gallery, int position) {
		// The adapter gives back the fragment it made for that position
		return (ImageGalleryFragment) gallery.pagerAdapter.instantiateItem(gallery.pager, position);
	}

	@Test
	public void viewGalleryOpensTheImagesWithCaptions() throws Exception {
		NewsReaderActivity reader = NewsReaderActivityTest.openFromHome(1);
		GalleryActivity gallery = tapViewGallery(reader, 1, 0);
		assertEquals(2, gallery.pagerAdapter.getCount());
		ImageGalleryFragment first = image(gallery, 0);
		assertEquals("Tossing the caber", first.titleView.getText().toString());
		Phone.waitFor("the first image", () -> first.progressBarLinearLayout.getVisibility() == View.GONE);
		// The page shows the very bitmap cached under the image's url, not a copy
		assertTrue(((BitmapDrawable) first.imageView.getDrawable()).getBitmap() == GalleryImageDownloader.getInstance().images.get("http://www.newsfeed.example/images/gallery/caber.png"));

		gallery.pager.setCurrentItem(1);
		assertEquals("The massed pipe bands", image(gallery, 1).titleView.getText().toString());
		//Restored by the system after a rotation, a page keeps its image and caption
		GalleryActivity rotated = Robolectric.buildActivity(GalleryActivity.class, gallery.getIntent()).setup().recreate().get();
		assertEquals("Tossing the caber", image(rotated, 0).titleView.getText().toString());
		gallery.goBack.performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void theGalleryIdOfTheLinkPicksTheArticlesGallery() throws Exception {
		MainActivity main = Phone.launch(null);
		Phone.waitFor("the home list", () -> main.homeListView.getAdapter() != null);
		main.tabHost.setCurrentTabByTag(MainActivity.TAB4);
		NewsReaderActivity reader = Phone.open(main, main.lifeStyleListView, 1);
		// Position 1 of the lifestyle list is the article whose second gallery has one image
		GalleryActivity gallery = tapViewGallery(reader, 1, 1);
		assertEquals(1, gallery.pagerAdapter.getCount());
		assertEquals("The oak woods of Inchcailloch", image(gallery, 0).titleView.getText().toString());
	}

}
