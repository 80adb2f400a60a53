package com.calrario.scotlandnow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one article as a page built in writeHTML inside a WebView. App-scheme links open a
 * gallery, links on the article host load that article in place, and any other link goes to an
 * external app.
 */
public class NewsFragment extends Fragment
{
	public interface linkOpenedCallback
    {
        public void onLinkOpened();
    }
	public interface galleryOpenedCallback
    {
        public void onGalleryOpened(New myNew, int galleryID);
    }
	
	//Font sizes (in pt) the reader can choose from.
	static int[] fontValues = {10,12,15,18,22};
	//We initialize this one to the medium size.
    static int currentFontIndex = 2;
    
    private static final String APP_SCHEME = "scotland-now-app:";
    
	WebView myWebView;
	New newContent;
	int currentFragmentFont;//Controls if we have to refresh the html on screen when a new size is selected
	String html;
	/**
	 * Set only once a linked article has loaded. It keeps that article after onLinkOpened resets
	 * newContent to the pager's original one.
	 */
	New auxiliarNew;
	linkOpenedCallback mLinkCallback;
	galleryOpenedCallback mGalleryCallback;
	
	//When the user clicks a link on the description, we load the linked article's data
	WebViewClient myWebViewClient = new WebViewClient()
	{

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        // Returning true stops the WebView from navigating by itself in every branch.
	        boolean b = true;
	        if(url.startsWith(APP_SCHEME))
	        {
	        	String HREF = APP_SCHEME+"imageGallery";
	        	// For "scotland-now-app:imageGallery2" the prefix is 29 characters long, so
	        	// indexOfID is 0 + 29 = 29.
	        	int indexOfID = url.indexOf(HREF) + HREF.length();
	        	// Only one character is read, so '2' - '0' gives gallery 2.
	        	int buttonID = url.charAt(indexOfID)-'0';
	        	Log.d("GAL", String.valueOf(buttonID));
	        	// Prefers the linked article, because once one is shown, newContent points back at
	        	// the list entry.
	        	if(auxiliarNew != null)
	        		mGalleryCallback.onGalleryOpened(auxiliarNew, buttonID);
	        	else
	        		mGalleryCallback.onGalleryOpened(newContent, buttonID);
	        }
	        else 
	        {
	        	//In case the link does not lead to a scotlandnow article, we redirect it to an external browser
	        	//to avoid webview browsing to nowhere (like twitter, for example)
	        	if("www.newsportal.example".equals(Uri.parse(url).getHost()))
	        		loadNewContent(url);
	        	else
	        	{
	        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        		startActivity(intent);
	        		b = true;
	        	}
	        }


	       return b;
	    }

	};
	
	/**
	 * The article goes into both the field and the arguments. The field saves a lookup while the
	 * instance lives.
	 */
	public static NewsFragment newInstance(New newContent) {
		NewsFragment fragment = new NewsFragment();
		fragment.newContent = newContent;
		fragment.currentFragmentFont = fontValues[currentFontIndex];
		//Kept in the arguments: a fragment that the system restores is made with the empty constructor
		Bundle arguments = new Bundle();
		arguments.putSerializable("New", newContent);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
    public void onAttach(Activity activity) {
		//The activity starts listening on linkOpenedCallback so it will know when a new HTML is loaded.
		//Needed to show corresponding gallery
        super.onAttach(activity);
        try {
        	mLinkCallback = (linkOpenedCallback) activity;
        	mGalleryCallback = (galleryOpenedCallback) activity;
            
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement callbacks");
        }
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.fragment_news, container, false);
	
	myWebView = (WebView) rootView.findViewById(R.id.webView1);
	// A fragment the system has recreated has a null field, so it reads the article from the
	// arguments.
	if(newContent == null)
		newContent = (New) getArguments().getSerializable("New");
	html = writeHTML(newContent, fontValues[currentFontIndex], false);
	
	//finally load html
	myWebView.getSettings().setJavaScriptEnabled(true);
    // The HTML is encoded as UTF-8 and then Base64, so non-ASCII characters reach the WebView
    // intact.
    myWebView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
    myWebView.setWebViewClient(myWebViewClient);

	return rootView;
	}
	
	/**
	 * Builds the article page and, when refresh is true, also reloads the WebView, which needs
	 * onCreateView to have run. On any exception it logs and returns "".
	 */
	public String writeHTML(New newContent, int font, boolean refresh)
	{
		String newHTML = "";
		try
		{
			String title = newContent.getTitle();
			String  description = newContent.getDescription();
			String imageURL = newContent.getThumbnail();
			String date = newContent.getDate();
			
			//If we're in offline mode, we access the image that could have been downloaded before.
			if(!isNetworkAvailable())
			{
				//Reference both ImageDownloader and its images.
				ImageDownloader newInstance = ImageDownloader.getInstance();
				HashMap<String, Bitmap> images = newInstance.getImages();
						
				// Keys absent from the cache keep the remote URL. A cached null gives an empty
				// src.
				if(images.containsKey(imageURL))
				{
					Bitmap imageBitmap = images.get(imageURL);
					//If we had this picture already downloaded we return the base64 format, otherwise we let the string empty
					//(we will not have an image to show then).
					if(imageBitmap != null)
						imageURL = "data:image/png;base64," + convertBitmapToBase64(imageBitmap);
					else
						imageURL = "";
				}
			}
				
			//Head section where the style of the writing is set.
			String head = "<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1; user-scalable=1\"/><link href='http://fonts.googleapis.com/css?family=PT+Sans+Narrow:400,700' rel='stylesheet' type='text/css'><head>";
			String body = "<body>";
			//Title set to PT Sans Narrow 22pt
			String title_h = "<b><span style=\"font-family: 'PT Sans Narrow', sans-serif; font-size:22pt;\">";
			title_h = title_h + title+"</span></b><br/><br/>";
			String picture_h = "<center><img align='middle' src='";
			picture_h = picture_h + imageURL +"'/></center>";
			String date_h = date+"</span>";
			String description_h = "<span style='font-size:"+font+"pt; font-family: \"PT Sans Narrow\", sans-serif;'>";
			description_h = description_h + description + "</span>";
			String termination = "</body></html>";
			
			//Full html
			newHTML = head+body+title_h+picture_h+date_h+description_h+termination;
			if(refresh)
				myWebView.loadData(Base64.encodeToString(newHTML.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
			// Records the global size, not the font argument, so the page-change check can tell
			// when this page is out of date.
			currentFragmentFont = fontValues[currentFontIndex];
		}
		catch(Exception e)
		{
			Log.e("NewsFragment", "Could not write the article", e);
		}
		
		return newHTML;
	}
	
	private String convertBitmapToBase64(Bitmap b)
	{
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 has no effect.
	    b.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
	    byte[] byteArray = byteArrayOutputStream .toByteArray();

	    return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}
	
	/**
	 * Receives the result of the GetNewsFromUrl thread. It runs on the thread whose Looper built
	 * the fragment, so touching views here is allowed.
	 */
	Handler handlerResponse = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle bundle = msg.getData();
			Object serialNews = bundle.get("List of news");
			
			@SuppressWarnings("unchecked")
			ArrayList<New> actualNews = (ArrayList<New>) serialNews;
			
			// A null or empty list means the fetch got nothing; the current page stays as it is.
			if(actualNews == null || actualNews.size() <= 0)
			{
				Toast.makeText(getActivity(), "Couldn't retrieve the new. Are you in offline mode?", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Only the first article of the reply is shown.
				newContent = actualNews.get(0);
				auxiliarNew = newContent;
				html = writeHTML(newContent, fontValues[currentFontIndex], false);
				// The replacement client follows the same link rules as myWebViewClient.
				myWebView.setWebViewClient(new WebViewClient()
				{

				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url)
				    {
				        boolean b = true;
				        if(url.startsWith(APP_SCHEME))
				        {
				        	//Get ID of image Gallery to show
				        	String HREF = APP_SCHEME+"imageGallery";
				        	int indexOfID = url.indexOf(HREF) + HREF.length();
				        	int buttonID = url.charAt(indexOfID)-'0';
				        	Log.d("GAL", String.valueOf(buttonID));
				        	if(auxiliarNew != null)
				        		mGalleryCallback.onGalleryOpened(auxiliarNew, buttonID);
				        	else
				        		mGalleryCallback.onGalleryOpened(newContent, buttonID);
				        }
				        else 
				        {
				        	if("www.newsportal.example".equals(Uri.parse(url).getHost()))
				        		loadNewContent(url);
				        	else
				        	{
				        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        		startActivity(intent);
				        		b = true;
				        	}
				        }


				       return b;
				    }

				});
				myWebView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
				// Tells the activity to restore newContent and to watch for leaving this page.
				mLinkCallback.onLinkOpened();
			}
			
		}
	};
	
	private void loadNewContent(String url)
	{
		String ID = getID(url);
		String link = "http://www.feedsite.example/?service=rss&isMobile=true&objectId=" + ID;
		//Request the data to the server.
		GetNewsFromUrl getNews = new GetNewsFromUrl(handlerResponse, link,"", getActivity().getApplicationContext());
		// The fetch runs off the main thread, and its reply arrives through handlerResponse.
		new Thread(getNews).start();
			
	}
	
	//We get the ID from given url
	private String getID(String url)
	{
		// The ID is whatever follows the last hyphen: "...story-title-12345" gives "12345". A URL
		// with no hyphen is returned whole.
		String[] s = url.split("-");
		//The ID will be the last element of the list
		String result = s[s.length-1];
		
    	return result;
	}
	
	private boolean isNetworkAvailable() 
	{
	    // Needs an attached fragment; getActivity() is null otherwise.
	    FragmentActivity activity = getActivity();
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
