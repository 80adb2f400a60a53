package com.calrario.scotlandnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(Phone.Runner.class)
public class NewsReaderActivityTest {

	static NewsReaderActivity openFromHome(int position) throws Exception {
		MainActivity main = Phone.launch(null);
		return Phone.open(main, main.homeListView, position);
	}

	static NewsFragment page(NewsReaderActivity reader, int position) {
		return (NewsFragment) reader.pagerAdapter.instantiateItem(reader.pager, position);
	}

	static String html(NewsFragment page) {
		// The article is loaded into the WebView as Base64 data and decoded back here to check its
		// HTML
		return new String(Base64.decode(shadowOf(page.myWebView).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	static Intent share(NewsReaderActivity reader, int item) {
		reader.share.performClick();
		// Share items: 0 is Facebook, 1 Twitter, 2 email
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void aTapOpensTheArticleAndTheButtonsMoveBetweenArticles() throws Exception {
		NewsReaderActivity reader = openFromHome(1);
		assertEquals(1, reader.pager.getCurrentItem());
		String html = html(page(reader, 1));
		assertTrue(html.contains("Highland Games season opens in Braemar</span>"));
		assertTrue(html.contains("<img align='middle' src='http://www.newsfeed.example/images/braemar.png'/>"));
		assertTrue(html.contains("Mon, 07 Dec 2026 17:40:00 GMT"));
		assertTrue(html.contains("<p>Thousands gathered in Braemar for the first games of the season.</p>"));

		reader.goNext.performClick();
		assertEquals(2, reader.pager.getCurrentItem());
		reader.goPrevious.performClick();
		reader.goPrevious.performClick();
		assertEquals(0, reader.pager.getCurrentItem());
		reader.pager.setCurrentItem(3);
		assertTrue(html(page(reader, 3)).contains("New ferry timetable for the islands"));
		reader.goMainMenu.performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void fontButtonsStepThroughTheSizesAndOtherPagesFollow() throws Exception {
		NewsReaderActivity reader = openFromHome(0);
		// Sizes step through 10, 12, 15, 18 and 22 pt starting at 15, and a click past either end
		// keeps the end size
		int[] sizes = {18, 22, 22, 18, 15, 12, 10, 10};
		for (int i = 0; i < sizes.length; i++) {
			(i < 3 ? reader.bigFont : reader.smallFont).performClick();
			assertTrue(html(page(reader, 0)).contains("font-size:" + sizes[i] + "pt;"));
		}
		// The next page keeps the size it was drawn with until it is shown
		assertTrue(html(page(reader, 1)).contains("font-size:15pt;"));
		reader.goNext.performClick();
		// Shown again after the changes, it takes the last size, 10 pt
		assertTrue(html(page(reader, 1)).contains("font-size:10pt;"));
	}

	@Test
	public void shareOffersFacebookTwitterAndEmail() throws Exception {
		NewsReaderActivity reader = openFromHome(0);
		String link = "http://www.newsportal.example/news/edinburgh-trams-reach-newhaven-1001";

		Intent facebook = share(reader, 0);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		// Without the Facebook app the link opens Facebook's sharer in a browser
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link, facebook.getDataString());

		share(reader, 1);
		// Without a Twitter app only a toast is shown
		assertEquals("Twitter is not installed", ShadowToast.getTextOfLatestToast());

		Intent email = share(reader, 2);
		// Email is offered through a chooser, with the article's title after "Scotland Now: " as
		// subject and its link as text
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Scotland Now: Edinburgh trams reach Newhaven", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));

		//With the Facebook app installed, the link goes to it
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.facebook.katana";
		app.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		// Makes a plain text send resolve to the Facebook app
		shadowOf(reader.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		facebook = share(reader, 0);
		assertEquals(Intent.ACTION_SEND, facebook.getAction());
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aLinkToTheNewsPortalLoadsThatArticleInPlaceAndOthersOpenTheBrowser() throws Exception {
		NewsReaderActivity reader = openFromHome(0);
		NewsFragment page = page(reader, 0);
		WebViewClient client = shadowOf(page.myWebView).getWebViewClient();

		// True means the WebView doesn't follow the link; other sites open in the browser
		assertTrue(client.shouldOverrideUrlLoading(page.myWebView, "https://twitter.com/scotlandnow"));
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://twitter.com/scotlandnow", browser.getDataString());

		// A news portal link is read and shown in this page instead
		assertTrue(client.shouldOverrideUrlLoading(page.myWebView, "http://www.newsportal.example/sport/hearts-win-the-capital-derby-3001"));
		Phone.waitFor("the linked article", () -> html(page).contains("A late header settled the derby at Tynecastle."));
		assertTrue(html(page).contains("Hearts win the capital derby</span>"));
		// The pager doesn't move: the linked article replaces the current page
		assertEquals(0, reader.pager.getCurrentItem());
	}

}
