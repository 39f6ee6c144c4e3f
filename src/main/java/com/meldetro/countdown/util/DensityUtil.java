/*
 * Converts a dp value to whole pixels using the context's display density.
 */
package com.meldetro.countdown.util;

import android.content.Context;
import android.content.res.Resources;

public final class DensityUtil {
    public static final DensityUtil instance = new DensityUtil();

    private DensityUtil() {
    }

    public final int dpToPx(float dpValue, Context ctx) {
        Resources resources = ctx.getResources();
        float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
        return (int) ((dpValue * scale) + 0.5f);
    }

}
