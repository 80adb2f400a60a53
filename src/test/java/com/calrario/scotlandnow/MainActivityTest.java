package com.calrario.scotlandnow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(Phone.Runner.class)
public class MainActivityTest {

	static String[] titles(ListView list) {
		// Reads every item of the adapter, including rows that aren't laid out
		String[] titles = new String[list.getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((New) list.getItemAtPosition(i)).getTitle();
		}
		return titles;
	}

	@Test
	public void startShowsFiveTabsAndFillsHomeFromTheHomeFeed() throws Exception {
		MainActivity activity = Phone.launch(null);
		String[] tabs = {MainActivity.TAB1, MainActivity.TAB2, MainActivity.TAB3, MainActivity.TAB4, MainActivity.TAB5};
		String[] labels = {"Home", "News", "Sports", "Lifestyle", "Shop"};
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(labels[i], Phone.tabLabel(activity, tabs[i]).toString());
		}
		ListView home = activity.homeListView;
		// Waits for the thumbnails too, so the first row shows a downloaded image and not the
		// default
		Phone.waitFor("the home list and its thumbnails", () -> Phone.thumbnailsDownloaded(home));
		assertEquals(View.GONE, activity.progressSpinnerLinearLayout1.getVisibility());
		assertArrayEquals(new String[] {"Edinburgh trams reach Newhaven", "Highland Games season opens in Braemar", "Hearts win the capital derby", "New ferry timetable for the islands"}, titles(home));
		View row = home.getChildAt(0);
		TextView title = row.findViewById(R.id.titleTextView);
		assertEquals("Edinburgh trams reach Newhaven", title.getText().toString());
		// The title font is loaded from the app's assets
		assertEquals("fonts/font.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		ImageView thumbnail = row.findViewById(R.id.thumbnailImageView);
		// The tag holds the thumbnail's url, which the download compares before showing the image
		assertEquals("http://www.newsfeed.example/images/trams.png", thumbnail.getTag());
		// The row shows the very bitmap held in the cache
		assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == ImageDownloader.getInstance().getImages().get(thumbnail.getTag()));
	}

	@Test
	public void eachTabLoadsItsOwnFeedBehindASpinner() throws Exception {
		MainActivity activity = Phone.launch(null);
		Phone.waitFor("the home list", () -> activity.homeListView.getAdapter() != null);
		String[] tabs = {MainActivity.TAB2, MainActivity.TAB3, MainActivity.TAB4};
		ListView[] lists = {activity.newsListView, activity.sportListView, activity.lifeStyleListView};
		LinearLayout[] spinners = {activity.progressSpinnerLinearLayout2, activity.progressSpinnerLinearLayout3, activity.progressSpinnerLinearLayout4};
		String[] firstTitles = {"Edinburgh trams reach Newhaven", "Hearts win the capital derby", "Highland Games season opens in Braemar"};
		for (int i = 0; i < tabs.length; i++) {
			activity.tabHost.setCurrentTabByTag(tabs[i]);
			// The spinner shows as soon as the tab is chosen, before its feed arrives
			assertEquals(View.VISIBLE, spinners[i].getVisibility());
			ListView list = lists[i];
			// A tab's list gets an adapter only once its feed is read
			Phone.waitFor(tabs[i], () -> list.getAdapter() != null);
			assertEquals(View.GONE, spinners[i].getVisibility());
			assertEquals(firstTitles[i], titles(list)[0]);
		}
		//The lifestyle item with no thumbnail keeps the default one
		ListView lifestyle = activity.lifeStyleListView;
		// The third lifestyle row is the item with no thumbnail
		Phone.waitFor("the lifestyle rows", () -> lifestyle.getChildCount() == 3);
		ImageView noThumbnail = lifestyle.getChildAt(2).findViewById(R.id.thumbnailImageView);
		// The default thumbnail is kept as the resource it was created from
		assertEquals(R.drawable.default_thumbnail2, shadowOf(((BitmapDrawable) noThumbnail.getDrawable()).getBitmap()).getCreatedFromResId());

		//A tab left before its feed is there still gets its own feed
		ListAdapter news = activity.newsListView.getAdapter(), sport = activity.sportListView.getAdapter();
		activity.tabHost.setCurrentTabByTag(MainActivity.TAB2);
		// Leaves the news tab at once, before its feed is read
		activity.tabHost.setCurrentTabByTag(MainActivity.TAB3);
		Phone.waitFor("both feeds", () -> activity.newsListView.getAdapter() != news && activity.sportListView.getAdapter() != sport);
		assertEquals(firstTitles[0], titles(activity.newsListView)[0]);
		assertEquals(firstTitles[1], titles(activity.sportListView)[0]);

		activity.tabHost.setCurrentTabByTag(MainActivity.TAB5);
		// The shop tab loads the store's page instead of a feed
		assertEquals("http://www.store.example/", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void pullToRefreshReloadsTheFeedAndStopsTheSpinner() throws Exception {
		MainActivity activity = Phone.launch(null);
		ListView home = activity.homeListView;
		Phone.waitFor("the home list", () -> home.getAdapter() != null);
		ListAdapter before = home.getAdapter();
		// Refreshing is switched on first, so the wait checks that the reload switches it off
		activity.swipeView1.setRefreshing(true);
		activity.myOnRefreshListener.onRefresh();
		Phone.waitFor("the refreshed list", () -> home.getAdapter() != before && !activity.swipeView1.isRefreshing());
		assertEquals(4, home.getCount());
	}

	@Test
	public void offlineShowsTheSavedFeedOrAToast() throws Exception {
		MainActivity activity = Phone.launch(null);
		ListView home = activity.homeListView;
		Phone.waitFor("the home list", () -> home.getAdapter() != null);
		// Each feed is saved in a file named after it, here "homeFeed"
		assertTrue(new String(Files.readAllBytes(activity.getFileStreamPath("homeFeed").toPath())).contains("Edinburgh trams reach Newhaven"));

		// No active network counts as offline
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.tabHost.setCurrentTabByTag(MainActivity.TAB2);
		// The news tab has no saved feed yet, so offline it can only show the toast
		Phone.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Couldn't retrieve any news. Are you in offline mode?", ShadowToast.getTextOfLatestToast());

		ListAdapter online = home.getAdapter();
		activity.tabHost.setCurrentTabByTag(MainActivity.TAB1);
		// Home has a saved feed, so offline the list is rebuilt from the file, with the same 4
		// items
		Phone.waitFor("the saved home feed", () -> home.getAdapter() != online);
		assertEquals("Edinburgh trams reach Newhaven", titles(home)[0]);
		assertEquals(4, home.getCount());
	}

}
