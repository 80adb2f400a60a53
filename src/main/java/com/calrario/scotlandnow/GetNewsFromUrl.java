/*
 * Builds the list of news for one tab from an RSS feed and posts the result to a Handler, on
 * whatever thread runs it. With a connection it downloads the feed and overwrites a private file
 * named after the tab; without one it reads that file back. The text is parsed into a DOM, and
 * each item becomes a New holding its title, rewritten description, date, first thumbnail url,
 * link and any image galleries found inside the description. Each gallery is parsed from its own
 * substring, its markup is hidden in an HTML comment, and a link numbered by gallery order is
 * added after it. The Handler gets one Message whose Bundle carries the list and the tab name.
 */
package com.calrario.scotlandnow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//@formatter:off
public class GetNewsFromUrl implements Runnable {

	/**
	 * Receives the single Message posted at the end of run.
	 */
	private Handler handler;
	private String url;
	private Context context;
	/**
	 * Sent back with the list and also used as the name of the private cache file, so each tab
	 * keeps its own saved feed.
	 */
	private String tabName;

	public GetNewsFromUrl(Handler handler, String url, String tabName, Context context) {
		this.handler = handler;
		this.url = url;
		this.context = context;
		this.tabName = tabName;
	}
	
	//New XML tags
    static final String KEY_ITEM = "item"; // parent node
    static final String KEY_TITLE = "title";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_DATE = "pubDate";
    static final String KEY_URL = "link";
    static final String KEY_THUMBNAIL = "media:thumbnail";
    /**
     * There is no closing '>', so the opening tag matches whatever attributes follow it.
     */
    static final String START_GALLERY = "<mir:image_gallery";
    static final String END_GALLERY = "</mir:image_gallery>";
    
