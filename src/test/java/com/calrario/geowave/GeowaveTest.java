package com.calrario.geowave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.scotlandnow.MainActivity;
import com.calrario.scotlandnow.NewsReaderActivity;
import com.calrario.scotlandnow.Phone;
import com.calrario.scotlandnow.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(Phone.Runner.class)
public class GeowaveTest {

	/**
	 * Every registration and tracking call below is expected to carry this handset ID
	 */
	static final String HANDSET = "5f3a9c2e7b14d068";

	static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	//A fix of the network provider, after the 10 s interval that Geowave asks for
	static void fix(double latitude, float accuracy) {
		// Idles 11 s rather than exactly 10, so the fix falls past the interval and not on its
		// edge
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		// The longitude never changes, so the tests tell fixes apart by their latitude alone
		location.setLongitude(-3.19);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		locationManager().simulateLocation(location);
	}

	static SharedPreferences pushPreferences(Activity activity) {
		// The push token and the app version it was obtained for are kept in the preferences named
		// "MainActivity"
		return activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
	}

	@Test
	public void startRegistersHandsetAndPushAndTracksTheFirstFix() throws Exception {
		MainActivity activity = Phone.launch(null);
		// The registration URL carries this advertising ID, so it has to exist before the first
		// call is checked
		String advertisingID = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.ads", Context.MODE_PRIVATE).getString("advertising_id", null);
		assertNotNull(advertisingID);
		Phone.waitFor("the handset registration", () -> Phone.called("www.platform.example/api/RegisterHandset.aspx?deviceName=android&partnerID=YOUR_APP_ID&handsetID=" + HANDSET + "&sdkVersion=4&advertiserID=" + advertisingID + "&adIDenabled=true"));
		Phone.waitFor("the push token", () -> pushPreferences(activity).contains(Geowave.PROPERTY_REG_ID));
		String token = pushPreferences(activity).getString(Geowave.PROPERTY_REG_ID, null);
		// A token starts with the project ID and a dash
		assertTrue(token.startsWith("YOUR_PROJECT_ID-"));
		assertTrue(Phone.called("www.platform.example/API/addpushtokenAPI?handsetId=" + HANDSET + "&token=" + token + "&appID=YOUR_APP_ID&platformID=2&sdkversion=4"));

		fix(55.95, 50);
		String session = Geowave.getInstance().getSessionID();
		// The session ID starts with the first four characters of the handset ID, here "5f3a"
		assertTrue(session.startsWith(HANDSET.substring(0, 4)));
		// The fix's values appear as given: latitude 55.95 and accuracy 50.0, with campaign 0 when
		// not opened from a push
		Phone.waitFor("the app tracking", () -> Phone.called("www.platform.example/api/apptracking.aspx?handsetID=" + HANDSET + "&lat=55.95&lon=-3.19&appID=YOUR_APP_ID&sessionID=" + session + "&isOpenFromPush=no&accuracy=50.0&campainID=0"));
		Phone.waitFor("the location tracking", () -> Phone.called("www.platform.example/API/LocationTracking?HandsetUDID=" + HANDSET + "&Latitude=55.95&Longitude=-3.19&AppID=YOUR_APP_ID"));
	}

	@Test
	public void pushRegistrationIsRenewedOnlyForANewAppVersion() throws Exception {
		MainActivity activity = Phone.launch(null);
		SharedPreferences preferences = pushPreferences(activity);
		Phone.waitFor("the push token", () -> preferences.contains(Geowave.PROPERTY_REG_ID));
		String token = preferences.getString(Geowave.PROPERTY_REG_ID, null);
		// The token is stored with the version of the app it was obtained for
		assertEquals("1.0", preferences.getString("appVersion", null));
		assertEquals(token, Geowave.getInstance().getRegistrationId(activity));

		// An older stored version makes the saved token read as "", so the next launch asks for a
		// new one
		preferences.edit().putString("appVersion", "0.9").commit();
		assertEquals("", Geowave.getInstance().getRegistrationId(activity));
		Phone.launch(null);
		// Only a token different from the old one shows that the registration was renewed
		Phone.waitFor("a new push token", () -> !token.equals(preferences.getString(Geowave.PROPERTY_REG_ID, null)));
		assertEquals("1.0", preferences.getString("appVersion", null));
		assertTrue(Phone.called("www.platform.example/API/addpushtokenAPI?handsetId=" + HANDSET + "&token=" + preferences.getString(Geowave.PROPERTY_REG_ID, null)));
	}

