package com.ixsara.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base class of most screens. A support FragmentActivity, so MainActivity can use
 * getSupportFragmentManager() and fragments can cast their activity to it.
 */
public class BaseActivity extends FragmentActivity {
}
