/*
 * Shows the shared article list one page at a time in a ViewPager and handles page navigation,
 * font size changes, sharing and the two callbacks that NewsFragment raises. The ViewPager, its
 * adapter and the static font index in NewsFragment are the shared state: the font buttons change
 * that index and rewrite the page on screen, and each later page selection rewrites a page whose
 * font is out of date. When a fragment loads a linked article, onLinkOpened swaps in a one-shot
 * page listener that puts the list article back on that page once the user moves to a neighbouring
 * page. Gallery links in a page lead to GalleryActivity through onGalleryOpened.
 */
package com.calrario.scotlandnow;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calrario.geowave.Geowave;

import java.util.ArrayList;
import java.util.List;

/**
 * Both interfaces are required because NewsFragment.onAttach casts its activity to each of them
 * and throws ClassCastException if either is missing.
 */
public class NewsReaderActivity extends FragmentActivity implements NewsFragment.linkOpenedCallback, NewsFragment.galleryOpenedCallback {

	//The view only gets the current new. The previous and next buttons will allow the user to navigate between them if it wants.
	Fragment fragmentAttached;
	FragmentsPagerAdapter pagerAdapter;
	ViewPager pager;
	ImageButton goNext;
	ImageButton goPrevious;
	ImageButton goMainMenu;
	ImageButton share;
	Button bigFont;
	Button smallFont;
	FragmentTransaction ft;
	/**
	 * Starts as the "Selected" intent extra. onLinkOpened and onGalleryOpened reset it to the
	 * shown page, and the one-shot listener compares against it to find which page the user left.
	 */
	int currentPosition;
	
	/**
	 * Holds the same list object as NewsSingleton, so the adapter, the share methods and the page
	 * listeners all index into one shared list by pager position.
	 */
	private ArrayList<New> news;
	private ArrayList<String> newsTitle;
    private ArrayList<String> newsDescription;
    @SuppressWarnings("unused")
	private ArrayList<String> newsLink;
	
