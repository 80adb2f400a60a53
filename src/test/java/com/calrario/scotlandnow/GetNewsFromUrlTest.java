package com.calrario.scotlandnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(Phone.Runner.class)
public class GetNewsFromUrlTest {

	static ArrayList<New> read(String url, String tabName) {
		// tabName names the file the feed is saved in, the one read again when a request fails
		return read(handler -> new GetNewsFromUrl(handler, url, tabName, RuntimeEnvironment.getApplication()));
	}

	//What the handler that the reader is given receives
	@SuppressWarnings("unchecked")
	static ArrayList<New> read(Function<Handler, Runnable> reader) {
		// Collects every list handed to the handler
		List<ArrayList<New>> received = new ArrayList<ArrayList<New>>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The news arrive as a list under the key "List of news"
				received.add((ArrayList<New>) msg.getData().get("List of news"));
			}
		};
		// The reader runs on this thread, but its message only arrives once the main looper is
		// idled
		reader.apply(handler).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first message counts; none at all makes this throw
		return received.get(0);
	}

	@Test
	public void galleriesBecomeViewGalleryLinksAndThumbnailsAreOptional() {
		ArrayList<New> news = read("http://www.newsfeed.example/lifestyle/?service=rss&isMobile=true", "lifeStyleFeed");
		assertEquals(3, news.size());

		New braemar = news.get(0);
		assertEquals("http://www.newsfeed.example/images/braemar.png", braemar.getThumbnail());
		assertEquals("http://www.newsportal.example/lifestyle/highland-games-season-opens-in-braemar-4001", braemar.getURL());
		// Gallery titles are kept in the order the galleries appear in the description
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
		// The second gallery gets the link imageGallery1, and no text follows it
		assertTrue(lomond.getDescription().contains("--><center><a href=\"scotland-now-app:imageGallery1\"><img"));

		New market = news.get(2);
		// An item with no thumbnail reads as "", not null, and has no galleries
		assertEquals("", market.getThumbnail());
		assertEquals(0, market.getGallery().size());
		// A description with no gallery is kept as it is
		assertEquals("<p>The market and the big wheel are open until January.</p>", market.getDescription());
	}

	@Test
	public void aFailedRequestAnswersWithNoNewsAndKeepsTheSavedFeed() throws Exception {
		// A good read first, so the saved feed holds its news
		read("http://www.newsfeed.example/news/?service=rss&isMobile=true", "newsFeed");
		//A host that doesn't answer, then a server's error page
		assertEquals(0, read("http://www.unknown.example/news/?service=rss&isMobile=true", "newsFeed").size());
		assertEquals(0, read("http://www.newsfeed.example/gone/?service=rss&isMobile=true", "newsFeed").size());
		// Neither failure overwrote the file saved by the first read
		assertTrue(new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("newsFeed").toPath())).contains("Edinburgh trams reach Newhaven"));
	}

	@Test
	public void theBackupReaderListsTheFeedsNews() {
		ArrayList<New> news = read(handler -> new CopyOfGetNewsFromUrl_bk(handler, "http://www.newsfeed.example/?service=rss&isMobile=true", "homeFeed", RuntimeEnvironment.getApplication()));
		assertEquals(4, news.size());
		assertEquals("Highland Games season opens in Braemar", news.get(1).getTitle());
		assertEquals("Tossing the caber", news.get(1).getGallery().get(0).get(0).getCaption());
	}

}
