/*
 * Turns image references in HTML-like text into full image URLs. Each method can append the last
 * four characters of the path: once for size 1, twice for size 2, and not at all for any other
 * size or for a path of four characters or fewer. For example, getImgEnd("a/b.jpg", 1) gives
 * "a/b.jpg.jpg".
 */
package com.bribetia.util;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImageSrcUtil {
	
	private Activity activity;
	
	public ImageSrcUtil(Activity act)
	{
		activity = act;
	}
	
	/**
	 * A null input is returned as null. Other input is trimmed to start at "assets", cut before
	 * the first quote, and given the suffix. An empty string skips that trimming but still gets
	 * the prefix.
	 */
	public static String getImgSrc(String img, int size){
		
		if(img != null)
		{
			if(!img.equals(""))
			{
				int startStr = img.indexOf("assets");
				if(startStr != -1) {
					 img = img.substring(startStr);
				}
				startStr = img.indexOf("\"");
				if(startStr != -1) {
					 img = img.substring(0, startStr);
				}
				int srcSize=img.length();
				if(img.length()>4)
				{
					String endSrc=img.substring(srcSize-4, srcSize);
					if(size==1)
					{
						img += endSrc;
					}
					else if (size==2)
					{
						img += endSrc;
						img +=endSrc; 
					}
				}
			}
			
			// Const.DOMAIN and "/" are added in front only when the text does not already contain
			// Const.DOMAIN.
			if(img.indexOf(Const.DOMAIN) == -1)
			{
				img = Const.DOMAIN + "/" +img;
			}
		}
		return img; 	 
	}
	
	/**
	 * Each pass takes text from the first "/" up to the next quote as one image, then drops
	 * everything up to and including the first ">" before the next pass. The loop stops when no
	 * "/", quote or ">" remains.
	 */
	public static List<String> getArrayImg(String imgall, int size){
		
			List<String> list=new ArrayList<String>();
			while(true)
			{
				int n=imgall.indexOf("/");
				if(n==-1) break;
				String img=imgall.substring(n);
				n = img.indexOf("\"");
				if(n==-1) break;
				// The length is checked after the cut at the quote, so a cut of four characters or
				// fewer, such as a link to "/", is skipped.
				img=img.substring(0, n);
				if(img.length()>4)
				{
					int srcSize=img.length();
					String endSrc=img.substring(srcSize-4, srcSize);
					if(size==1)
					{
						img += endSrc;
					}
					else if (size==2)
					{
						img += endSrc;
						img +=endSrc; 
					}
					// No "/" is added here because the cut text already starts with one.
					img = Const.DOMAINNOT + img;
					Log.d("img", img);
					list.add(img);
				}
				int start = imgall.indexOf(">");
				if(start == -1) break;
				imgall = imgall.substring(start + 1);
			}
			return list; 	 
	}
	
	/**
	 * Applies only the suffix rule shared with the two methods above, with no trimming and no
	 * prefix.
	 */
	public static String getImgEnd(String img, int size){	
		int srcSize=img.length();
		if(img.length()>4)
		{
			String endSrc=img.substring(srcSize-4, srcSize);
			if(size==1)
			{
				img += endSrc;
			}
			else if (size==2)
			{
				img += endSrc;
				img +=endSrc; 
			}
		}
		return img;
	}
}
