package quabevio.melvovio.util;

import java.util.ArrayList;

import unnamed.ObjectList;

/**
 * Singleton whose private constructor forces access through Instance().
 */
public class Utility
{
	/*Singleton object implementation, call Utility.Instance() to get the object
	 * Implements basic utility functions that will be used throughout the system
	 */
	private static Utility singletonObject;
	
	/**
	 * Synchronized so two threads cannot each create an instance on first use.
	 */
	public static synchronized Utility Instance()
	{
		if (singletonObject == null)
			singletonObject = new Utility();
		return singletonObject;
	}

	/**
	 * Copies in index order with an unchecked cast; a wrong T fails only when an element is later
	 * read as T.
	 */
	public static <T> ArrayList<T> getRealArrayList(final ObjectList aObjectList)
	{
		ArrayList<T> list = new ArrayList<T>(aObjectList.items.size());

		for (int i = 0; i < aObjectList.items.size(); i++)
			list.add((T)aObjectList.getItem(i));

		return list;
	}
	
	private Utility()
	{
		//this is a singleton class
	}
	
	/**
	 * A title whose second character is an uppercase letter is returned as is. Otherwise
	 * underscores are dropped and a space is put before each uppercase letter or digit after index
	 * 1, so "my_TitleA" becomes "my Title A". Titles shorter than two characters throw.
	 */
	public String cleanUpTitle(String aTitle)
	{
		StringBuilder r = new StringBuilder();
		
		int rc = aTitle.charAt(1);
		if (rc >= 'A' && rc <= 'Z')
		{
			//everything is official, just return the same thing
			return aTitle;
		}
		
		for (int i = 0; i < aTitle.length(); i++)
		{
			char c = aTitle.charAt(i);
			
			if (i > 1 && c != ' ' && ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')))
				r.append(' ');
			
			if (c != '_')
				r.append(c);			
		}
		
		return r.toString();
	}
	
}
