/*
 * Shows a web page inside this activity, under an optional header that holds a tappable "Done"
 * text, and reports viewing activity to a tracking endpoint. onCreate reads the intent extras into
 * fields, builds the layout in code and starts loading the page. The WebViewClient then hides the
 * progress overlay and reports each newly finished URL through hitAPIforTracking. A tap on Done
 * sends a completion report and closes the activity. The tracking fields (campaignID, handsetID,
 * advertID) are all set in onCreate, and the client callbacks arrive on the main thread after
 * onCreate returns, so the fields are already filled when the reports are built.
 */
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class SliderWebView extends Activity{
	
	private String url;
	private String advertID;
	private String partnerID;
	private String pushDropID;
	private String campaignID;
	private WebView webView;
	
	public static final String sdkVersion = "3";
	
	/**
	 * Holds the last URL that was reported. It starts empty, so the first finished page with a
	 * non-empty URL is always reported.
	 */
	String lastURLframe = "";
	LinearLayout linearProgress;
	private String handsetID;
	WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String urlLoaded){
			// The overlay is hidden on every finished load, including redirects, so it only covers
			// the first load.
			linearProgress.setVisibility(View.GONE);
			// Only back-to-back repeats are skipped. For loads A, A, B, A, reports go out for A, B
			// and A.
			if(!getLastUrlFrame().equals(urlLoaded)){
				hitAPIforTracking(false,urlLoaded);
				setLastUrlFrame(urlLoaded);
			}
		}
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
			
		}
	};
	
	
	OnClickListener textClickListener =  new OnClickListener(){
		
		@Override
		public void onClick(View v){
			// An empty url is passed because the done request does not send a url parameter. The
			// report thread keeps running after finish().
			hitAPIforTracking(true, "");
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate (savedInstanceState);
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   LinearLayout view = new LinearLayout(this);
	   view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT)); 
	   view.setOrientation(LinearLayout.VERTICAL); 
	   view.setBackgroundColor(Color.WHITE);
	   
	 
	   
	   RelativeLayout header = new RelativeLayout(this);
	   header.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	   
	   ImageView imageView = new ImageView(this);
	   try{
		   imageView.setImageResource(getIntent().getIntExtra("headerImageID", 0));
	   }catch(Exception e){
		  
	   }
	   imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	   header.addView(imageView);
	   
	   webView = new WebView(this);
	   // The weight of 1.0 lets the web view take the vertical space left under the header.
	   LinearLayout.LayoutParams lpWeb = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1.0f);
	   webView.setLayoutParams(lpWeb);
	   webView.getSettings().setJavaScriptEnabled(true);
	   webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	   webView.setWebViewClient(webViewClient);
	   url = "";
	   // A missing extra makes getStringExtra return null, which replaces the "" preset. The try
	   // only guards against exceptions.
	   try{ url = getIntent().getStringExtra("url"); } catch(Exception e){}
	   advertID = "";
	   try{ advertID = getIntent().getStringExtra("advertID"); } catch(Exception e){}
	   webView.loadUrl(url);
	  
	   linearProgress = new LinearLayout(this);
	   linearProgress.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT) );
	   linearProgress.setOrientation(LinearLayout.VERTICAL);
	   linearProgress.setGravity(Gravity.CENTER);
	   linearProgress.setVisibility(View.VISIBLE);
	   
	   
	   ProgressBar progressBar = new ProgressBar(this,null,android.R.attr.progressBarStyleSmall);
	   progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	   linearProgress.addView(progressBar);
	  
	   
	   TextView doneText = new TextView(this);
	   doneText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	 
	   doneText.setOnClickListener(textClickListener);
	   try{ doneText.setTextColor(getIntent().getIntExtra("color", Color.BLACK)); }catch(Exception e){}
	   try{
		   String auxText = getIntent().getStringExtra("doneString"); 
		   // Falls back to "Done" when the extra is missing or empty.
		   if(auxText!=null && !auxText.equals(""))doneText.setText(auxText);
		   else doneText.setText("Done");
	   }catch(Exception e){
		   doneText.setText("Done");
	   }
	   try{
		   // setTextSize(float) reads the value as scaled pixels, so the default is 20sp.
		   doneText.setTextSize(getIntent().getIntExtra("textSize", 20)); 
	   }catch(Exception e){
		   
	   }
	   
	   RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(
	                                       LayoutParams.WRAP_CONTENT, 
	                                       LayoutParams.WRAP_CONTENT);
	   rLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
	   rLParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	   // The right margin of 20 is in pixels, not dp.
	   rLParams.setMargins(0, 0, 20, 0);
	   
	   
	   header.addView(doneText, rLParams);
	   
	   // The Done text lives in the header, so it only appears when a non-zero header image ID was
	   // passed.
	   if(getIntent().getIntExtra("headerImageID", 0)!=0)view.addView(header);
	   view.addView(webView);
	   view.addView(linearProgress);
	   final TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
	 
	   handsetID="";
	   try{ 
			// Prefers the telephony device ID. ANDROID_ID is used when that ID is null or the call
			// throws.
			if(telephonyManager.getDeviceId()!=null)handsetID = telephonyManager.getDeviceId();
			else handsetID =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e){
			handsetID =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	   
	   pushDropID = "0";
	   // A missing extra turns the "0" preset into null here. campaignID on the next line checks
	   // hasExtra first, so it keeps "0".
	   try{ pushDropID = getIntent().getStringExtra("pushdropID"); } catch(Exception e){}
	   campaignID = "0";
	   try{ if(getIntent().hasExtra("campaignID")) campaignID = getIntent().getStringExtra("campaignID"); } catch(Exception e){}
	   
	   setContentView(view);
	}
	
	/**
	 * Builds and sends one GET on a new thread and does not wait for it. The done variant leaves
	 * out the url parameter. Only the page URL goes through Uri.encode, so its own ? and & do not
	 * split the query.
	 */
	private void hitAPIforTracking(final boolean trackingDone, final String url) {
	
		
		Thread thread = new Thread(new Runnable() {	
			@Override
			public void run() {	
				
				String apiUrl = "";
				if(trackingDone)apiUrl = "https://www.adnetwork.example/api/adformat/trackDone.aspx?campaignID="+campaignID+"&sessionID="+Geowave.getInstance().getSessionID()+"&platformID=android&handsetID="+handsetID+"&advertID="+advertID+"&partnerID="+Geowave.getInstance().getAppID()+"&advertCount="+Geowave.getInstance().getAdvertCount();
				else apiUrl = "https://www.adnetwork.example/api/adformat/track.aspx?campaignID="+campaignID+"&sessionID="+Geowave.getInstance().getSessionID()+"&platformID=android&url="+Uri.encode(url)+"&handsetID="+handsetID+"&advertID="+advertID+"&partnerID="+Geowave.getInstance().getAppID()+"&advertCount="+Geowave.getInstance().getAdvertCount();
				// The increment runs after the URL is built, so the request carries the old count.
				// A count of 2 is sent as advertCount=2 and then becomes 3.
				if(trackingDone)Geowave.getInstance().incrementAdvertCount();
		    	HttpParams httpParameters = new BasicHttpParams();
		        HttpGet get = new HttpGet(apiUrl);
		        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		        try{
		        	// The response stream is opened but never read. Failures are only logged with
		        	// tag "Excep", and the connection manager is shut down either way.
		        	client.execute(get).getEntity().getContent();
		        }catch(Exception e){
		        	Log.v("Excep", String.valueOf(e.getMessage()));
		        }
		        client.getConnectionManager().shutdown();
				
			}	
		});
		thread.start();
	}

	private String getLastUrlFrame(){
		return lastURLframe;
	}
	
	private String setLastUrlFrame(String newUrl){
		lastURLframe = newUrl;
		return newUrl;
	}
	

}
