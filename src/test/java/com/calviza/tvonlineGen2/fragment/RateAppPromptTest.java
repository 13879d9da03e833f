/*
 * Checks the rate prompt's rule: showRateUs counts one launch per call and answers true only from
 * the fifth launch, once at least three days have passed since the first launch. Until then the
 * count alone or the time alone is not enough, and the do-not-show flag blocks it whatever the
 * count or date.
 */
package com.calviza.tvonlineGen2.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateAppPromptTest {

    @Test
    public void promptsFromFiveLaunchesAndThreeDaysUntilToldNotTo() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(RateAppDialogFragment.RATE_APP, 0);
        // Launches one to four are too few, whatever the date.
        for (int launch = 1; launch <= 4; launch++)
            assertFalse(RateAppDialogFragment.showRateUs(app));
        // the fifth launch, still on the first day
        assertFalse(RateAppDialogFragment.showRateUs(app));

        long threeDays = 3L * 24 * 60 * 60 * 1000;
        // Five launches, but one minute short of three days, gives false; the next call, at
        // exactly three days and the sixth launch, gives true.
        prefs.edit().putLong(RateAppDialogFragment.DATE_FIRST_LAUNCH_TAG, System.currentTimeMillis() - threeDays + 60000).commit();
        assertFalse(RateAppDialogFragment.showRateUs(app));
        prefs.edit().putLong(RateAppDialogFragment.DATE_FIRST_LAUNCH_TAG, System.currentTimeMillis() - threeDays).commit();
        assertTrue(RateAppDialogFragment.showRateUs(app));

        prefs.edit().putBoolean(RateAppDialogFragment.DO_NOT_SHOW_AGAIN_TAG, true).commit();
        assertFalse(RateAppDialogFragment.showRateUs(app));
    }

    @Test
    public void fourLaunchesAreTooFewEvenAfterThreeDays() {
        Application app = RuntimeEnvironment.getApplication();
        // A first-launch date seeded ten days back must survive the calls that follow, so only the
        // launch count holds off the fifth call.
        app.getSharedPreferences(RateAppDialogFragment.RATE_APP, 0).edit()
                .putLong(RateAppDialogFragment.DATE_FIRST_LAUNCH_TAG, System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000).commit();
        for (int launch = 1; launch <= 4; launch++)
            assertFalse(RateAppDialogFragment.showRateUs(app));
        assertTrue(RateAppDialogFragment.showRateUs(app));
    }
}
