package com.calrario.scotlandnow;

import java.io.Serializable;
import java.util.List;

public class New implements Serializable
{

	private String title;
	private String description;
	private String date;
	private String thumbnail;
	private String url;
	private List<String> galleriesTitle;
	private List<List<GalleryImage>> galleriesPictures;

	public New(String title, String description, String date, String thumbnail, String url, List<String> galleriesTitle, List<List<GalleryImage>> galleriesPictures)
	{
		this.title = title;
		this.description = description;
		this.date = date;
		this.thumbnail = thumbnail;
		this.url = url;
		this.galleriesTitle = galleriesTitle;
		this.galleriesPictures = galleriesPictures;
	}

	/**
	 * 
	 * Returns the title of the news stored
	 * 
	 * @return title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * 
	 * Returns the description of the news stored
	 * 
	 * @return description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * 
	 * Returns the date of the news stored
	 * 
	 * @return date
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * 
	 * Returns the path of the thumbnail of the news stored
	 * 
	 * @return thumbnail
	 */
	public String getThumbnail()
	{
		return thumbnail;
	}

	/**
	 * 
	 * Returns the url of the news stored
	 * 
	 * @return url
	 */
	public String getURL()
	{
		return url;
	}

	/**
	 * 
	 * Returns the titles of the galleries of the news stored
	 */
	public List<String> getGalleryTitle()
	{
		return galleriesTitle;
	}

	/**
	 * 
	 * Returns all the galleries of the news stored
	 */
	public List<List<GalleryImage>> getGallery()
	{
		return galleriesPictures;
	}

	/**
	 * 
	 * Returns a string describing the news stored
	 */
	@Override
	public String toString()
	{
		String string = "Title: " + title + "\n" + "Description: " + description + "\n" + "Date: " + date + "\n" + "Thumbnail: " + thumbnail + "\n" + "URL: " + url + "\n";
		return string;
	}
}
