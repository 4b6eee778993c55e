package com.alvanex;

import android.content.Context;

import com.alvanex.utils.CommonClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** Issue 3: the data-layer rules the screens rest on. */
public class RulesTest extends AppTest {

    @Test
    public void distanceDatesAndFormats() {
        // One degree of latitude at the equator is about 110.6 km.
        assertEquals(110.6, CommonClass.locationDistance(0, 0, 1, 0), 0.2);
        assertEquals(0, CommonClass.locationDistance(12.97, 77.64, 12.97, 77.64), 0);

        long now = ShadowSystem.currentTimeMillis(); // the clock the app reads under Robolectric
        long sixDaysAgo = now - TimeUnit.DAYS.toMillis(6) - TimeUnit.HOURS.toMillis(5);
        assertEquals(6, CommonClass.dateDifference(String.valueOf(now), String.valueOf(sixDaysAgo)));
        assertEquals(-6, CommonClass.dateDifference(String.valueOf(sixDaysAgo), String.valueOf(now)));

        Context context = RuntimeEnvironment.getApplication();
        Calendar march = Calendar.getInstance();
        march.set(2021, Calendar.MARCH, 5, 14, 30);
        long millis = march.getTimeInMillis();
        assertEquals("05/03/2021", CommonClass.getTimeDate(context.getString(R.string.dateFormate), millis));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault()).format(millis),
                CommonClass.timeAndDateMethod(context, String.valueOf(millis)));
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(now),
                CommonClass.timeAndDateMethod(context, String.valueOf(now)));
        assertEquals("", CommonClass.timeAndDateMethod(context, null));
        // An already formatted text is shown as it is.
        assertEquals("05/03/2021 02:30 PM", CommonClass.timeAndDateMethod(context, "05/03/2021 02:30 PM"));
    }
}
