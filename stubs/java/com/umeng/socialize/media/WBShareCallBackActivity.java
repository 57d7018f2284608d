/* Stand-in for the Umeng share SDK (not served by any registry): the Sina Weibo share callback
   screen, here a plain Activity that does nothing. */
package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Base of the app's WBShareActivity; a plain Activity.
 */
public class WBShareCallBackActivity extends Activity {
}
