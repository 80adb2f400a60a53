package com.calrario.scotlandnow;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

//Starts Scotland Now as the phone's launcher would, with Robolectric as its host, and prints what the screen shows.
//The README's start command runs it; its name keeps it out of a plain test run.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		//A phone has an Android ID: the host gives this one
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b14d068");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calrario.scotlandnow");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ListView home = activity.findViewById(R.id.listViewTab1);
		//The home feed and its thumbnails come from the network: we let the main looper run until they are in, or 30 s have gone
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null && !(home.getAdapter() != null && allThumbnailsShown(home)); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(100);
		}

		System.out.println("\n=== Scotland Now ===");
		StringBuilder labels = new StringBuilder("Tabs:");
		for (String tab : new String[] {MainActivity.TAB1, MainActivity.TAB2, MainActivity.TAB3, MainActivity.TAB4, MainActivity.TAB5}) {
			View indicator = shadowOf(shadowOf(activity.tabHost).getSpecByTag(tab)).getIndicatorAsView();
			labels.append(" [").append(((TextView) indicator.findViewById(R.id.customTabTextTextView)).getText()).append("]");
		}
		System.out.println(labels);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Home:");
		for (int i = 0; i < home.getChildCount(); i++) {
			View row = home.getChildAt(i);
			ImageView thumbnail = row.findViewById(R.id.thumbnailImageView);
			boolean downloaded = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == ImageDownloader.getInstance().getImages().get(thumbnail.getTag());
			System.out.println("  " + ((TextView) row.findViewById(R.id.titleTextView)).getText() + (downloaded ? "   [thumbnail " + thumbnail.getTag() + "]" : "   [default thumbnail]"));
		}
		System.out.println();
	}

	private static boolean allThumbnailsShown(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView thumbnail = list.getChildAt(i).findViewById(R.id.thumbnailImageView);
			if (!ImageDownloader.getInstance().getImages().containsKey(thumbnail.getTag())) {
				return false;
			}
		}
		return list.getChildCount() > 0;
	}

}
