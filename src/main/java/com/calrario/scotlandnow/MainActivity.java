/*
 * Shows a tabbed news reader whose first four tabs each fill a list from one RSS feed URL, and
 * whose fifth tab loads a web page. Each feed is fetched by a GetNewsFromUrl runnable on a new
 * thread. Its result comes back as a Message to handlerResponse, which uses the feed name to pick
 * the tab and calls fillNewsListView to bind an adapter to that tab's list. Fetches start on
 * launch, on every tab switch, and on swipe-to-refresh. currentListView and isRefreshing are
 * shared between the refresh listener, the polling runnable and the response handler, all on the
 * main thread. Tapping an item copies the whole list into NewsSingleton before opening
 * NewsReaderActivity.
 */
package com.calrario.scotlandnow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.calrario.geowave.Geowave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity
{
	
	//Tabs identifiers
	static final String TAB1 = "TAB 1";
	static final String TAB2 = "TAB 2";
	static final String TAB3 = "TAB 3";
	static final String TAB4 = "TAB 4";
	static final String TAB5 = "TAB 5";
	
	//Custom tab views
	View homeTabView;
	View newsTabView;
	View sportsTabView;
	View lifestyleTabView;
	View shoppingListView;
	View shoppingTabView;
	
	/**
	 * Index of the selected tab, 0 to 4 in the order the tabs are added; it decides which feed a
	 * refresh fetches and which swipe spinner is stopped.
	 */
	int currentListView = 0;
	
	//Tab host
	TabHost tabHost;
	
	//Swipe to refresh views
	SwipeRefreshLayout swipeView1;
	SwipeRefreshLayout swipeView2;
	SwipeRefreshLayout swipeView3;
	SwipeRefreshLayout swipeView4;
	
	//Lists
	ListView homeListView;
	ListView newsListView;
	ListView sportListView;
	ListView lifeStyleListView;
	
	//The name each tab's feed is saved under, in the order of the tabs: a response fills the tab it was asked for
	static final List<String> FEEDS = Arrays.asList("homeFeed", "newsFeed", "sportFeed", "lifeStyleFeed");
	
	//Rss Feed URL
	String homeFeedURL 		= "http://www.newsfeed.example/?service=rss&isMobile=true";
	String newsFeedURL 		= "http://www.newsfeed.example/news/?service=rss&isMobile=true";
	String sportFeedURL 	= "http://www.newsfeed.example/sport/?service=rss&isMobile=true";
	String lifeStyleURL		= "http://www.newsfeed.example/lifestyle/?service=rss&isMobile=true";
	
	//Bool to check if list are loaded
	boolean homeListLoaded = false;
	boolean newsListLoaded = false;
	boolean sportListLoaded = false;
	boolean lifeStyleListLoaded = false;
	boolean shoppingListLoaded = false;
	
	//Bool to check if something is refreshing
	boolean isRefreshing;
	
	//Progress Spinner
	LinearLayout progressSpinnerLinearLayout1;
	LinearLayout progressSpinnerLinearLayout2;
	LinearLayout progressSpinnerLinearLayout3;
	LinearLayout progressSpinnerLinearLayout4;
	LinearLayout progressSpinnerLinearLayout5;
	
	//Image Downloader
	ImageDownloader imageDownloader;
	
	//Handler
	Handler handler;
	
	/**
	 * Manages the response of the thread 'GetNewsFromUrl'
	 */
	Handler handlerResponse = new Handler()
	{
		// Runs on the main thread, so it can touch views directly even though the fetch ran on a
		// worker thread.
		@Override
		public void handleMessage(Message msg)
		{
			// Any response clears the flag, including one from a tab-switch fetch, which ends the
			// refresh poll on its next tick.
			isRefreshing = false;
			
			// A null list and an empty list are reported with different toasts; only a non-empty
			// list reaches fillNewsListView.
			@SuppressWarnings("unchecked") ArrayList<New> news = (ArrayList<New>) msg.getData().get("List of news");
			if(news != null)
			{
				if(news.size() == 0)
				{
					Toast.makeText(getApplicationContext(), "Couldn't retrieve any news. Are you in offline mode?", Toast.LENGTH_LONG).show();
				} else
				{
					// The feed name maps to a tab by its position in FEEDS; for example
					// "sportFeed" gives 2, the sports list. A name not in FEEDS gives -1, which
					// matches no case, so nothing is filled.
					fillNewsListView(news, FEEDS.indexOf(msg.getData().getString("tabName")));
				}
			} else
			{
				Toast.makeText(getApplicationContext(), "Couldn't retrieve the news. Are you in offline mode?", Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	/**
	 * Fill the list view with the content of the given list of news
	 */
	public void fillNewsListView(ArrayList<New> news, int tab)
	{
	
		// Each of cases 0 to 3 hides that tab's progress spinner, marks the tab loaded so later
		// switches skip the spinner, and installs a fresh adapter, which replaces whatever the
		// list showed before.
		switch(tab)
		{
			case 0:
			{
				progressSpinnerLinearLayout1.setVisibility(View.GONE);
				homeListLoaded = true;
				// onEntry is called per row with the New at that position; the four cases bind
				// rows identically and differ only in the target list.
				homeListView.setAdapter(new AdapterList(news, R.layout.entry_list, MainActivity.this)
				{
					@Override
					public void onEntry(Object entry, View view, int position)
					{
						if(entry != null)
						{
							Log.v("Entry", ((New) entry).getTitle());
							// The typeface is loaded from assets again on every row bind.
							Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
							TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
							titleTextView.setTypeface(myTypeface, Typeface.BOLD);
							titleTextView.setText(((New) entry).getTitle());
							ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnailImageView);
							String thumbnailURL = ((New) entry).getThumbnail();
							// The tag records which thumbnail URL this row view was last bound to,
							// since list rows are reused for other entries.
							thumbnail.setTag(thumbnailURL);
							HashMap<String, Bitmap> images = imageDownloader.getImages();
							// Thumbnails already in the downloader's shared map are set at once;
							// otherwise the download call is given the view so it can fill it
							// later.
							if(images.containsKey(thumbnailURL))
								thumbnail.setImageBitmap(images.get(thumbnailURL));
							else
								imageDownloader.download(thumbnailURL, thumbnail, getApplicationContext());
						}
						
					}
				});
				
				homeListView.setOnItemClickListener(myOnItemClickListener);
				break;
			}
			case 1:
			{
				progressSpinnerLinearLayout2.setVisibility(View.GONE);
				newsListLoaded = true;
				newsListView.setAdapter(new AdapterList(news, R.layout.entry_list, MainActivity.this)
				{
					@Override
					public void onEntry(Object entry, View view, int position)
					{
						if(entry != null)
						{
							Log.v("Entry", ((New) entry).getTitle());
							Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
							TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
							titleTextView.setTypeface(myTypeface, Typeface.BOLD);
							titleTextView.setText(((New) entry).getTitle());
							ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnailImageView);
							String thumbnailURL = ((New) entry).getThumbnail();
							thumbnail.setTag(thumbnailURL);
							HashMap<String, Bitmap> images = imageDownloader.getImages();
							if(images.containsKey(thumbnailURL))
								thumbnail.setImageBitmap(images.get(thumbnailURL));
							else
								imageDownloader.download(thumbnailURL, thumbnail, getApplicationContext());
						}

					}
				});
				
				newsListView.setOnItemClickListener(myOnItemClickListener);
				break;
			}
			case 2:
			{
				progressSpinnerLinearLayout3.setVisibility(View.GONE);
				sportListLoaded = true;
				sportListView.setAdapter(new AdapterList(news, R.layout.entry_list, MainActivity.this)
				{
					@Override
					public void onEntry(Object entry, View view, int position)
					{
						if(entry != null)
						{
							Log.v("Entry", ((New) entry).getTitle());
							Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
							TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
							titleTextView.setTypeface(myTypeface, Typeface.BOLD);
							titleTextView.setText(((New) entry).getTitle());
							ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnailImageView);
							String thumbnailURL = ((New) entry).getThumbnail();
							thumbnail.setTag(thumbnailURL);
							HashMap<String, Bitmap> images = imageDownloader.getImages();
							if(images.containsKey(thumbnailURL))
								thumbnail.setImageBitmap(images.get(thumbnailURL));
							else
								imageDownloader.download(thumbnailURL, thumbnail, getApplicationContext());
						}

					}
				});
				
				sportListView.setOnItemClickListener(myOnItemClickListener);
				break;
			}
			case 3:
			{
				progressSpinnerLinearLayout4.setVisibility(View.GONE);
				lifeStyleListLoaded = true;
				lifeStyleListView.setAdapter(new AdapterList(news, R.layout.entry_list, MainActivity.this)
				{
					@Override
					public void onEntry(Object entry, View view, int position)
					{
						if(entry != null)
						{
							Log.v("Entry", ((New) entry).getTitle());
							Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
							TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
							titleTextView.setTypeface(myTypeface, Typeface.BOLD);
							titleTextView.setText(((New) entry).getTitle());
							ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnailImageView);
							String thumbnailURL = ((New) entry).getThumbnail();
							thumbnail.setTag(thumbnailURL);
							HashMap<String, Bitmap> images = imageDownloader.getImages();
							if(images.containsKey(thumbnailURL))
								thumbnail.setImageBitmap(images.get(thumbnailURL));
							else
								imageDownloader.download(thumbnailURL, thumbnail, getApplicationContext());
						}

					}
				});
				
				lifeStyleListView.setOnItemClickListener(myOnItemClickListener);
				break;
			}
			// Index 4 only sets the shopping flag; it touches no view, and FEEDS holds no name
			// that maps to 4.
			case 4:
			{
				shoppingListLoaded = true;
				break;
			}
		}
	}
	
	/**
	 * Defines what to do when a news is clicked.
	 * Starts a new activity of type 'NewsReaderActivity'
	 */
	OnItemClickListener myOnItemClickListener = new OnItemClickListener()
	{
		// Shared by all four lists, so parent is whichever list was tapped.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				Intent intent = new Intent(getApplicationContext(), NewsReaderActivity.class);
				NewsSingleton newsSingleton = NewsSingleton.getInstance();
				// The singleton's list is cleared first so it holds exactly this list's items, in
				// adapter order; "Selected" is the tapped row's index into that copy.
				newsSingleton.news.clear();
				for(int i = 0; i < parent.getCount(); i++)
					newsSingleton.news.add((New) parent.getItemAtPosition(i));
				intent.putExtra("Selected", position);
				// The Geowave counter is bumped only if startActivity returned; any exception
				// skips it and is only logged.
				startActivity(intent);

				//Increment the Geowave counter
				Geowave.getInstance().incrementGeoWaveCounter(MainActivity.this);

			} catch (Exception e)
			{
				Log.e("MainActivity", "Could not open the article", e);
			}
		
		}
	};

	/**
	 * Defines what to do when the user refresh the news list
	 */
	SwipeRefreshLayout.OnRefreshListener myOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		
		// Registered on all four swipe layouts; currentListView, not the layout that was pulled,
		// picks the feed. On tab 4 no fetch starts, but the poll below still runs.
		public void onRefresh()
		{
			// Set before the fetch thread starts and cleared by handlerResponse, which is the only
			// signal the poll below waits on.
			isRefreshing = true;
			switch(currentListView)
			{
				case 0:
				{
					new Thread(new GetNewsFromUrl(handlerResponse, homeFeedURL, "homeFeed", getApplicationContext())).start();
					break;
				}
				case 1:
				{
					new Thread(new GetNewsFromUrl(handlerResponse, newsFeedURL, "newsFeed", getApplicationContext())).start();
					break;
				}
				case 2:
				{
					new Thread(new GetNewsFromUrl(handlerResponse, sportFeedURL, "sportFeed", getApplicationContext())).start();
					break;
				}
				case 3:
				{
					new Thread(new GetNewsFromUrl(handlerResponse, lifeStyleURL, "lifeStyleFeed", getApplicationContext())).start();
					break;
				}
			}
			
			// Polls every 2000 ms until a response has cleared isRefreshing; for example, a reply
			// arriving after 3 s is noticed on the third run, about 4 s after the pull.
			handler.post(new Runnable()
			{
				public void run()
				{
					try
					{
						// Re-posting this same runnable keeps one poll chain alive per refresh.
						if(isRefreshing)
							handler.postDelayed(this, 2000);
						else
						{
							// The spinner stopped is the one for the tab current when the poll
							// ends, not necessarily the tab that was pulled.
							switch(currentListView)
							{
								case 0:
								{
									swipeView1.setRefreshing(false);
									break;
								}
								case 1:
								{
									swipeView2.setRefreshing(false);
									break;
								}
								case 2:
								{
									swipeView3.setRefreshing(false);
									break;
								}
								case 3:
								{
									swipeView4.setRefreshing(false);
									break;
								}
							}
							
							
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
		}
	};
	
	/**
	 * Manages the creation of the elements to display
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		//Initialize geowave
		Geowave.getInstance().setActivity(this);
		// Geowave is configured on its singleton before start(); onStop and onDestroy later stop
		// and destroy it.
		Geowave.getInstance().setAppID("YOUR_APP_ID");
		Geowave.getInstance().setProjectID("YOUR_PROJECT_ID");

		Geowave.getInstance().setHeaderImage(R.drawable.header);
		Geowave.getInstance().setHeaderTextColor(Color.BLACK);
		Geowave.getInstance().setHeaderTextSize(30);
		Geowave.getInstance().setAdTapsRequired(4);
		Geowave.getInstance().setDoneString("X");

		Geowave.getInstance().start();
		
		imageDownloader = ImageDownloader.getInstance();
		
		// Created on the main thread, so the refresh poll's posted runnables run there alongside
		// handlerResponse.
		handler = new Handler();
		
		progressSpinnerLinearLayout1 = (LinearLayout) findViewById(R.id.linlaHeaderProgress1);
		progressSpinnerLinearLayout2 = (LinearLayout) findViewById(R.id.linlaHeaderProgress2);
		progressSpinnerLinearLayout3 = (LinearLayout) findViewById(R.id.linlaHeaderProgress3);
		progressSpinnerLinearLayout4 = (LinearLayout) findViewById(R.id.linlaHeaderProgress4);
		progressSpinnerLinearLayout5 = (LinearLayout) findViewById(R.id.linlaHeaderProgress5);
		
		// Only the home spinner is shown at start because only the home feed is fetched below.
		progressSpinnerLinearLayout1.setVisibility(View.VISIBLE);
		
		homeListView		= (ListView) findViewById(R.id.listViewTab1);
		newsListView 		= (ListView) findViewById(R.id.listViewTab2);
		sportListView 		= (ListView) findViewById(R.id.listViewTab3);
		lifeStyleListView 	= (ListView) findViewById(R.id.listViewTab4);
		
		swipeView1 = (SwipeRefreshLayout) this.findViewById(R.id.swipe1);
		swipeView2 = (SwipeRefreshLayout) this.findViewById(R.id.swipe2);
		swipeView3 = (SwipeRefreshLayout) this.findViewById(R.id.swipe3);
		swipeView4 = (SwipeRefreshLayout) this.findViewById(R.id.swipe4);
		// All four swipe layouts share one listener and one colour scheme.
		swipeView1.setColorScheme(R.color.MyBlue, R.color.MyWhiteSmoke, R.color.MyBlue, R.color.MyWhiteSmoke);
		swipeView2.setColorScheme(R.color.MyBlue, R.color.MyWhiteSmoke, R.color.MyBlue, R.color.MyWhiteSmoke);
		swipeView3.setColorScheme(R.color.MyBlue, R.color.MyWhiteSmoke, R.color.MyBlue, R.color.MyWhiteSmoke);
		swipeView4.setColorScheme(R.color.MyBlue, R.color.MyWhiteSmoke, R.color.MyBlue, R.color.MyWhiteSmoke);
		swipeView1.setOnRefreshListener(myOnRefreshListener);
		swipeView2.setOnRefreshListener(myOnRefreshListener);
		swipeView3.setOnRefreshListener(myOnRefreshListener);
		swipeView4.setOnRefreshListener(myOnRefreshListener);
		
		tabHost = (TabHost) findViewById(R.id.tabHost);
		// setup() must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		tabHost.setup();

		TabSpec tabSpec1 = tabHost.newTabSpec(TAB1);
		tabSpec1.setContent(R.id.tab1);
		homeTabView = prepareTabView("Home", R.drawable.home_selector, 0);
		tabSpec1.setIndicator(homeTabView);
		
		TabSpec tabSpec2 = tabHost.newTabSpec(TAB2);
		tabSpec2.setContent(R.id.tab2);
		newsTabView = prepareTabView("News", R.drawable.news_selector, 1);
		tabSpec2.setIndicator(newsTabView);
		
		TabSpec tabSpec3 = tabHost.newTabSpec(TAB3);
		tabSpec3.setContent(R.id.tab3);
		sportsTabView = prepareTabView("Sports", R.drawable.sport_selector, 2);
		tabSpec3.setIndicator(sportsTabView);
		
		TabSpec tabSpec4 = tabHost.newTabSpec(TAB4);
		tabSpec4.setContent(R.id.tab4);
		lifestyleTabView = prepareTabView("Lifestyle", R.drawable.lifestyle_selector, 3);
		tabSpec4.setIndicator(lifestyleTabView);
		
		TabSpec tabSpec5 = tabHost.newTabSpec(TAB5);
		tabSpec5.setContent(R.id.tab5);
		shoppingTabView = prepareTabView("Shop", R.drawable.shopping_selector, 4);
		tabSpec5.setIndicator(shoppingTabView);

		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		tabHost.addTab(tabSpec4);
		tabHost.addTab(tabSpec5);
		
		// Adding the first tab selects it before the change listener is attached, so the listener
		// never fires for Home at launch; this explicit fetch covers it.
		new Thread(new GetNewsFromUrl(handlerResponse, homeFeedURL, "homeFeed", getApplicationContext())).start();
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				// Tab ids are compared with ==; this matches because TabHost hands back the same
				// TAB constants passed to newTabSpec.
				if (tabId == TAB1)
        		{
					updateTextColor(currentListView, 0);
					currentListView = 0;
        			// The spinner is shown only until a tab's first list arrives; after that the
        			// old list stays visible while the new fetch runs.
        			if(!homeListLoaded)
						progressSpinnerLinearLayout1.setVisibility(View.VISIBLE);
        			
        			// Every switch to a feed tab starts a new fetch, even if the tab is already
        			// loaded.
        			new Thread(new GetNewsFromUrl(handlerResponse, homeFeedURL, "homeFeed", getApplicationContext())).start();
        		} else if(tabId == TAB2)
        		{
        			updateTextColor(currentListView, 1);
        			currentListView = 1;
        			if(!newsListLoaded)
        				progressSpinnerLinearLayout2.setVisibility(View.VISIBLE);
        			
        			new Thread(new GetNewsFromUrl(handlerResponse, newsFeedURL, "newsFeed", getApplicationContext())).start();
        		} else if(tabId == TAB3)
        		{
        			updateTextColor(currentListView, 2);
        			currentListView = 2;
        			if(!sportListLoaded)
        				progressSpinnerLinearLayout3.setVisibility(View.VISIBLE);
        			
        			new Thread(new GetNewsFromUrl(handlerResponse, sportFeedURL, "sportFeed", getApplicationContext())).start();
        		} else if(tabId == TAB4)
        		{
        			updateTextColor(currentListView, 3);
        			currentListView = 3;
        			if(!lifeStyleListLoaded)
        				progressSpinnerLinearLayout4.setVisibility(View.VISIBLE);
        			
        			new Thread(new GetNewsFromUrl(handlerResponse, lifeStyleURL, "lifeStyleFeed", getApplicationContext())).start();
        		}
				else if(tabId == TAB5)
				{
					// The Shop tab reloads its web page on every switch to it and sets no loaded
					// flag.
					WebView myWebView = (WebView) findViewById(R.id.webView);
					myWebView.loadUrl("http://www.store.example/");
					updateTextColor(currentListView, 4);
					currentListView = 4;
				}
			}
		});
	}
	
	/**
	 * Prepare a custom tab view
	 */
	private View prepareTabView(String label, int selectorDrawable, int tab)
	{
		// Inflated with no parent; the TabHost attaches the view when it is set as the indicator.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab, null);
		TextView text = (TextView) view.findViewById(R.id.customTabTextTextView);
		text.setText(label);
		// Both branches set the same colour, so the first tab's label starts out like the others.
		if(tab == 0)
			text.setTextColor(getResources().getColor(R.color.MyWhite));
		else
			text.setTextColor(getResources().getColor(R.color.MyWhite));
		ImageView image = (ImageView) view.findViewById(R.id.customTabImageImageView);
		image.setImageResource(selectorDrawable);
		
		return view;
	}

	/**
	 * Update the text color of the tab views depending on the button clicked
	 */
	private void updateTextColor(int currentTab, int nextTab)
	{
		// Switching to the already current tab changes nothing; otherwise the old tab's label and
		// then the new one's are recoloured, both to MyWhite.
		if(currentTab != nextTab)
		{
			switch(currentTab)
			{
				case 0:
				{
					((TextView) homeTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 1:
				{
					((TextView) newsTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 2:
				{
					((TextView) sportsTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 3:
				{
					((TextView) lifestyleTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 4:
				{
					((TextView) shoppingTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
			}
			
			// An index outside 0 to 4 matches no case and is skipped.
			switch(nextTab)
			{
				case 0:
				{
					((TextView) homeTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 1:
				{
					((TextView) newsTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 2:
				{
					((TextView) sportsTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 3:
				{
					((TextView) lifestyleTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
				case 4:
				{
					((TextView) shoppingTabView.findViewById(R.id.customTabTextTextView)).setTextColor(getResources().getColor(R.color.MyWhite));
					break;
				}
			}
		}
	}

	/**
	 * 
	 * Check the network connection status
	 * 
	 * @return true if the network is connected, false otherwise
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, so it is checked before isConnected.
		return (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
	}
	
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Geowave is stopped whenever the activity leaves the screen.
		Geowave.getInstance().stop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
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
		// Geowave is released together with the activity.
		Geowave.getInstance().destroy();
	}
}
