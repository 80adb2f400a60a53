package com.calrario.scotlandnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(Phone.Runner.class)
public class GetNewsFromUrlTest {

	@SuppressWarnings("unchecked")
	static ArrayList<New> read(String url, String tabName) {
		List<ArrayList<New>> received = new ArrayList<ArrayList<New>>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add((ArrayList<New>) msg.getData().get("List of news"));
			}
		};
		new GetNewsFromUrl(handler, url, tabName, RuntimeEnvironment.getApplication()).run();
		shadowOf(Looper.getMainLooper()).idle();
		return received.get(0);
	}

	@Test
	public void galleriesBecomeViewGalleryLinksAndThumbnailsAreOptional() {
		ArrayList<New> news = read("http://www.newsfeed.example/lifestyle/?service=rss&isMobile=true", "lifeStyleFeed");
		assertEquals(3, news.size());

		New braemar = news.get(0);
		assertEquals("http://www.newsfeed.example/images/braemar.png", braemar.getThumbnail());
		assertEquals("http://www.newsportal.example/lifestyle/highland-games-season-opens-in-braemar-4001", braemar.getURL());
		assertEquals("[Braemar Gathering]", braemar.getGalleryTitle().toString());
		assertEquals(2, braemar.getGallery().get(0).size());
		assertEquals("http://www.newsfeed.example/images/gallery/pipers.png", braemar.getGallery().get(0).get(1).getURL());
		assertEquals("The massed pipe bands", braemar.getGallery().get(0).get(1).getCaption());
		//The gallery markup is commented out, followed by its button, and the text after it stays
		String description = braemar.getDescription();
		assertTrue(description.startsWith("<p>Thousands gathered in Braemar for the first games of the season.</p><!--<mir:image_gallery title=\"Braemar Gathering\">"));
		assertTrue(description.endsWith("</mir:image_gallery>--><center><a href=\"scotland-now-app:imageGallery0\"><img align='middle' style='width:100%;' src='http://www.newsapp.example/galleryapp/view-gallery.png'/></center></a></p></center> <p>The games run every weekend until September.</p>"));

		//Two galleries, the last one closing the description
		New lomond = news.get(1);
		assertEquals("[Conic Hill, Inchcailloch]", lomond.getGalleryTitle().toString());
		assertEquals(2, lomond.getGallery().get(0).size());
		assertEquals("The oak woods of Inchcailloch", lomond.getGallery().get(1).get(0).getCaption());
		assertTrue(lomond.getDescription().contains("imageGallery0\"><img"));
		assertTrue(lomond.getDescription().contains("--><center><a href=\"scotland-now-app:imageGallery1\"><img"));

		New market = news.get(2);
		assertEquals("", market.getThumbnail());
		assertEquals(0, market.getGallery().size());
		assertEquals("<p>The market and the big wheel are open until January.</p>", market.getDescription());
	}

}
