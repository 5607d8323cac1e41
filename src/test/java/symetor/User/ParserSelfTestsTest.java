/*
 * Runs the app's JUnit 3 parser self-tests from a JUnit 4 Robolectric class. The first is run by
 * method name through the TestCase machinery, and the second calls its parse method directly on a
 * bundled XML file.
 */
package symetor.User;

import static org.junit.Assert.assertEquals;

import com.symetor.common.MRingItemTestCase;
import com.symetor.common.MobileRI;

import junit.framework.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own parser self-tests, run as the JUnit 3 cases they are. */
@RunWith(RobolectricTestRunner.class)
public class ParserSelfTestsTest {
	@Test
	public void ringItemSelfTestPasses() {
		RingItemTestCase test = new RingItemTestCase();
		// setName picks the method to run, and run() records errors and failures instead of
		// throwing them.
		test.setName("testSAX");
		TestResult result = test.run();
		assertEquals(1, result.runCount());
		assertEquals(0, result.errorCount() + result.failureCount());
	}

	@Test
	public void mobileRingItemSelfTestParsesTheFile() throws Throwable {
		MobileRI.RingItems items = new MRingItemTestCase().testSAX("ringitem-test.xml");
		assertEquals(2, items.getItemCount());
		assertEquals("2", items.items.get(0).getId());
		assertEquals(102, items.items.get(0).getSingerId());
		assertEquals(22, items.items.get(0).getDuration());
		assertEquals("好听", items.items.get(0).getComment());
	}
}
