package com.calrario.scotlandnow;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

//Starts Scotland Now as the phone's launcher would, with Robolectric as its host, and prints what the screen shows.
//The README's start command runs it; its name keeps it out of a plain test run.
@RunWith(Phone.Runner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This is the intent the launcher would use for the package.
		MainActivity activity = Phone.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calrario.scotlandnow"));
		ListView home = activity.homeListView;
		//The home feed and its thumbnails come from the network
		Phone.waitUntil(() -> ShadowToast.getLatestToast() != null || Phone.thumbnailsDownloaded(home));

		System.out.println("\n=== Scotland Now ===");
		StringBuilder labels = new StringBuilder("Tabs:");
		for (String tab : new String[] {MainActivity.TAB1, MainActivity.TAB2, MainActivity.TAB3, MainActivity.TAB4, MainActivity.TAB5}) {
			labels.append(" [").append(Phone.tabLabel(activity, tab)).append("]");
		}
		System.out.println(labels);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Home:");
		// Only rows laid out as children are printed, not the whole adapter.
		for (int i = 0; i < home.getChildCount(); i++) {
			View row = home.getChildAt(i);
			ImageView thumbnail = row.findViewById(R.id.thumbnailImageView);
			// This compares by identity with the downloaded bitmap. A missing key gives null, so
			// false. A drawable that is not a BitmapDrawable throws.
			boolean downloaded = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == activity.imageDownloader.getImages().get(thumbnail.getTag());
			System.out.println("  " + ((TextView) row.findViewById(R.id.titleTextView)).getText() + (downloaded ? "   [thumbnail " + thumbnail.getTag() + "]" : "   [default thumbnail]"));
		}
		System.out.println();
	}

}
