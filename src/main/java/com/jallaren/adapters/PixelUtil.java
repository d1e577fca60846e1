/*
 * Converts dp to whole pixels.
 */
package com.jallaren.adapters;

import android.content.Context;

public class PixelUtil {

    // dp转px
    public static int dipToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }
}