    //Every time the page changes we redraw the selected new if the font size changed meanwhile.
	OnPageChangeListener myOnPageChangeListener = new OnPageChangeListener()
	{

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Skips the rewrite when the page's last written font matches the chosen one. For example,
		// if the user picks 18pt on page 3 while page 4 was written at 15pt, selecting page 4
		// finds 15 != 18 and rewrites it with refresh=true.
		public void onPageSelected(int position) 
		{
			Geowave.getInstance().incrementGeoWaveCounter(NewsReaderActivity.this);
			NewsFragment currentFragment = (NewsFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
			//If the font was updated previously to the view of the new but we were in another page, we have to redraw the html.
			if(currentFragment.currentFragmentFont != NewsFragment.fontValues[NewsFragment.currentFontIndex])
				currentFragment.writeHTML(news.get(position), NewsFragment.fontValues[NewsFragment.currentFontIndex], true);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Hide title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView comes after requestWindowFeature, which the platform requires before any
		// content is added.
		setContentView(R.layout.activity_news_reader);

		currentPosition = getIntent().getIntExtra("Selected", 0);
		
		NewsSingleton newsSingleton = NewsSingleton.getInstance();
		news = newsSingleton.news;

		//Custom buttons
		goPrevious = (ImageButton) findViewById(R.id.goPreviousImageView);
		goNext = (ImageButton) findViewById(R.id.goNextImageView);
		goMainMenu = (ImageButton) findViewById(R.id.goMainMenu);
		share = (ImageButton) findViewById(R.id.shareButton);
		bigFont = (Button) findViewById(R.id.bigSizeButton);
		smallFont = (Button) findViewById(R.id.smallSizeButton);
		
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), news);
		pager.setAdapter(pagerAdapter);
		// The listener is attached after the first page is set, so opening at the "Selected"
		// position does not count as a page change.
		pager.setCurrentItem(currentPosition);
		pager.setOnPageChangeListener(myOnPageChangeListener);
		
		//Click listener for this button
		goPrevious.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ViewPager clamps an out-of-range index, so at the first or last page these
				// buttons leave the page where it is.
				pager.setCurrentItem(pager.getCurrentItem()-1);
			}
		});
		
		//Click listener for this button
		goNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pager.setCurrentItem(pager.getCurrentItem()+1);
				
			}
		});
		
		goMainMenu.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				finish();
				
			}
			
		});
		
		smallFont.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				NewsFragment currentFragment = (NewsFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
				// currentFontIndex is static, so this one change applies to every NewsFragment.
				// Only the visible page is rewritten here, and other pages catch up in
				// onPageSelected. For example, index 2 (15pt) becomes 1 (12pt), and at index 0
				// (10pt) the click does nothing.
				if(currentFragment.currentFontIndex > 0)
				{
					currentFragment.currentFontIndex--;
					currentFragment.writeHTML(currentFragment.newContent, currentFragment.fontValues[currentFragment.currentFontIndex], true);
				}
				
			}
			
		});
		
		bigFont.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				NewsFragment currentFragment = (NewsFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
				// The upper bound is the last index, 4 (22pt), so repeated clicks stop there.
				if(currentFragment.currentFontIndex < currentFragment.fontValues.length-1)
				{
					currentFragment.currentFontIndex++;
					currentFragment.writeHTML(currentFragment.newContent, currentFragment.fontValues[currentFragment.currentFontIndex], true);
				}
				
			}
			
		});
		
		share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
    			// The order of these labels fixes the indexes 0, 1 and 2 that the switch below
    			// receives as "which".
    			CharSequence[] items = {"Facebook", "Twitter", "Email"};
                
                AlertDialog.Builder builder = new 
                        AlertDialog.Builder(NewsReaderActivity.this);
                builder.setTitle("Share via...");
                builder.setItems(items, new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                      switch(which)
                      {
					    case 0 :        shareFacebook();
		                			                    break;
		                case 1 :        shareTwitter();
		                			                    break;
		                case 2 :        shareEmail();
		                			                    break;
		                default :
		                			                	break;
                      }
                      
                      
                  }
                        }).setPositiveButton("Cancel", null);
                
                // The "Cancel" button has a null listener, so it only closes the dialog without
                // sharing.
                AlertDialog alert = builder.create();
                alert.show();
                
            }
        });
	}
	
	public void shareEmail() 
	{
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("message/rfc822");
		// Both subject and body come from the list entry at the pager position. A linked article
		// shown through a page link is therefore not what gets shared.
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Scotland Now: " + news.get(pager.getCurrentItem()).getTitle());
		i.putExtra(android.content.Intent.EXTRA_TEXT, news.get(pager.getCurrentItem()).getURL());
		try 
		{
			startActivity(Intent.createChooser(i, "Select mail client"));
		} 	
		catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void shareFacebook() 
	{
		String urlToShare = news.get(pager.getCurrentItem()).getURL();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
		
		boolean facebookAppFound = false;
		// Searches the plain-text share targets for a package starting with "com.facebook.katana"
		// after lowercasing. When one is found, the intent is pinned to that package, so no
		// chooser appears.
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {
		    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
		        intent.setPackage(info.activityInfo.packageName);
		        facebookAppFound = true;
		        break;
		    }
		}
		//Without the app we fall back to the web sharer
		if (!facebookAppFound) {
		    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
		    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}

		startActivity(intent);
	}

	public void shareTwitter() 
	{
		try
		{
			// findTwitterClient returns null when none of its packages match, so the setType call
			// throws and the catch block shows the toast.
			Intent sendIntent = findTwitterClient();
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, news.get(pager.getCurrentItem()).getURL());
			startActivity(Intent.createChooser(sendIntent, "Please select Twitter"));
		}
		catch(Exception e)
		{
			//No Twitter client found (findTwitterClient returned null)
			Toast.makeText(getApplicationContext(), "Twitter is not installed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Returns a plain-text intent pinned to the first resolved activity whose package begins with
	 * a listed name, or null when none matches. This is the same search as findTwitterClient.
	 */
	public Intent findFacebookClient() 
	{
	    final String[] facebookApps = { "com.facebook.katana" };

	    Intent intent = new Intent();
	    intent.setType("text/plain");

	    final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    for (final String appName : facebookApps) 
	    {
	        for (final ResolveInfo app : activities) 
	        {
	            final String packageName = app.activityInfo.packageName;
	            // filter by specified package name - check if the app is responsible for specified package
	            if (packageName != null && packageName.startsWith(appName)) 
	            {
	                intent.setPackage(packageName);
	                return intent;
	            }
	        }
	    }
	    return null;
	}

	public Intent findTwitterClient() 
	{
	    // The outer loop runs over this list, so the list order sets priority. If both
	    // "com.twidroid" and "com.twitter.android" are installed, "com.twitter.android" is chosen
	    // whatever order the package manager returns.
	    final String[] twitterApps = {
	        "com.twitter.android",
	        "com.twidroid",
	        "com.handmark.tweetcaster",
	        "com.thedeck.android" };
	    Intent intent = new Intent();
	    intent.setType("text/plain");

	    final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    for (final String appName : twitterApps) 
	    {
	        for (final ResolveInfo app : activities) 
	        {
	            final String packageName = app.activityInfo.packageName;
	            // filter by specified package name - check if the app is responsible for specified package
	            if (packageName != null && packageName.startsWith(appName)) 
	            {
	                intent.setPackage(packageName);
	                return intent;
	            }
	        }
	    }
	    return null;
	}

	/**
	 * The fragment calls this after it has written a linked article into the current page.
	 * newContent is set back to the list article while the fragment's auxiliarNew keeps the linked
	 * one for gallery links. The normal page listener is then replaced by one that restores the
	 * page.
	 */
	@Override
	public void onLinkOpened() 
	{
		//When a new html is loaded we have to update the corresponding images.
		NewsFragment currentFragment = (NewsFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
		currentFragment.newContent = news.get(pager.getCurrentItem());
		currentPosition = pager.getCurrentItem();
		//Once the user leaves the page, the linked article is replaced by the original new again
		pager.setOnPageChangeListener(new OnPageChangeListener()
		{

			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) 
			{
				NewsFragment currentFragment;
				// Moving back one page means the page left is one to the right. For example, after
				// a link opened on page 5, selecting page 4 gives 5 == 4+1, so page 5 is rewritten
				// with news.get(5). A jump of more than one page matches neither branch and leaves
				// this listener in place. This listener neither bumps the Geowave counter nor
				// checks the font.
				if(currentPosition == position+1)
				{
					currentFragment = (NewsFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem()+1);
					currentFragment.writeHTML(news.get(currentPosition), NewsFragment.fontValues[NewsFragment.currentFontIndex], true);
					// Restoring the normal listener makes this a one-shot handler.
					pager.setOnPageChangeListener(myOnPageChangeListener);
				}
				else if(currentPosition == position-1)
				{
					currentFragment = (NewsFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem()-1);
					currentFragment.writeHTML(news.get(currentPosition), NewsFragment.fontValues[NewsFragment.currentFontIndex], true);
					pager.setOnPageChangeListener(myOnPageChangeListener);
				}
			}
			
		});
		
		
		
	}
	
	/**
	 * galleryID is the single digit that the fragment reads from the character right after
	 * "scotland-now-app:imageGallery" in the clicked link.
	 */
	@Override
	public void onGalleryOpened(New myNew, int galleryID) {
		//Reset the adapter while keeping the current page of the viewpager.
		currentPosition = pager.getCurrentItem();
		// Setting the same adapter again resets the pager to page 0, so the saved position is
		// restored right after.
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPosition);
		
		Intent i = new Intent(getApplicationContext(),GalleryActivity.class);
        i.putExtra("New", myNew);
        i.putExtra("GalleryID", galleryID);
        startActivity(i);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();

	}

	/**
	* Saves any current state in the saved bundle. Called when there a chance the activity will be killed. Such a time could be a rotation
	* of the screen.
	* 
	* @param outState
	* A Bundle in which to place any state information you would like to save
	*/
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{      
		// Nothing is added beyond the default state. The font choice lives in a static field of
		// NewsFragment, and onCreate reads the start page from the intent again.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
             
	@Override
	public void onBackPressed() 
	{
		// Back closes the reader directly, the same as the goMainMenu button.
		finish();
	}
}
