package com.calrario.geowave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * Main Geowave class for integrating with google play services & register for cloud messaging.
 *
 */
public class Geowave implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
	// Number of times advert taps required
	private  int adTapsRequired = 5;
	private int tapAdCounter;
	private int advertCount;
	private Activity activity;
	private String handsetID;
	private String projectID;
	private String appID;
	/**
	 * Static, so it is shared by every caller. startGeowave clears it, and it is set once a coarse
	 * fix under 700 m has been sent.
	 */
	private static boolean stop;
	//session ID to be used as a request parameter during location tracking
	private String sessionID;
	//Preferences key for the stored registration ID.
	public static final String PROPERTY_REG_ID = "registration_idv1";
	//Helper class that wraps the connection between Google Play Services and our app (Geowave).
	//It provides access to the most recent location, location updates, and more.
	GoogleApiClient mGoogleApiClient;
	//LocationRequest stores requirements for location requests, such as desired accuracy.
	private static LocationRequest mLocationRequest;
	//Keeps track of how we reach the campaign within the app.
	private String openFromPush;
	//Campaign ID from the push notification
	private String campaignID;
	//pushdropID from the push notification
	private String pushdropID;
	//Header image resource ID
	private int headerImageID;
	//Header text color
	private int color;
	//Header text size
	private int textSize;
	//Header Text
	private String doneString;
	//Advertising ID
	private String advertisingID;
	//Advertising ID Enable
	private boolean isAdvertisingIDenabled;
	//Fetches the advertising ID
	private Thread advertisingThread;
	//Slider Advert URL
	private String sliderUrl;
	//Slider Advert ID
	private String sliderAdvertID;
	private static Geowave instance = null;
	//SDK version.
	public static final String sdkVersion = "4";
	//Checks if the first location tracking.
	private boolean isFirstTimeTracking = true; 
	
	
	private Geowave() {
		
	}

	/**
	 * Not synchronized. The first call should happen on the main thread before worker threads,
	 * such as AdWebView's tracking thread, call it. The counters persist for the life of the
	 * process.
	 */
	public static Geowave getInstance() {
		if (instance == null) {
			instance = new Geowave();
			instance.tapAdCounter = 0;
			instance.advertCount = 0;
		}
		return instance;
	}

	/**
	 * fetchAdvertisingInformation must run first. The worker joins advertisingThread, and joining
	 * a null thread throws a NullPointerException that is not caught here.
	 */
	private void registerHandset() {
				// Store handset registration
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						//The registration carries the advertising ID: we wait until it is fetched
						try { advertisingThread.join(); } catch (InterruptedException e) { }

						// If the fetch failed, advertisingID is "" and adIDenabled is false, its
						// default.
						String requestURL = "https://www.platform.example/api/RegisterHandset.aspx?deviceName=android&"
								+ "partnerID=" + appID
								+ "&handsetID=" + handsetID
								+ "&sdkVersion="+sdkVersion
								+ "&advertiserID="+advertisingID
								+ "&adIDenabled="+isAdvertisingIDenabled; 
						
						HttpParams connectionParameters = new BasicHttpParams();
						HttpGet httpGetMethod = new HttpGet(requestURL);

						HttpClient httpClient;
						httpClient = new DefaultHttpClient(connectionParameters);
						// The response is ignored and failures are dropped silently.
						try {
							HttpResponse httpResponce = httpClient
									.execute(httpGetMethod);
							httpResponce.getEntity()
									.getContent();

						} catch (Exception e) {
							
						}
						httpClient.getConnectionManager().shutdown();

					}
				});
				thread.start();
		}

	//This is called when we have a new location to process
	private void trackLocation(Location location) 
		{
				Log.d("Geowave", "Location tracked");
				final Location fLocation = location;
				//Set the location attributes
				if (isFirstTimeTracking) {
					// The flag is cleared on the calling thread before the worker starts, so only
					// the first tracked fix sends this request.
					isFirstTimeTracking = false;
					Thread locationThread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Sends the push campaign, the pushdrop ID and whether the launch came
							// from a push, together with the first fix.
							String requestURL = "https://www.platform.example/api/apptracking.aspx?"
									+ "handsetID=" + handsetID
									+ "&lat=" + fLocation.getLatitude()
									+ "&lon=" + fLocation.getLongitude()
									+ "&appID=" + appID
									+ "&sessionID=" + sessionID
									+ "&isOpenFromPush="+openFromPush
									+ "&accuracy=" + fLocation.getAccuracy()
									+ "&campainID="+campaignID
									+ "&platformID=2" 
									+ "&pushDropID="+pushdropID
									+ "&sdkversion="+sdkVersion;
							
							HttpParams connectionParameters = new BasicHttpParams();
							HttpGet httpGetMethod = new HttpGet(requestURL);

							HttpClient httpClient;
							httpClient = new DefaultHttpClient(connectionParameters);
							try {
								HttpResponse httpResponce = httpClient
										.execute(httpGetMethod);
								httpResponce.getEntity()
										.getContent();
							} catch (Exception e) {
								e.printStackTrace();
							}
							httpClient.getConnectionManager().shutdown();

						}
					});
					locationThread.start();
				}
		
				//Track location
				Thread thread = new Thread(new Runnable()
		
				{
		
					@Override
					public void run() {
						// Sent for every tracked fix, the first one included.
						String requestURL = "https://www.platform.example/API/LocationTracking?"
								+ "HandsetUDID=" + handsetID
								+ "&Latitude=" + fLocation.getLatitude()
								+ "&Longitude=" + fLocation.getLongitude()
								+ "&AppID=" + appID;
						
						HttpParams connectionParameters = new BasicHttpParams();
						HttpGet httpGetMethod = new HttpGet(requestURL);
						HttpClient httpClient;
						httpClient = new DefaultHttpClient(connectionParameters);
						try {
							HttpResponse httpResponce = httpClient.execute(httpGetMethod);
							httpResponce.getEntity().getContent();
						} catch (Exception e) {
							e.printStackTrace();
						}
						httpClient.getConnectionManager().shutdown();
		
					}
				});
				thread.start();
	}
	
	//Generate random string to be used for creating a session unique ID.
	private String getRandomString(int sizeOfRandomString)
	{
		// 36 symbols, so 8 characters give 36^8, about 2.8 trillion, combinations. A size of 0
		// returns "".
		String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<sizeOfRandomString;++i)
			sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
		return sb.toString();
	}
	
	// Register with Google CM Servers.
	private void registerInBackground() 
	{
		// gcm.register blocks on the network, so it runs in doInBackground.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) 
			{

				try
				{	
					//Connect to Google Play Store, get the registration id, store it on our database for future operations.
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
					// projectID must be set through setProjectID before start.
					String regid = gcm.register(projectID);
					
					//Register pushToken to geowave backend
					HttpParams connectionParameters = new BasicHttpParams();
					String requestURL = "https://www.platform.example/API/addpushtokenAPI?handsetId="+handsetID+"&token="+regid+"&appID="+appID+"&platformID=2"+"&sdkversion="+sdkVersion;
					HttpGet httpGetMethod = new HttpGet(requestURL);
					HttpClient httpClient = new DefaultHttpClient(connectionParameters);
					try {
						HttpResponse httpResponce = httpClient.execute(httpGetMethod);
						httpResponce.getEntity().getContent();
						// The ID is stored only after the backend call succeeds. If that call
						// fails, nothing is stored and the next start registers again.
						storeRegistrationId(activity, regid);
					} catch (Exception exception) {
						Log.v("Excep", String.valueOf(exception.getMessage()));
					}
					httpClient.getConnectionManager().shutdown();
				
				}
				catch(Exception exception)
				{
					Log.e("ClientProtocolException", String.valueOf(exception.getMessage()));
				}
				
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.execute(null,null,null);
	}
	
	//Get the registration ID so that it can be used when sending data to the database.
	//ID will be used to send out push notifications of this application.
	//If the app version changes the current ID is discarded and we force a new registration ID.
	public String getRegistrationId(Context context) 
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID,"");
		if (registrationId.equals("")) 
		{
			return "";
		}
		
		//Get the app version if it has been changed or updated so we keep a different registration ID for this app version.
		String registeredVersion = "";
		// If the package lookup fails, the stored ID is returned without a version check.
		PackageInfo pInfo;
		try 
		{
			// Uses the stored activity, not the context argument, so setActivity must have run.
			PackageManager packageManager = activity.getPackageManager();
			String packageName = activity.getPackageName();
			pInfo = packageManager.getPackageInfo(packageName, 0);
			registeredVersion = prefs.getString("appVersion", "");
			String currentVersion =  pInfo.versionName;
			if(!registeredVersion.equals(currentVersion))
			{
				return "";
			}
		} catch (PackageManager.NameNotFoundException exception) 
		{
			exception.printStackTrace();
		}
		return registrationId;
	}
	
	//Store the registration ID togther with the app versionName.
	private void storeRegistrationId(Context context, String registrationId)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		PackageInfo pInfo;
		try
		{			
			PackageManager packageManager = activity.getPackageManager();
			String appName = activity.getPackageName();
			pInfo = packageManager.getPackageInfo(appName, 0);
			String appVersion =  pInfo.versionName;
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, registrationId);
			editor.putString("appVersion", appVersion);
			// commit() writes synchronously, which is acceptable here because the caller runs on
			// the AsyncTask thread.
			editor.commit();
		}
		catch(PackageManager.NameNotFoundException exception)	
		{
			exception.printStackTrace();
		}
	}
	
	private SharedPreferences getGCMPreferences(Context context)
	{
		// The file is named after the current activity's class name and the context argument is
		// not used. Each activity passed to setActivity therefore keeps its own registration ID.
		return activity.getSharedPreferences(this.activity.getLocalClassName(), Context.MODE_PRIVATE);
	}
	
	//Start Geowave service.
	public void startGeowave()
	{
		//Create GoogleAPIClient, Geowave implements the callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this.activity)
        	.addApi(LocationServices.API)
        	.addConnectionCallbacks(this)
        	.addOnConnectionFailedListener(this)
        	.build();
		
		//Generate a session ID to be unique, and random.
		//This is sent to us when tracking location and also server side to match impressions at the back end.
		sessionID = handsetID.substring(0,4);
		// Example: handset ID "a1b2c3d4", time 1234567890123 and suffix "k3j9x0qp" give
		// "a1b21234567890123k3j9x0qp". The substring above needs at least 4 characters; a shorter
		// or null handset ID throws, and start() swallows that, leaving Geowave unstarted.
		sessionID += System.currentTimeMillis();
		//Random suffix after the timestamp.
		sessionID += getRandomString(8);
		
		//If we have a campaign ID from the notification, we'll launch it above viewcontroller on load.
		if(!campaignID.equals("0")) 
		{
			// These extras mirror what AdWebView reads. setActivity sets campaignID to "0" unless
			// the launch intent carried one.
			Intent intent = new Intent(activity, AdWebView.class);
			intent.putExtra("campaignID", this.campaignID);
			intent.putExtra("pushdropID", this.pushdropID);
			intent.putExtra("headerImageID", this.headerImageID);
			intent.putExtra("appID", this.appID);
			intent.putExtra("color", this.color);
			intent.putExtra("textSize", this.textSize);
			intent.putExtra("doneString", this.doneString);
			this.activity.startActivity(intent);
		}
		
		// Clearing the flag lets one coarse fix be tracked again for this start.
		stop = false;
		
		//GET ADVERTISING ID
		fetchAdvertisingInformation();	
		// This must follow fetchAdvertisingInformation, because registerHandset joins the thread
		// stored there.
		registerHandset();

		//check if we have Google PlayServices enabled.
		if(this.checkPlayServices())
		{
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS)
			{
				String strRegistrationId = this.getRegistrationId(this.activity);
				if(strRegistrationId.equals("")) 
				{
					// Runs only when no valid ID is stored, meaning it is empty or saved under
					// another app version.
					registerInBackground();
				}
				mLocationRequest = LocationRequest.create();
				mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		        // 10000 ms gives one update every 10 s until a fix under 80 m stops them.
		        mLocationRequest.setInterval(10000);
		        // Location updates are requested in onConnected, once this connect completes.
		        mGoogleApiClient.connect();
			}
		}
	}
	
	public void fetchAdvertisingInformation(){
	
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				advertisingID = "";
				AdvertisingIdClient.Info adInfo = null;
				try {
					// getAdvertisingIdInfo blocks and throws IllegalStateException on the main
					// thread, hence the worker thread.
					adInfo= AdvertisingIdClient.getAdvertisingIdInfo(activity);
				} catch (IOException e) {
					// Unrecoverable error connecting to Google Play services (e.g.,
					// the old version of the service doesn't support getting AdvertisingId).
					Log.d("Error", "Could not connect to Google Play services. Unrecoverable error");
				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services is not available entirely.
					Log.d("Error", "Google Play services is not available entirely");
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} 
				if(adInfo != null) {
					advertisingID = adInfo.getId();
					// With limit ad tracking switched on, the ID is reported as not enabled.
					isAdvertisingIDenabled = !adInfo.isLimitAdTrackingEnabled();
				}
			}
		});
		//The handset registration that follows waits for it
		advertisingThread = thread;
		thread.start();
    }
	
	//Setters
	public void setHeaderImage(int headerImage) 
	{
		this.headerImageID = headerImage;
	}
	
	public void setDoneString(String doneString) 
	{
		this.doneString = doneString;
	}
	
	public void setHeaderTextColor(int color) 
	{
		this.color = color;
	}
	
	public void setHeaderTextSize(int textSize) 
	{
		this.textSize = textSize;
	}
	
	/**
	 * Every exception from startGeowave is swallowed, including the substring on a short handset
	 * ID, so callers get no signal of failure.
	 */
	public void start()
	{
		try {
			startGeowave();
		} catch (Exception e) {
		}
	}
	
	/**
	 * After a push launch, updates and the connection are left running; destroy() or forceStop()
	 * ends them. Needs setActivity for openFromPush and startGeowave for the client, otherwise a
	 * NullPointerException is thrown.
	 */
	public void stop()
	{
		//check if we have Google PlayServices enabled.
		if(checkPlayServices()&&!this.openFromPush.equals("yes"))
		{
			//Remove location updates to save battery.
			if(mGoogleApiClient.isConnected())
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			//Disconnect Google Play services connection.
			mGoogleApiClient.disconnect();
		}
		
	}
	
	public void destroy()
	{
		//check if we have Google PlayServices enabled.
		if(checkPlayServices())
		{
			//Remove location updates to save battery.
			if(mGoogleApiClient.isConnected())
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			//Disconnect Google Play services connection.
			mGoogleApiClient.disconnect();
		}
		
	}

	/**
	 * No Play Services check here. startGeowave must have built the client.
	 */
	public void forceStop()
	{
			if(mGoogleApiClient.isConnected())
			{
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			}
			mGoogleApiClient.disconnect();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i("GoogleApiclient", "GoogleApiClient connection has failed");
	}

	/**
	 * Runs after connect(). mLocationRequest is static and is set in startGeowave just before
	 * connect.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		//request location updates
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i("GoogleApiClient", "GoogleApiClient connection has been suspend");
	}
	
	//Take an activity and store it globally, we need it!
	public void setActivity(Activity activity)
	{
		// Must be called before startGeowave, which reads the handset ID, campaignID and
		// pushdropID set here.
		this.activity = activity;
		this.handsetID = "hIDandroid";
		//The device ID from TelephonyManager is used as the handset ID;
		//if it is null, the Android ID is used instead.
		try 
		{
			TelephonyManager mngr = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			if(mngr.getDeviceId()!=null)
				this.handsetID = mngr.getDeviceId();
			else
				this.handsetID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e)
		{
			this.handsetID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		//Keeping track of how we launch the app
		openFromPush = "no";
		
		try
		{
	        // getExtras() returns null when the intent carries none. containsKey then throws
	        // inside the inner try, and each ID falls back to "0".
	        Bundle extras = activity.getIntent().getExtras();
	        String gcmString;
	        
	        //Trying to get the campaign ID
	        try
	        {
	        	if(extras.containsKey("campaignID"))
	        	{
	        		// toString() also accepts non-string extras such as numbers. Either key marks
	        		// the launch as coming from a push.
	        		gcmString = extras.get("campaignID").toString();
	    			this.campaignID = gcmString;
	    			openFromPush = "yes";
	        	}        		
	        	else
	        	{
	        		this.campaignID = "0";
	        	}
	        }
	        catch (Exception e) 
	        {
				this.campaignID = "0";
			}
	        
	        // Trying to get the push drop ID
	        try
	        {
	        	if(extras.containsKey("pushdropID"))
	        	{
	        		gcmString = extras.get("pushdropID").toString();
	    			this.pushdropID = gcmString;
	    			openFromPush = "yes";
	        	}        		
	        	else
	        	{
	        		this.pushdropID = "0";
	        	}
	        }
	        catch (Exception e) 
	        {
					this.pushdropID = "0";
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void setAppID(String appID)
	{
		this.appID = appID;
	}
	
	public void setProjectID(String projectID) 
	{
		this.projectID = projectID;
	}
	
	public void setAdTapsRequired(int adTapsRequired)
	{
		this.adTapsRequired = adTapsRequired;
	}
	
	//Check if we have GooglePlayServices enabled on the device.
	 private  boolean checkPlayServices()
	 {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	    if (resultCode != ConnectionResult.SUCCESS) 
	    {
	            return false;
	    }
	    return true;
	 }

	@Override
	public void onLocationChanged(Location location) {
		if(location != null)
		{
			// Accuracy is a radius in meters. A fix under 80 m is tracked and stops updates. A fix
			// under 700 m is tracked only once per start. Example: 300 m is tracked, a following
			// 250 m is ignored, and a later 50 m is tracked and disconnects. A fix without
			// accuracy is never tracked.
			if(location.hasAccuracy() && location.getAccuracy()<80)
			{
				trackLocation(location);
				forceStop();
			}
			else
			{
				if(!stop)
					if(location.hasAccuracy() && location.getAccuracy()<700)
					{
						trackLocation(location);
						stop = true;
					}
			}
		}
	}
	
	//Advertising SDK
	
	public boolean incrementGeoWaveCounter(Activity activity)
	{
		// Example with adTapsRequired 5: the first call fetches an advert and calls 1 to 5 raise
		// the counter to 5, so the sixth call opens the slider, resets the counter and returns
		// true. Without a URL the counter keeps rising, unless GetURL resets it.
		if(tapAdCounter >= adTapsRequired && (sliderUrl!=null && !sliderUrl.equals("")))
		{
			final Intent intent = new Intent(activity, SliderWebView.class);
			intent.putExtra("campaignID", campaignID);
			intent.putExtra("pushdropID", pushdropID);
			intent.putExtra("headerImageID", headerImageID);
			intent.putExtra("doneString", doneString);
			intent.putExtra("color", color);
			intent.putExtra("textSize", textSize);
			intent.putExtra("url", sliderUrl);
			intent.putExtra("advertID", sliderAdvertID);
			
			activity.startActivity(intent);
			
			tapAdCounter = 0;
			return true;
		}
		else
		{
			if(tapAdCounter == 0)
			{
				 // A fetch starts only when the counter is 0, so one request goes out per round.
				 new GetURL().execute("https://www.adnetwork.example/api/adformat/slider.aspx?platformID=android&handsetID="+
						getHandsetID() +"&advertID=0&partnerID="+getInstance().getAppID());
			}
			++tapAdCounter;
			
		}
		return false;
	}

	//Getters
	public String getAppID()
	{
		return appID;
	}
	
	public String getSessionID()
	{
		return sessionID;
	}
	
	public String getHandsetID()
	{
		return handsetID;
	}
	
	public int getAdvertCount()
	{
		return advertCount;
	}
	private String getAdvertisingID(){
		return advertisingID;
	}
	
	private Boolean isAdvertisingIDEnabled(){
		return this.isAdvertisingIDenabled;
	}
	
	public void incrementAdvertCount()
	{
		++advertCount;
	}
	
	//Get the JSON
	private class GetURL extends AsyncTask<String, Void, String> {

        /**
         * Sends a POST with the query in the URL and returns null on any failure. onPostExecute
         * runs on the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(params[0]);
            String text = null;
            try {
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                text = EntityUtils.toString(entity);
            } catch (Exception e) {
            }
            httpClient.getConnectionManager().shutdown();
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
        	if(result!=null)
        	{
        		try 
        		{
					final JSONObject jObject = new JSONObject(result);
					// url is assigned before advertID is read, so a reply lacking advertID still
					// updates sliderUrl.
					sliderUrl = jObject.getString("url");
					sliderAdvertID = jObject.getString("advertID");
        		} catch (Exception e) {
				}
        	}
        	//Without an advert, the next tap fetches it again
        	if(sliderUrl == null)
        		tapAdCounter = 0;
        }


		@Override
		protected void onPreExecute() {
		}


		@Override
		protected void onProgressUpdate(Void... values) {
		}
    }
}
