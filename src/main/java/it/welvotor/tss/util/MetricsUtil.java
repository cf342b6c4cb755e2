/*
 * Converts dp to pixels and truncates: 10 dp at density 2.625 gives 26.
 */
package it.welvotor.tss.util;

import android.content.Context;

public class MetricsUtil {

    public static int dp(Context context, float dp){
        return Float.valueOf(dp * context.getResources().getDisplayMetrics().density).intValue();
    }
}
