/*
 * Serializable pair of an image URL and caption, fixed once constructed.
 */
package com.calrario.scotlandnow;

import java.io.Serializable;

public class GalleryImage implements Serializable{
	
	private String url;
	private String caption;

	/**
	 * No null checks; values are stored as given.
	 */
	public GalleryImage(String url, String caption){
		this.url = url;
		this.caption = caption;
	}
	
	public String getURL(){
		return url;
	}
	
	public String getCaption(){
		return caption;
	}
}
