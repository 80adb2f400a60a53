package com.calrario.geowave;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Full-screen ad page. It reads the extras "appID", "campaignID", "pushdropID", "headerImageID",
 * "color", "textSize" and "doneString". A missing campaign or pushdrop ID falls back to "0".
 */
public class AdWebView extends Activity {
	private String campaignID;
	private WebView webView;
	LinearLayout linearProgress;
	private String handsetID;
	public static final String sdkVersion = "3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// set Portrait Orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// setLayout parameters.
		ViewGroup.LayoutParams linearParamsLinearLayoutMain = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ViewGroup.LayoutParams linearParamsLinearTitleBar = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ViewGroup.LayoutParams linearParamsFromImage = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams relativeParamsTextDone = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams LinearParamsProgress = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ViewGroup.LayoutParams LinearParamsProgressBar = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Get all layout objects
		LinearLayout linearLayoutMain = new LinearLayout(this);
		linearLayoutMain.setLayoutParams(linearParamsLinearLayoutMain);
		linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
		linearLayoutMain.setBackgroundColor(Color.WHITE);

		RelativeLayout layoutTitleBar = new RelativeLayout(this);
		layoutTitleBar.setLayoutParams(linearParamsLinearTitleBar);

		ImageView imageFromHome = new ImageView(this);
		// Get the image id from initialising intent
		try {
			imageFromHome
					.setImageResource(getIntent().getIntExtra("headerImageID", 0));
		} catch (Exception e) {
		}
		imageFromHome.setLayoutParams(linearParamsFromImage);

		layoutTitleBar.addView(imageFromHome);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// webViewClient is a field initializer, so it is already assigned when onCreate runs, even
		// though it is declared further down.
		webView.setWebViewClient(webViewClient);

		TextView textDone = new TextView(this);
		textDone.setLayoutParams(relativeParamsTextDone);
		textDone.setOnClickListener(textClickListener);
		textDone.setText("Done");
		// Replace the text with the Done string passed by the caller
		try {
			if (getIntent().getStringExtra("doneString") != null)
				textDone.setText(getIntent().getStringExtra("doneString"));
		} catch (Exception e) {
		}
		// Check if user set the header text color otherwise default to black
		try {
			textDone.setTextColor(getIntent().getIntExtra("color", Color.BLACK));
		} catch (Exception e) {
		}

		// Check if user set the header text size otherwise default to 20
		try {
			// The defaults apply only when the extra is absent, not when it holds 0.
			// setTextSize(int) takes the value in scaled pixels.
			textDone.setTextSize(getIntent().getIntExtra("textSize", 20));
		} catch (Exception e) {
		}

		// RelativeLayout params
		RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		rLParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rLParams.setMargins(0, 0, 20, 0);
		layoutTitleBar.addView(textDone, rLParams);
		// setProgressBar
		linearProgress = new LinearLayout(this);
		linearProgress.setLayoutParams(LinearParamsProgress);
		linearProgress.setOrientation(LinearLayout.VERTICAL);
		linearProgress.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		linearProgress.setVisibility(View.VISIBLE);

		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		progressBar.setLayoutParams(LinearParamsProgressBar);
		linearProgress.addView(progressBar);
		// Add all components to main layout
		
		if (getIntent().getIntExtra("headerImageID", 0) != 0)
			linearLayoutMain.addView(layoutTitleBar);
		
		// With headerImageID 0 the title bar is left out, and with it the Done text, so back is
		// then the only way to close the page.
		linearLayoutMain.addView(webView);
		// The spinner fills the space below the web view until the first onPageFinished hides it.
		linearLayoutMain.addView(linearProgress);