	@Override
	public void run() {	
		
		try {
			ArrayList<New> news = new ArrayList<New>();
			String xml = "";
			
			// Only the active network is checked; if the download then fails, xml is null, the
			// saved file is left as it was and an empty list is sent.
			if(isNetworkAvailable()) {			
				Log.d("offline", "There is an internet connection, we retrieve the feed");
				xml = getXMLcontent(url);
				
				try {
					// Null here means an exception or a non-200 status, so nothing is written.
					if(xml != null) {
						FileOutputStream fos = context.openFileOutput(tabName, Context.MODE_PRIVATE);
						// getBytes and the InputStreamReader below both use the platform default
						// charset, so the saved text reads back the same.
						fos.write(xml.getBytes());
						fos.close();
						Log.d("offline", "XML just saved in internal storage");
					}
				}
				catch(FileNotFoundException e) {
					e.printStackTrace();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
				
			} else {
				Log.d("offline", "There is NOT internet");
								
				//So there is no internet, we retrieve the feed saved in internal storage
				try {
					FileInputStream fis = context.openFileInput(tabName);
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader bufferedReader = new BufferedReader(isr);
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						// readLine drops line endings, so a newline is added back after each line.
						sb.append(line).append('\n');
					}
					bufferedReader.close();
					xml = sb.toString();
					Log.d("offline", "XML got from internal cache: " + xml);
				}
				catch(FileNotFoundException e) {
					e.printStackTrace();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
				//We didn't download the XML but from internal storage
			}
			
			// Offline with no saved file, xml is still the initial empty text; parsing it fails,
			// dom is null and an empty list is sent.
			if(xml != null) {
				//We continue with the parsing of the feed
		        Document dom = getDomElement(xml);
						        		        
		        if (dom != null) {
			        NodeList nl = dom.getElementsByTagName(KEY_ITEM);
	
			        // Each item has its own try, so an exception in one item is logged and only
			        // that item is dropped.
			        for (int i = 0; i < nl.getLength(); i++) {
			        	try {
				            Element e = (Element) nl.item(i);					            
				            if(e != null) {
				            	String title = getValue(e, KEY_TITLE);
					            String description = getValue(e, KEY_DESCRIPTION);
					            String date = getValue(e, KEY_DATE);
					            String url = getValue(e, KEY_URL);
					            
					            // The factory is not namespace-aware, so prefixed names like
					            // media:thumbnail are matched literally; only the first
					            // thumbnail's url attribute is kept, and a missing attribute gives
					            // "".
					            NodeList thumbnailList = e.getElementsByTagName(KEY_THUMBNAIL);
					            Element thumbnailElement = (Element) thumbnailList.item(0);
					            String thumbnail = "";
					            if(thumbnailElement != null) {
						            thumbnail = thumbnailElement.getAttribute("url"); 
					            }
					            
					            //Looking for image galleries
					            List<List<GalleryImage>> galleriesPictures = new ArrayList<>();
					            List<String> galleriesTitle = new ArrayList<>();
					            
					            NodeList descriptionList = e.getElementsByTagName(KEY_DESCRIPTION);
					            String finalDescription = "";
					            if(descriptionList != null && descriptionList.item(0) != null) {
					            	Element firstNode = (Element) descriptionList.item(0);
						            // Unlike getValue, getTextContent joins all the text of the
						            // description, so gallery markup is searched in the full text.
						            String fullDescription = firstNode.getTextContent();
					                // Galleries are counted once up front; both loops below run
					                // that many times.
					                int galleries = countMatches(fullDescription, START_GALLERY);
					                
					                Log.d("MATCH", "I: " + i + " Galleries:" + galleries);
					                
					                if(galleries > 0) {
					                	for (int h = 0; h < galleries; h++) {
					                		
					                		// Each pass takes the first remaining gallery. For
					                		// "A<mir:image_gallery
					                		// title='T'>...</mir:image_gallery>B" the substring
					                		// runs from the start tag through the end tag and
					                		// parses on its own as a document, and afterwards
					                		// fullDescription becomes "B".
					                		if(fullDescription.contains(START_GALLERY) && fullDescription.contains(END_GALLERY)) {
						                		int start = fullDescription.indexOf(START_GALLERY);
						                		int end = fullDescription.indexOf(END_GALLERY);
						                		String galleryXML = fullDescription.substring(start, end+END_GALLERY.length());
						                		
						                		// The gallery sits inside the description's text
						                		// rather than as child elements of the item, so it
						                		// has to be parsed again.
						                		Document dom2 = getDomElement(galleryXML);
						                		if (dom2 != null) {
						                			NodeList rootNode = dom2.getElementsByTagName("mir:image_gallery");
						                			if(rootNode != null) {
						                				Element imageGallery = (Element) rootNode.item(0);
						                				
						                				if(imageGallery != null) {
						                					String galleryTitle = imageGallery.getAttribute("title");
						                					if(galleryTitle != null) {
						                						galleriesTitle.add(galleryTitle);
						                					}
						                				}
						                				
						                				// Each mir:image child becomes a GalleryImage; a
						                				// missing url or caption comes back as "".
						                				NodeList mirImages = imageGallery.getElementsByTagName("mir:image");
						                				List<GalleryImage> gallery = new ArrayList<>();
						                				for(int j = 0; j < mirImages.getLength(); j++) {
						                					Element imageElement = (Element) mirImages.item(j);						                					
						                					String urlImage = getValue(imageElement, "mir:url");
						                					String caption = getValue(imageElement, "mir:caption");
						                					
						                					gallery.add(new GalleryImage(urlImage, caption));
						                				}
						                				
						                				// One inner list per parsed gallery, in the order
						                				// the galleries appear.
						                				galleriesPictures.add(gallery);
						                			}
						                		}
					                		
						                		//Continue with the text after this gallery
						                		fullDescription = fullDescription.substring(end+END_GALLERY.length(), fullDescription.length());
					                		}
					                	}
					                	
					                	//Add at the end a view gallery button for each gallery
						                Bitmap button = BitmapFactory.decodeResource(context.getResources(), 
						        				R.drawable.view_gallery_button);
						                String viewGalleryButton = "data:image/png;base64,";
						                String imageBase64 = convertBitmapToBase64(button);
						                viewGalleryButton = viewGalleryButton + imageBase64;
					                	
					                	// Second pass, over the description from getValue, copying
					                	// text up to each end tag into finalDescription.
					                	String descriptionBK = description;
					                	for (int h = 0; h < galleries; h++) {
				                			int end = descriptionBK.indexOf(END_GALLERY);
				                    	
				                    		String auxDesc = descriptionBK.substring(0, end + END_GALLERY.length());
				                    		// Wrapping the gallery in <!-- ... --> keeps its raw
				                    		// markup from showing when the description is rendered
				                    		// as HTML.
				                    		auxDesc = auxDesc.replace(START_GALLERY, "<!--" + START_GALLERY);
				                    		// The link's href carries the gallery index h, counted
				                    		// from 0 in order of appearance, e.g. imageGallery0
				                    		// for the first.
				                    		String viewGallery = "<center><a href=\"scotland-now-app:imageGallery" + h + "\">"
				                    				+ "<img align='middle' style='width:100%;' src='" + "http://www.newsapp.example/galleryapp/view-gallery.png" + "'/>"
				                    						+ "</center></a></p></center>";
				                    		auxDesc = auxDesc.replace(END_GALLERY, END_GALLERY + "-->" + viewGallery);
				                    		
				                    		finalDescription += auxDesc;
				                    		// Continues from the text after the end tag; in the
				                    		// example descriptionBK becomes "B", and on the last
				                    		// pass that rest is appended, giving the commented-out
				                    		// gallery, then the link, then "B".
				                    		descriptionBK = descriptionBK.substring(end + END_GALLERY.length());
				                    		
				                    		if (h==galleries-1) {
				                    			finalDescription += descriptionBK; //add the rest of the text after the last gallery
				                    		}
					                	}
					                } else {
						                // With no galleries the description is used unchanged.
						                finalDescription = description;
					                }
						            
						           
					            }
					            
					            // If the item has no description element, finalDescription stays
					            // "" and both gallery lists are empty.
					            New currentNew = new New(title, finalDescription, date, thumbnail, url, galleriesTitle, galleriesPictures);
					            news.add(currentNew);
				            } 
			        	} catch (Exception e) {
			        		
			        		Log.d("Error", "Exception " + e);
			        		
			        	}
			        }//for
		        }
			}
			
			// Reached also when nothing was parsed, so unless an exception escapes the Handler
			// gets a list, possibly empty.
			Bundle data = new Bundle();
			data.putSerializable("List of news", news);
			data.putString("tabName", tabName);
			// Message.obtain takes a Message from the shared pool instead of allocating a new one.
			Message msg = Message.obtain();
		    msg.setData(data);
		    
		    handler.sendMessage(msg);
		} catch (Exception e) {
			Log.d("Error", "Exception " + e);
			//Without a list the caller says the news couldn't be retrieved
			handler.sendMessage(Message.obtain());
		}
    }


    /**
     * searchText is compiled as a regular expression, so it is counted literally only if it holds
     * no regex metacharacters; matches do not overlap, e.g. "ab" in "ababab" counts 3.
     */
    public static int countMatches(String text, String searchText) {
    	Pattern p = Pattern.compile(searchText);
        Matcher m = p.matcher(text);
        int count = 0;
        while (m.find()) { count += 1; }
        return count;
	}
    

	/**
	 * Uses a new DefaultHttpClient for each call; returns the body only for status 200, and null
	 * for any other status or any exception.
	 */
	private String getXMLcontent(String url) {
		String xml = null;

		try {
			// defaultHttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			//An error page is no feed: it must not replace the one saved for offline reading
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				xml = EntityUtils.toString(httpEntity);

		} catch (UnsupportedEncodingException e) {
			Log.d("Error", "Error: " + e.toString());
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.d("Error", "Error: " + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Error", "Error: " + e.toString());
			e.printStackTrace();
		}

		return xml;
	}

	/**
	 * Parses from a StringReader, so no byte decoding is involved; any setup or parse failure is
	 * logged and gives null instead of throwing.
	 */
	private Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Keeps CDATA sections as separate nodes instead of merging them into text;
		// getElementValue accepts both kinds.
		dbf.setCoalescing(false);
		
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}

		return doc;
	}

	/**
	 * Only the first descendant with that tag name, at any depth, is read; an absent tag gives "".
	 */
	public String getValue(Element item, String tagName) {
		NodeList nodes = item.getElementsByTagName(tagName);
		return this.getElementValue(nodes.item(0));
	}

	/**
	 * Returns the first text or CDATA child only, not the joined text: for
	 * <title>Hi<b/>there</title> it returns "Hi"; a null or childless node gives "".
	 */
	public final String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE
							|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Encodes the bitmap as PNG, a lossless format for which the quality 100 is ignored;
	 * Base64.DEFAULT inserts line breaks in the output.
	 */
	private String convertBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		String imageBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);		
		return imageBase64;
	}
	
	/**
	 * True only when an active network exists and reports itself connected; this says nothing
	 * about whether the feed server is reachable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
}//@formatter:on
