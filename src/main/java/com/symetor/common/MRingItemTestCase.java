/*
 * testSAX loads the named classpath resource and returns the RingItems that MRingItemsXML parses
 * from it.
 */
package com.symetor.common;

import android.test.AndroidTestCase;

import java.io.InputStream;

public class MRingItemTestCase extends AndroidTestCase{
	private static final String TAG = "PersonServiceTest";
	
	public MobileRI.RingItems testSAX(String itemxml) throws Throwable{
		MRingItemsXML ringItemService = new MRingItemsXML();
		// getResourceAsStream returns null when no resource has this name.
		InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(itemxml);		
		MobileRI.RingItems ringitems =   ringItemService.getRingItems(inputStream);
		return ringitems;
	}
}
