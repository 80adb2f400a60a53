/*
 * Loads a news feed and hands the parsed stories to a Handler, and it runs off the main thread as
 * a Runnable. When a network is up, run fetches the XML with getXMLcontent and saves it to a
 * private file named after tabName; with no network it reads that file back instead. getDomElement
 * parses the text, and each item element becomes a New built through getValue and getElementValue.
 * When an item's description embeds a gallery, that gallery's images are parsed separately and the
 * gallery markup is hidden inside an HTML comment behind a link. A message with the list is always
 * sent, and the list is empty when nothing could be fetched or parsed.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class CopyOfGetNewsFromUrl_bk implements Runnable{

	static final String KEY_ITEM = "item";
	static final String KEY_TITLE = "title";
	static final String KEY_DESCRIPTION = "description";
	static final String KEY_DATE = "pubDate";
	static final String KEY_URL = "link";
	static final String KEY_THUMBNAIL = "media:thumbnail";
	/**
	 * The start marker has no closing '>', so it matches the opening tag whatever attributes
	 * follow it.
	 */
	static final String START_GALLERY = "<mir:image_gallery";
	static final String END_GALLERY = "</mir:image_gallery>";

	private Handler handler;
	private String url;
	private Context context;
	/**
	 * Also used as the cache file name, so each tab keeps its own offline copy.
	 */
	private String tabName;


	public CopyOfGetNewsFromUrl_bk(Handler handler, String url, String tabName, Context context) {
		this.handler = handler;
		this.url = url;
		this.context = context;
		this.tabName = tabName;
	}

	@Override
	public void run() {
		ArrayList<New> news = new ArrayList<New>();
		
		//Get NEWS IF CONNECTION IS AVAILABLE, OTHERWISE, GRAB THEM FROM INTERNAL CACHE
		
		String xml = "";

		if(isNetworkAvailable()){
			Log.d("offline", "There is an internet connection, we retrieve the feed");
			// getXMLcontent returns null on a network error. Then nothing is written, the old
			// cache stays, and no parsing happens.
			xml = getXMLcontent(url);

			//SAVE THE NEWS FOR OFFLINE USE
			FileOutputStream fos;
			try {
				if(xml!=null){
					// MODE_PRIVATE truncates the file, so each successful fetch replaces the
					// previous cache. getBytes and the InputStreamReader below both use the
					// platform default charset, so the round trip matches.
					fos = context.openFileOutput(tabName, Context.MODE_PRIVATE);
					fos.write(xml.getBytes());
					fos.close();
					Log.d("offline", "XML just saved in internal storage");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}



		}
		else{
			Log.d("offline", "There is NOT internet");
			
			//IF WE DON'T HAVE INTERNET, WE LOAD THEM FROM INTERNAL DATA
			FileInputStream fis;
			try {
				//OPEN A STREAM
				fis = context.openFileInput(tabName);
				InputStreamReader isr = new InputStreamReader(fis);
				
				//READ THE STREAM
				BufferedReader bufferedReader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// readLine drops line terminators, so '\n' is added back to keep the original
					// line structure.
					sb.append(line).append('\n');
				}
				bufferedReader.close();
				
				//CONVERT THE STREAM TO A STRING
				xml = sb.toString();
				Log.d("offline", "XML got from internal cache: " + xml);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		//IF WE HAVE GOT XML DATA, WE PARSE IT
		if(xml!=null){

			Document dom = getDomElement(xml);

			if(dom!=null){

				// Matches item elements at any depth, in document order.
				NodeList nl = dom.getElementsByTagName(KEY_ITEM);

				// looping through all item nodes
				for (int i = 0; i < nl.getLength(); i++) {

					Element e = (Element) nl.item(i);

					if(e!=null){

						String title = getValue(e, KEY_TITLE);
						String description = getValue(e,KEY_DESCRIPTION);	
						String date = getValue(e, KEY_DATE);
						String urlStory = getValue(e, KEY_URL);

						NodeList thumbnailList = e.getElementsByTagName(KEY_THUMBNAIL);
						Element thumbnailElement = (Element)thumbnailList.item(0);
						String urlThumbnail = "";

						if(thumbnailElement!=null){
							// getAttribute gives "" when the url attribute is absent, so
							// urlThumbnail is never null here.
							urlThumbnail = thumbnailElement.getAttribute("url");
						}

						List<GalleryImage> galleryAux = new ArrayList<GalleryImage>();
						List<List<GalleryImage>> galleries = new ArrayList<List<GalleryImage>>();
						List<String> galleriesTitle = new ArrayList<String>();

						NodeList nl1 = e.getElementsByTagName(KEY_DESCRIPTION);

						if(nl1!=null && nl1.item(0)!=null){
							Element firstNode = (Element) nl1.item(0);
							// getTextContent joins every text and CDATA piece of the description,
							// while getValue above kept only its first text or CDATA child. The
							// gallery is searched for in this full text.
							String fullDescription = firstNode.getTextContent();

							//HERE WE CHECK IF THE NEWS HAS A GALLERY INSIDE OR NOT
							//THIS IS THE PART THAT TAKES CARE OF THE GALLERY
							if(fullDescription.contains(START_GALLERY) && fullDescription.contains(END_GALLERY)){

								//FIRST, WE NEED TO EXTRACT THE GALLERY FROM THE NEWS DESCRIPTION
								int start = fullDescription.indexOf(START_GALLERY);
								// Only the first gallery is taken: indexOf finds the first start
								// and the first end marker. For a start at 100 and an end at 500,
								// substring(100, 520) keeps the 20-character closing tag.
								int end = fullDescription.indexOf(END_GALLERY);
								String galleryXML = fullDescription.substring(start, end + END_GALLERY.length());
								// The factory is not namespace-aware by default, so the unbound
								// "mir:" prefix parses and stays part of the plain tag names used
								// below.
								Document dom2 = getDomElement(galleryXML);

								if(dom2!=null){
									NodeList rootNode = dom2.getElementsByTagName("mir:image_gallery");
									if(rootNode!=null){
										Element imageGallery = (Element) rootNode.item(0);
										String galleryTitle = "";
										if(imageGallery!=null){
											galleryTitle = imageGallery.getAttribute("title");
										}
										NodeList mirImages = imageGallery.getElementsByTagName("mir:image");

										//WE CREATE THE LIST OF IMAGES FOR THE GALLERY
										for(int j=0; j<mirImages.getLength(); j++){
											Element imageElement = (Element) mirImages.item(j);
											// getValue returns "" for a missing url or caption, so
											// each GalleryImage gets non-null strings.
											String urlImage = getValue(imageElement, "mir:url");
											String caption = getValue(imageElement, "mir:caption");
											galleryAux.add(new GalleryImage(urlImage,caption));
										}
										// galleriesTitle and galleries grow together, so index i
										// of one matches index i of the other. Each item holds at
										// most one entry.
										galleriesTitle.add(galleryTitle);
										galleries.add(galleryAux);

									}
								}

								//WE GET A BASE64 REPRESENTATION OF THE IMAGE VIEW_GALLERY_BUTTON
								Bitmap button = BitmapFactory.decodeResource(context.getResources(), R.drawable.view_gallery_button);
								String viewGalleryButton = "data:image/png;base64,";
								String imageBase64 = convertBitmapToBase64(button);
								viewGalleryButton += imageBase64;

								//then, we create a custom description where we remove the gallery from it (we comment it because we need it later)
								description = description.replace(START_GALLERY, "<!--" + START_GALLERY);
								String viewGallery = "<center><a href=\"scotland-now-app:imageGallery\"><img align='middle' style='width:100%;' src='http://www.adnetwork.example/newsapp/view-gallery.png'/></center></a></p></center>";
								description = description.replace(END_GALLERY, END_GALLERY + "--!>");
								// Runs after the "--!>" terminator has been added, so the
								// view-gallery link lands right after the hidden gallery. The
								// link's custom scheme is the hook the caller can intercept.
								description = description.replace("--!>","--!>" + viewGallery);
							}
						}

						// Items without a gallery get empty title and gallery lists, not null.
						news.add(new New(title, description, date, urlThumbnail, urlStory, galleriesTitle, galleries));
					}

				}

			}

		}
		
		Bundle data = new Bundle();
		// The receiver must read the list with this exact key.
		data.putSerializable("List of news", news);

		Message msg = Message.obtain();
		msg.setData(data);
		handler.sendMessage(msg);

	}

	/**
	 * Returns the response body whatever the HTTP status, or null when the request throws one of
	 * the caught exceptions.
	 */
	private String getXMLcontent(String url){

		String xml = null;

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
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

	private Document getDomElement(String xml){

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// With coalescing off, CDATA sections stay as separate nodes, which is why getElementValue
		// also accepts CDATA nodes.
		dbf.setCoalescing(false);


		try {

			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			// Any parse or configuration failure is logged and turned into a null return, which
			// run checks before use.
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

	public String getValue(Element item, String str) {		
		// Takes the first descendant with that tag, at any depth. A missing tag passes null on,
		// which yields "".
		NodeList n = item.getElementsByTagName(str);		
		return this.getElementValue(n.item(0));
	}

	/**
	 * Returns the first text or CDATA child only. For <title>A<b/>B</title> the result is "A", and
	 * an element with no such child gives "".
	 */
	public final String getElementValue( Node elem ) {
		Node child;
		if( elem != null && elem.hasChildNodes() ){
			for( child = elem.getFirstChild(); child != null; child = child.getNextSibling()){
				if( child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE ){
					return child.getNodeValue();
				}
			}
		}
		return "";
	}

	private String convertBitmapToBase64(Bitmap bitmap){
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on it. Base64.DEFAULT wraps
		// the output in lines of 76 characters.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream .toByteArray();
		String imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
		return imageBase64;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and it reports being connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