	@Test
	public void fixesAreTrackedByTheirAccuracy() throws Exception {
		List<String> before = Phone.calls();
		Phone.launch(null);
		// Of 900, 500 and 300 m, only 500 m is tracked: the first fix under 700 m, at latitude 2.5
		fix(1.5, 900);
		fix(2.5, 500);
		fix(3.5, 300);
		Phone.waitFor("the fix under 700 m", () -> Phone.called("www.platform.example/API/LocationTracking?HandsetUDID=" + HANDSET + "&Latitude=2.5&"));
		// 50 m is under 80 m, so it is tracked as well, and it ends the updates
		fix(4.5, 50);
		Phone.waitFor("the fix under 80 m", () -> Phone.called("www.platform.example/API/LocationTracking?HandsetUDID=" + HANDSET + "&Latitude=4.5&"));
		// After the fix under 80 m no listener is left and the Google API client is disconnected
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
		assertFalse(Geowave.getInstance().mGoogleApiClient.isConnected());
		fix(5.5, 40);
		// Leaves time for any call the last fix might still start, so the counts below include it
		Thread.sleep(500);
		// Calls made before this test are left out of the counts
		List<String> tracked = Phone.calls().subList(before.size(), Phone.calls().size());
		// Only the 500 m and the 50 m fixes are tracked: 300 m comes after the first fix under 700
		// m, and 40 m comes after the updates ended
		assertEquals(2, tracked.stream().filter(call -> call.startsWith("www.platform.example/API/LocationTracking")).count());
		List<String> appTracking = tracked.stream().filter(call -> call.startsWith("www.platform.example/api/apptracking.aspx")).collect(Collectors.toList());
		assertEquals(1, appTracking.size());
		// App tracking is sent once, with the first tracked fix
		assertTrue(appTracking.get(0).contains("&lat=2.5&"));
	}

	@Test
	public void stopAndDestroyEndLocationUpdatesButStopKeepsThemAfterAPush() throws Exception {
		ActivityController<MainActivity> app = Phone.start(null);
		// While the app is started there is exactly one location listener
		assertEquals(1, locationManager().getLocationUpdateListeners().size());
		app.pause().stop();
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
		assertFalse(Geowave.getInstance().mGoogleApiClient.isConnected());

		// The campaignID and pushdropID extras mark a launch as opened from a push
		ActivityController<MainActivity> fromPush = Phone.start(new Intent().putExtra("campaignID", "12").putExtra("pushdropID", "34"));
		fromPush.pause().stop();
		// After a push, stop keeps the updates and the connection; only destroy ends them
		assertEquals(1, locationManager().getLocationUpdateListeners().size());
		assertTrue(Geowave.getInstance().mGoogleApiClient.isConnected());
		fromPush.destroy();
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
		assertFalse(Geowave.getInstance().mGoogleApiClient.isConnected());
	}

