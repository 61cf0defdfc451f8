/*
 * Inflates the home layout under the app theme and checks that TVRecyclerAutoView and TVFilterView
 * picked up their custom XML attributes, with sizes compared in pixels converted from dp.
 */
package org.quatetix.tv.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.player.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetAttributesTest {
    @Test
    public void theHomeLayoutsGridAndFilterTakeTheirAppAttributes() {
        // Wrapping the application in the app theme lets the layout's theme attributes resolve
        // during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_TVPlayer);
        View home = LayoutInflater.from(context).inflate(R.layout.activity_home, null);

        TVRecyclerAutoView grid = home.findViewById(R.id.right_stream_list);
        // 1.6666666 is width over height, as 5/3 gives, and the 1e-6 delta absorbs float rounding.
        assertEquals(1.6666666f, grid.getAspectRatioWH(), 1e-6f);
        assertEquals(4, grid.getNumColumns());
        assertEquals(dp(context, 12), grid.getHorizontalSpacing());
        assertEquals(dp(context, 12), grid.getVerticalSpacing());

        TVFilterView filter = home.findViewById(R.id.filter_option_grid);
        // The filter's spacings live in private fields, so they are read by reflection.
        assertEquals(dp(context, 16), (int) ReflectionHelpers.getField(filter, "labelHorizontalSpacing"));
        assertEquals(dp(context, 120), (int) ReflectionHelpers.getField(filter, "mLabelMaxWidth"));
        assertEquals(dp(context, 8), (int) ReflectionHelpers.getField(filter, "tagHorizontalSpacing"));
        assertEquals(dp(context, 12), (int) ReflectionHelpers.getField(filter, "tagVerticalSpacing"));
    }

    /**
     * Converts dp to pixels with the test display's metrics and truncates to int, so the result
     * compares with the widgets' int sizes.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
