/*
 * An empty subclass whose behavior all comes from WXCallbackActivity.
 */
package cl.MelviLia.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
