/*
 * Android test that loads a bundled XML file, parses it into ring items with RingItemsXML and logs
 * each item, asserting nothing beyond finishing without an exception.
 */
package symetor.User;

import android.test.AndroidTestCase;
import android.util.Log;

import symetor.data.RI;
import symetor.data.RingItemsXML;

import java.io.InputStream;

public class RingItemTestCase extends AndroidTestCase{  
	private static final String TAG = "PersonServiceTest";
	public RingItemTestCase() {
	}
	public void testSAX() throws Throwable {
		RingItemsXML ringItemService = new  RingItemsXML();
		// The resource is looked up on the test class's classpath, and getResourceAsStream returns
		// null when the file is not there.
		InputStream inStream = this.getClass().getClassLoader().getResourceAsStream("ringitem-test.xml");
		RI.RingItems ringItems = ringItemService.getRingItems(inStream);
		for(RI.RingItem ringItem : ringItems.items){
			Log.i(TAG, ringItem.toString());
		}
	}
}
