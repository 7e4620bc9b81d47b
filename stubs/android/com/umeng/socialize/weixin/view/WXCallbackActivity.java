/*
 * Stand-in for outside code: a plain replacement for the Umeng social (sign-in and share) SDK, with
 * only the members the app calls. It talks to no platform.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** The activity WeChat calls back after a share; the stand-in does nothing in it. */
public class WXCallbackActivity extends Activity {
}
