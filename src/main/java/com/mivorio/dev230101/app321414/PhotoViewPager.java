/*
 * A ViewPager with a package-visible field for a page view; layouts can inflate it through its
 * two-argument constructor.
 */
package com.mivorio.dev230101.app321414;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
  View currentPageView;

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