		TelephonyManager mngr = (TelephonyManager) getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		handsetID = "";
		try {
			// getDeviceId can throw without the phone-state permission. Both that and a null
			// result fall back to ANDROID_ID, the same rule Geowave.setActivity uses.
			if (mngr.getDeviceId() != null)
				handsetID = mngr.getDeviceId();
			else
				handsetID = Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			handsetID = Settings.Secure.getString(getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		
		String pushDropId = "0";		
		try {
			if (getIntent().hasExtra("pushdropID"))
				pushDropId = getIntent().getStringExtra("pushdropID");
		} catch (Exception e) {
		}		

		//Get the CampaignID from intent
		campaignID = "0";
		try {
			if (getIntent().hasExtra("campaignID"))
				campaignID = getIntent().getStringExtra("campaignID");
		} catch (Exception e) {
		}
		
		// Load the url in WebView
		try {
			// Values are appended without URL encoding. A missing appID is sent as the text null.
			webView.loadUrl("https://www.platform.example/SDK_WebView/default.aspx"+"?appID="
					+ getIntent().getStringExtra("appID") + "&handsetID="
					+ handsetID + "&campainID="
					+ campaignID + "&pushdropID="+pushDropId+"&sdkVersion="+sdkVersion+"&platformID=2");
		} catch (Exception e) {
		}

		// Add main view to content view
		setContentView(linearLayoutMain);
	}

	// WebView Client
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links load inside this view rather than an external browser. Returning true tells
			// WebView the load is already handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String linkUrl) {
			// Only the first finished page changes anything here; later calls keep the spinner
			// gone.
			linearProgress.setVisibility(View.GONE);
			// onPageFinished can fire more than once for one URL. Only a repeat of the immediately
			// previous URL is skipped, so the sequence A, B, A reports A twice.
			if(getLastUrlFrame().equals(linkUrl))
			{
				//do nothing
			}
			else
			{
					hitAPIforTracking(false,linkUrl);
					setLastUrlFrame(linkUrl);
			}
		}
	};
	/**
	 * Starts empty rather than null, so the first equals() comparison in onPageFinished works.
	 */
	String lastURLframe = "";
	
	private void hitAPIforTracking(final boolean trackingDone, final String url) {

		// Network I/O runs on its own thread; on the main thread it would throw
		// NetworkOnMainThreadException. Failures are only logged, and the thread may outlive the
		// activity.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String requestURL;
				// The page URL is Uri.encode'd because it carries its own ? and & characters. The
				// done call sends no URL. sessionID comes from the Geowave singleton and is the
				// text null if startGeowave has not run.
				if (!trackingDone) {
					requestURL = "https://www.adnetwork.example/api/adformat/track.aspx?campaignID="
							+ campaignID
							+ "&sessionID="
							+ Geowave.getInstance().getSessionID()
							+ "&platformID=android&url="
							+ Uri.encode(url)
							+ "&handsetID="
							+ handsetID
							+ "&advertID=0&partnerID="+Geowave.getInstance().getAppID()+"&advertCount=0";
				} else {
					requestURL = "https://www.adnetwork.example/api/adformat/trackDone.aspx?campaignID="
							+ campaignID
							+ "&sessionID="
							+ Geowave.getInstance().getSessionID()
							+ "&platformID=android&handsetID="
							+ handsetID + "&advertID=0&partnerID="+Geowave.getInstance().getAppID()+"&advertCount=0";
				}
				HttpParams connectionParameters = new BasicHttpParams();
				HttpGet httpGetMethod = new HttpGet(requestURL);

				HttpClient httpClient;
				httpClient = new DefaultHttpClient(connectionParameters);
				try {
					HttpResponse httpResponce = httpClient.execute(httpGetMethod);
					// The body stream is opened but not read. The shutdown below releases the
					// connection either way.
					httpResponce.getEntity().getContent();
				} catch (Exception e) {
					Log.v("Excep", String.valueOf(e.getMessage()));

				}
				httpClient.getConnectionManager().shutdown();

			}
		});
		thread.start();
	}

	/*
	 * Click Listeners
	 */
	View.OnClickListener textClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Done is reported before finish(), and the request thread keeps running after the
			// activity closes.
			hitAPIforTracking(true, "");
			finish();
		}
	};

	/*
	 * Getters & Setters
	 */
	private String getLastUrlFrame() {
		return lastURLframe;
	}

	/**
	 * Returns the value just stored.
	 */
	private String setLastUrlFrame(String urlFrame) {
		return lastURLframe = urlFrame;
	}
}
