/*
 * Robolectric tests that drive MainActivity against the stub backend. They cover the grid and
 * search-table fill, the fallback to kept channels, English and Thai result names, favourite
 * toggling, each rate-dialog button, and the feedback email. Every test starts the backend first;
 * TestBackend swallows the bind error when an earlier class already started it. ImageLoader is
 * destroyed after each test so the next activity's isInited check initialises it again. launch()
 * blocks until both asynchronous results have arrived.
 */
package com.calviza.tvonlineGen2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calviza.tvonlineGen2.database.MyDB;
import com.calviza.tvonlineGen2.fragment.RateAppDialogFragment;
import com.calviza.tvonlineGen2.item.Channel;
import com.calviza.tvonlineGen2.item.Channels;
import com.calviza.tvonlineGen2.utility.ServerServices;
import com.calviza.tvonlineGen2.utility.Storage;
import com.calviza.tvonlineGen2.utility.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * A second MyDB handle on the activity's database, used only to count rows.
     */
    private MyDB searchTable;

    @Before
    public void startBackend() throws Exception {
        TestBackend.start();
    }

    @After
    public void stopImageLoader() {
        // Without this, the next test's MainActivity would find the loader already initialised
        // from the previous application context.
        ImageLoader.getInstance().destroy();
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.randomGrid);
        searchTable = new MyDB(activity);
        searchTable.open();
        // Waits for both the random grid and the background search-table rebuild; 8 is the row
        // count the stub's categories produce.
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() > 0 && searchRows() == 8);
    }

    private int searchRows() {
        // An empty keyword matches every row (SearchTableTest), so with limit 100 this counts the
        // whole table.
        Cursor rows = searchTable.getDataSearch("", 100, 0);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    private ListAdapter search(String keyword) {
        ((EditText) activity.findViewById(R.id.searchField)).setText(keyword);
        return ((ListView) activity.findViewById(R.id.searchList)).getAdapter();
    }

    private List<String> shownNames(ListAdapter results) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getCount(); i++)
            names.add(((TextView) results.getView(i, null, null).findViewById(R.id.channelName)).getText().toString());
        return names;
    }

    @Test
    public void launchFillsTheGridAndTheSearchTable() throws Exception {
        launch();
        GridView grid = activity.findViewById(R.id.randomGrid);
        assertEquals(5, grid.getAdapter().getCount());
        View box = grid.getAdapter().getView(0, null, grid).findViewById(R.id.box_icon_channel);
        // Cast to int the same way MainActivity does, so the two values compare equal.
        assertEquals((int) Utils.randomChannelSize(activity), box.getLayoutParams().width);
        assertEquals(box.getLayoutParams().width, box.getLayoutParams().height);
        assertEquals(8, searchRows());
        assertNotNull(Storage.getInstance(activity).getChannels());
    }

    @Test
    public void launchShowsTheKeptChannelsWhenTheBackendFails() throws Exception {
        // Stores channel 9 before launch so the fallback has something to show. The JSON uses
        // unquoted keys and single quotes, which ObjFromJson is expected to accept.
        Storage.getInstance(RuntimeEnvironment.getApplication()).setChannel(
                (Channels) Utils.ObjFromJson(Channels.class, "{success:true,channel:[{id:9,name:'Kept'}]}"));
        // Saves both host properties, then points both hosts at port 1, where nothing listens, so
        // every backend call fails. The finally block restores them for later tests.
        String url1 = System.getProperty("tvonline.url1"), url2 = System.getProperty("tvonline.url2");
        try {
            ReflectionHelpers.setStaticField(ServerServices.class, "url1", "http://127.0.0.1:1");
            ReflectionHelpers.setStaticField(ServerServices.class, "url2", "http://127.0.0.1:1");
            // setServices runs inside onCreate, so the hosts must be swapped before setup(), not
            // after.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            ReflectionHelpers.setStaticField(ServerServices.class, "url1", url1);
            ReflectionHelpers.setStaticField(ServerServices.class, "url2", url2);
        }
        final ListAdapter grid = ((GridView) activity.findViewById(R.id.randomGrid)).getAdapter();
        TestBackend.idleUntil(() -> grid.getCount() > 0);
        // Id 9 can only come from Storage, which proves the grid fell back to the kept channels.
        assertEquals(9, ((Channel) grid.getItem(0)).getId());
    }

    @Test
    public void searchListsMatchesByEnglishName() throws Exception {
        launch();
        assertEquals(List.of("Morning News", "News One"), shownNames(search("news")));
    }

    @Test
    @Config(qualifiers = "th")
    public void searchShowsThaiNamesOnAThaiLocale() throws Exception {
        launch();
        assertEquals(List.of("ข่าวเช้า", "ข่าวหนึ่ง"), shownNames(search("news")));
    }

    @Test
    public void heartTogglesTheFavoriteAndCallsTheActivityBack() throws Exception {
        launch();
        ListAdapter results = search("news");
        AtomicInteger refreshed = new AtomicInteger();
        results.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                refreshed.incrementAndGet();
            }
        });
        // Results come in name order, so row 1 is id 101 ("News One") and row 0 is id 102.
        ImageView heart101 = results.getView(1, null, null).findViewById(R.id.btnFavorite);
        ImageView heart102 = results.getView(0, null, null).findViewById(R.id.btnFavorite);
        assertEquals(R.drawable.ic_favorite_border_red_48dp, shadowOf(heart101.getDrawable()).getCreatedFromResId());

        heart101.performClick();
        heart102.performClick();
        Storage storage = Storage.getInstance(activity);
        // Favourites are listed newest first: tapping 101 and then 102 gives {"102", "101"}.
        assertArrayEquals(new String[] {"102", "101"}, storage.getFavorite());
        // The same ImageView is checked again, so the tap must update its drawable in place.
        assertEquals(R.drawable.ic_favorite_red_48dp, shadowOf(heart101.getDrawable()).getCreatedFromResId());
        // Each tap reaches onClickInSearchAdapter, whose notifyDataSetChanged fires onChanged
        // once: two taps give 2.
        assertEquals(2, refreshed.get());

        // A second tap on 101 removes only 101; 102 stays a favourite.
        heart101.performClick();
        assertFalse(storage.checkFavorite(101));
        assertTrue(storage.checkFavorite(102));
        assertEquals(R.drawable.ic_favorite_border_red_48dp, shadowOf(heart101.getDrawable()).getCreatedFromResId());
    }

    private AlertDialog launchDueForRating() throws Exception {
        // Seeds four earlier launches and a first launch four days ago. The showRateUs call in
        // onCreate then counts the fifth launch with at least three days passed, so the dialog
        // shows. commit() writes synchronously, before the activity reads the prefs.
        RuntimeEnvironment.getApplication().getSharedPreferences(RateAppDialogFragment.RATE_APP, 0).edit()
                .putLong(RateAppDialogFragment.LAUNCH_COUNT_TAG, 4)
                .putLong(RateAppDialogFragment.DATE_FIRST_LAUNCH_TAG, System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000)
                .commit();
        launch();
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RateAppDialogFragment.TAG);
        return (AlertDialog) rate.getDialog();
    }

    private boolean promptStopped() {
        // False by default, meaning the prompt has not been stopped.
        return activity.getSharedPreferences(RateAppDialogFragment.RATE_APP, 0).getBoolean(RateAppDialogFragment.DO_NOT_SHOW_AGAIN_TAG, false);
    }

    @Test
    public void rateOkWaitsForAStarThenFourStarsOpenTheStore() throws Exception {
        AlertDialog dialog = launchDueForRating();
        assertTrue(dialog.isShowing());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // OK stays disabled until a star rating is set.
        assertFalse(ok.isEnabled());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        assertTrue(ok.isEnabled());

        ok.performClick();
        // The condition is already true, so this just pumps the looper once to run the click's
        // posted work.
        TestBackend.idleUntil(() -> true);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Four stars opens the Play Store page for this package and stops future prompts.
        assertEquals("market://details?id=com.calviza.tvonlineGen2", store.getDataString());
        assertTrue(promptStopped());
    }

    @Test
    public void rateWithFewerStarsThanksInsteadOfOpeningTheStore() throws Exception {
        AlertDialog dialog = launchDueForRating();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> true);
        // Three stars only shows the thanks toast; no activity is started.
        assertEquals(activity.getString(R.string.thank_for_rate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateLaterKeepsThePromptAndNoStopsIt() throws Exception {
        // Neutral ("later") leaves the flag unset, so showRateUs still answers true on the next
        // check.
        launchDueForRating().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestBackend.idleUntil(() -> true);
        assertFalse(promptStopped());
        assertTrue(RateAppDialogFragment.showRateUs(activity.getApplication()));

        // Reseeds the prefs and launches again; the negative button sets the do-not-show flag, and
        // after that showRateUs answers false.
        launchDueForRating().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestBackend.idleUntil(() -> true);
        assertTrue(promptStopped());
        assertFalse(RateAppDialogFragment.showRateUs(activity.getApplication()));
    }

    @Test
    public void feedbackEmailOpensTheChooserWithBothAddresses() throws Exception {
        launch();
        Utils.feedbackEmail(activity);
        // feedbackEmail wraps the email intent in a chooser, so the addresses and subject are read
        // from its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"feedback@mail.example", "support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback App TV Online", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
