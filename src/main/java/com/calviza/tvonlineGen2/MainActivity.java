/*
 * Builds the main screen from two backend calls and a local search table. The category answer is
 * kept in the Storage singleton, and then LoadData.isInitialized refills the MyDB table from it
 * off the main thread. The random-channel answer, or the channels Storage kept from an earlier
 * run, fills the grid. Each edit of the search field queries the MyDB table and maps every matched
 * id back to a Channel in the stored categories, so search returns nothing until some category
 * answer has been stored. The rate prompt is checked once per onCreate.
 */
package com.calviza.tvonlineGen2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calviza.tvonlineGen2.adapter.RandomChannelAdapter;
import com.calviza.tvonlineGen2.adapter.SearchAdapter;
import com.calviza.tvonlineGen2.database.Constants;
import com.calviza.tvonlineGen2.database.LoadData;
import com.calviza.tvonlineGen2.database.MyDB;
import com.calviza.tvonlineGen2.fragment.RateAppDialogFragment;
import com.calviza.tvonlineGen2.item.Category;
import com.calviza.tvonlineGen2.item.CategoryAndChannel;
import com.calviza.tvonlineGen2.item.Channel;
import com.calviza.tvonlineGen2.item.Channels;
import com.calviza.tvonlineGen2.utility.ServerServices;
import com.calviza.tvonlineGen2.utility.Storage;
import com.calviza.tvonlineGen2.utility.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The launcher: syncs the categories into the search table, shows random channels in a grid and
 * the channels matching the search field in a list.
 */
public class MainActivity extends AppCompatActivity implements SearchAdapter.OnClickInSearchAdapter {
    /**
     * Caps the rows asked of getDataSearch; the offset is always 0, so only the first 50 matches
     * are ever listed.
     */
    public static final int SEARCH_LIMIT = 50;

    private RandomChannelAdapter randomChannelAdapter;
    private SearchAdapter searchAdapter;
    /**
     * Opened once in onCreate and queried on every keystroke by search.
     */
    private MyDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ImageLoader instance is process-wide and outlives the activity, so it is initialised
        // only when a previous onCreate has not already done so.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // The cell size is cast to int; MainActivityTest expects each icon box to be exactly this
        // wide and this high.
        randomChannelAdapter = new RandomChannelAdapter(this, (int) Utils.randomChannelSize(this));
        ((GridView) findViewById(R.id.randomGrid)).setAdapter(randomChannelAdapter);
        searchAdapter = new SearchAdapter(this, (int) Utils.dpToPx(this, 48));
        ((ListView) findViewById(R.id.searchList)).setAdapter(searchAdapter);

        // Picks the service host; the tests show it tries the first host and falls back to the
        // second. It must run before getCategory and getRandomChannel.
        ServerServices.setServices(this);
        // The answer is either a parsed CategoryAndChannel or something else, such as "error" on
        // failure. Only a parsed answer replaces the stored categories, but LoadData runs in both
        // cases, so a failed call rebuilds the search table from whatever was stored before.
        ServerServices.getCategory(this, new ServerServices.Callback<Object>() {
            public void response(Object response) {
                if (response instanceof CategoryAndChannel)
                    Storage.getInstance(MainActivity.this).setCatAndCha((CategoryAndChannel) response);
                LoadData.isInitialized(MainActivity.this);
            }
        });
        // On failure nothing is stored, and the grid falls back to channels stored on an earlier
        // run; launchShowsTheKeptChannelsWhenTheBackendFails checks this.
        ServerServices.getRandomChannel(this, new ServerServices.Callback<Object>() {
            public void response(Object response) {
                Storage storage = Storage.getInstance(MainActivity.this);
                if (response instanceof Channels)
                    storage.setChannel((Channels) response);
                Channels channels = storage.getChannels();
                // Null when the call failed and nothing was ever stored; the grid then stays
                // empty.
                if (channels != null) {
                    randomChannelAdapter.setChannel(channels.getChannel());
                    randomChannelAdapter.notifyDataSetChanged();
                }
            }
        });

        db = new MyDB(this);
        db.open();
        EditText searchField = findViewById(R.id.searchField);
        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Runs after every edit with trimmed text, so input made only of spaces becomes "" and
            // clears the list.
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });

        // showRateUs also counts this launch (RateAppPromptTest), so calling it more than once per
        // onCreate would inflate the count.
        if (RateAppDialogFragment.showRateUs(getApplication()))
            new RateAppDialogFragment().show(getSupportFragmentManager(), RateAppDialogFragment.TAG);
    }

    /**
     * Always ends by handing the adapter a new list. For an empty keyword, or when no categories
     * are stored yet, that list is empty, which clears the shown results. Results keep the
     * cursor's order, and ids with no channel in the current categories are dropped.
     */
    private void search(String keyword) {
        ArrayList<Channel> found = new ArrayList<Channel>();
        CategoryAndChannel cac = Storage.getInstance(this).getCatAndCha();
        if (keyword.length() > 0 && cac != null) {
            Cursor cursor = db.getDataSearch(keyword, SEARCH_LIMIT, 0);
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no ID
                // column.
                Channel c = findChannel(cac, cursor.getInt(cursor.getColumnIndexOrThrow(Constants.ID)));
                if (c != null)
                    found.add(c);
            }
            cursor.close();
        }
        searchAdapter.setChannel(found);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * A linear scan over every category for each cursor row, so up to 50 full scans per keystroke.
     * If an id appears in two categories, the channel from the earlier category is returned.
     */
    private static Channel findChannel(CategoryAndChannel cac, int id) {
        for (Category category : cac.getCategory())
            for (Channel c : category.getChannel())
                if (c.getId() == id)
                    return c;
        return null;
    }

    /**
     * Called back by SearchAdapter when a heart is tapped. MainActivityTest expects exactly one
     * data-set change per tap.
     */
    @Override
    public void onClickInSearchAdapter() {
        searchAdapter.notifyDataSetChanged();
    }
}
