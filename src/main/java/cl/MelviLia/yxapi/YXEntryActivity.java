/*
 * An empty subclass whose behavior all comes from YXCallbackActivity.
 */
package cl.MelviLia.yxapi;

import com.umeng.socialize.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {

}
