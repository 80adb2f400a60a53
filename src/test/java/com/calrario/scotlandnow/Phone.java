package com.calrario.scotlandnow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrario.geowave.Geowave;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

//The phone that the tests and StartApp run the app on: Robolectric is its host, the stand-in server answers its hosts
public class Phone {

	//Robolectric with the app's Apache HTTP client whole, as a phone's Apache HTTP library is: android-all holds
	//a few org.apache.http classes of its own (the SSL socket factory among them), which break HTTPS in httpclient
	public static class Runner extends RobolectricTestRunner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes under org.apache.http. are left to the parent class loader, so the app's own
			// httpclient is used instead of android-all's copies. The trailing dot limits this to
			// that package and the packages under it.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	//Launches MainActivity as a new process of the app would start: a phone has an Android ID, the app's singletons start afresh
	public static ActivityController<MainActivity> start(Intent intent) throws ReflectiveOperationException {
		// The ID is put in place before buildActivity, so the activity finds it as soon as it is
		// created.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b14d068");
		// Statics outlive a test in the same JVM. Without clearing them, one start would inherit
		// the last one's downloads, news and font.
		ImageDownloader.instance = null;
		GalleryImageDownloader.instance = null;
		NewsSingleton.instance = null;
		NewsFragment.currentFontIndex = 2;
		// Geowave's instance field is cleared by reflection. The other singletons are assigned
		// directly.
		Field geowave = Geowave.class.getDeclaredField("instance");
		geowave.setAccessible(true);
		geowave.set(null, null);
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	public static MainActivity launch(Intent intent) throws ReflectiveOperationException {
		return start(intent).get();
	}

	public static CharSequence tabLabel(MainActivity activity, String tab) {
		View indicator = shadowOf(shadowOf(activity.tabHost).getSpecByTag(tab)).getIndicatorAsView();
		return ((TextView) indicator.findViewById(R.id.customTabTextTextView)).getText();
	}

	//Whether the thumbnail of each row of the list was downloaded
	public static boolean thumbnailsDownloaded(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (!ImageDownloader.getInstance().getImages().containsKey(list.getChildAt(i).findViewById(R.id.thumbnailImageView).getTag())) {
				return false;
			}
		}
		// An empty list gives false, so waitUntil keeps waiting until rows exist and every one has
		// its image.
		return list.getChildCount() > 0;
	}

	//Lets the main looper run until the condition holds, for 20 s at the most
	public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		// There are at most 400 rounds. Each sleeps 50 ms of real time (20 s in all) and moves the
		// looper's clock 100 ms (40 s in all).
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			// The sleep gives background download threads real time to finish.
			Thread.sleep(50);
		}
		return false;
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		assertTrue("waited for " + what, waitUntil(condition));
	}

	//Whether the call is in the calls log
	public static boolean called(String call) {
		for (String line : calls()) {
			// This is a prefix match, so "host/path" matches a call with any query.
			if (line.startsWith(call)) {
				return true;
			}
		}
		return false;
	}

	//The calls the stand-in server was sent for the Geowave platform and the ad network
	public static List<String> calls() {
		try {
			// The calls.log system property must name the log that StubServer writes. If the log
			// can't be read, the test fails.
			return Files.readAllLines(Paths.get(System.getProperty("calls.log")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	//The next activity that the given one started, run as the phone would
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue, so repeated calls check
		// successive starts.
		assertTrue("started " + type.getSimpleName(), intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	//A tap on the entry at this position of the tab's list, once the list is there
	public static NewsReaderActivity open(MainActivity main, ListView list, int position) throws InterruptedException {
		waitFor("the list", () -> list.getAdapter() != null);
		// The position is passed as the item id too. There is no row view.
		list.performItemClick(null, position, position);
		return started(main, NewsReaderActivity.class);
	}

	//The first view of the given type in a tree
	public static <T extends View> T find(View root, Class<T> type) {
		// The search is depth first and checks the root itself. It returns null if nothing
		// matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
