/*
 * Reads the current theme's accent colour attribute, following references, and returns its raw
 * data as a colour int.
 */
package com.mivorio.dev230101.app321414;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeHelper {
  public static int getAccentColor(Context context) {
    TypedValue value = new TypedValue();

    context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);

    return value.data;
  }
}