	@Test
	public void aPushOpensTheCampaignPageWhichTracksItsPagesAndDone() throws Exception {
		MainActivity main = Phone.launch(new Intent().putExtra("campaignID", "12").putExtra("pushdropID", "34"));
		AdWebView campaign = Phone.started(main, AdWebView.class);
		WebView page = Phone.find(campaign.findViewById(android.R.id.content), WebView.class);
		// The campaign page is asked for with the campaign and push drop of the push, and
		// sdkVersion=3
		String url = "https://www.platform.example/SDK_WebView/default.aspx?appID=YOUR_APP_ID&handsetID=" + HANDSET + "&campainID=12&pushdropID=34&sdkVersion=3&platformID=2";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		ImageView header = Phone.find(campaign.findViewById(android.R.id.content), ImageView.class);
		assertEquals(R.drawable.header, shadowOf(header.getDrawable()).getCreatedFromResId());
		TextView done = Phone.find(campaign.findViewById(android.R.id.content), TextView.class);
		assertEquals("X", done.getText().toString());
		assertEquals(Color.BLACK, done.getCurrentTextColor());
		assertEquals(30f, done.getTextSize(), 0.01f);

		String session = Geowave.getInstance().getSessionID();
		// The page's load finishing is what sends the page tracking, so it is called here by hand
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		// The page URL is sent encoded, as one value of the query
		Phone.waitFor("the page tracking", () -> Phone.called("www.adnetwork.example/api/adformat/track.aspx?campaignID=12&sessionID=" + session + "&platformID=android&url=" + Uri.encode(url) + "&handsetID=" + HANDSET));
		done.performClick();
		Phone.waitFor("the done tracking", () -> Phone.called("www.adnetwork.example/api/adformat/trackDone.aspx?campaignID=12&sessionID=" + session + "&platformID=android&handsetID=" + HANDSET));
		// Done sends its tracking and closes the campaign page
		assertTrue(campaign.isFinishing());
	}

	@Test
	public void tapsOnArticlesOpenTheSliderAdvertWhichTracksItsPagesAndDone() throws Exception {
		//A phone whose device ID can't be read, and an app opened from a push: the Android ID and the push's campaign are tracked
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		MainActivity main = Phone.launch(new Intent().putExtra("campaignID", "12").putExtra("pushdropID", "34"));
		Phone.started(main, AdWebView.class);
		NewsReaderActivity reader = Phone.open(main, (ListView) main.findViewById(R.id.listViewTab1), 0);
		// sliderUrl is private, so it is read by reflection; it stays null until the slider advert
		// has been fetched
		Field sliderUrl = Geowave.class.getDeclaredField("sliderUrl");
		sliderUrl.setAccessible(true);
		Phone.waitFor("the slider advert", () -> {
			try {
				return sliderUrl.get(Geowave.getInstance()) != null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		// advertID is 0 while no advert has been shown yet
		assertTrue(Phone.called("www.adnetwork.example/api/adformat/slider.aspx?platformID=android&handsetID=" + HANDSET + "&advertID=0&partnerID=YOUR_APP_ID"));
		//Paging counts taps too: with 4 required, the fifth tap opens the advert
		ViewPager pager = reader.findViewById(R.id.pager);
		// Opening the article was tap 1; pages 1 to 3 are taps 2 to 4
		for (int page = 1; page <= 3; page++) {
			pager.setCurrentItem(page);
		}
		// After four taps no advert is open yet
		assertNull(shadowOf(reader).getNextStartedActivity());
		// Tap 5, back to page 2, opens the advert
		pager.setCurrentItem(2);
		SliderWebView slider = Phone.started(reader, SliderWebView.class);

		WebView page = Phone.find(slider.findViewById(android.R.id.content), WebView.class);
		String url = "http://www.adnetwork.example/adverts/winter-sale.html";
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		String session = Geowave.getInstance().getSessionID();
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		// The slider's tracking adds the advert's ID, 27, and the count of adverts already done, 0
		Phone.waitFor("the page tracking", () -> Phone.called("www.adnetwork.example/api/adformat/track.aspx?campaignID=12&sessionID=" + session + "&platformID=android&url=" + Uri.encode(url) + "&handsetID=" + HANDSET + "&advertID=27&partnerID=YOUR_APP_ID&advertCount=0"));
		TextView done = Phone.find(slider.findViewById(android.R.id.content), TextView.class);
		assertEquals("X", done.getText().toString());
		done.performClick();
		Phone.waitFor("the done tracking", () -> Phone.called("www.adnetwork.example/api/adformat/trackDone.aspx?campaignID=12&sessionID=" + session + "&platformID=android&handsetID=" + HANDSET + "&advertID=27&partnerID=YOUR_APP_ID&advertCount=0"));
		// Done raises the advert count from 0 to 1
		assertEquals(1, Geowave.getInstance().getAdvertCount());
		assertTrue(slider.isFinishing());
	}

}
