/*
 * Subclasses the Umeng WeChat callback activity and adds no members of its own.
 */
package com.ixsara;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
