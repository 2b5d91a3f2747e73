package com.jalritix.android.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class JazzyUtil {
      /**
       * Return the respective density pixels regarding the device
       * @param res
       * @param dp
       * @return the size in pixels
       */
      public static int dpToPx(Resources res, int dp) {
            // The result is cut to an int, not rounded. For example, 10 dp at a density of 1.5
            // gives 15 px, and 3 dp gives 4 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
      }
}
