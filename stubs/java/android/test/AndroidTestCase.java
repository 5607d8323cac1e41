/*
 * Stand-in for the platform's android.test.AndroidTestCase, which SDK 35 no longer carries: a
 * JUnit 3 test case, run here under Robolectric.
 */
package android.test;

import junit.framework.TestCase;

/**
 * Unlike the platform class, this one has no getContext or setContext.
 */
public class AndroidTestCase extends TestCase {
}
