/*
 * Keeps one lazily created list of New items that every getInstance caller shares.
 */
package com.calrario.scotlandnow;

import java.util.ArrayList;

public class NewsSingleton 
{
	static NewsSingleton instance = null;
	public ArrayList<New> news = new ArrayList<New>();
	
	public static NewsSingleton getInstance()
	{
		// The first call creates the instance, and later calls reuse it.
		if(instance == null) 
		{
		    instance = new NewsSingleton();
		}
		return instance;
	}
	
	
}
