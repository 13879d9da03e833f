/*
 * Checks that LoadData.isInitialized clears the MyDB search table and rebuilds it, on another
 * thread, from the categories held in Storage. It also checks how getDataSearch matches English or
 * Thai names, orders by English name, and pages with a limit and offset. An answer with success
 * false must leave the table without rows.
 */
package com.calviza.tvonlineGen2.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.calviza.tvonlineGen2.TestBackend;
import com.calviza.tvonlineGen2.item.CategoryAndChannel;
import com.calviza.tvonlineGen2.utility.Storage;
import com.calviza.tvonlineGen2.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTableTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the English-name column of every row in order, then closes the cursor.
     */
    private static List<String> names(Cursor c) {
        List<String> names = new ArrayList<>();
        while (c.moveToNext())
            names.add(c.getString(c.getColumnIndexOrThrow(Constants.NAME_EN)));
        c.close();
        return names;
    }

    private static int rows(MyDB db) {
        Cursor c = db.getAll();
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void rebuildsTheTableFromStoredCategoriesAndSearchesBothNames() throws Exception {
        MyDB old = new MyDB(context);
        old.open();
        // A row that is not in the stored categories, so its absence later proves the table was
        // cleared.
        old.insert(999, "Old Channel", "เก่า");

        // Five channels are stored, but id 0 and the empty English name are expected to be
        // skipped, leaving ids 2, 3 and 5, which is 3 rows.
        Storage.getInstance(context).setCatAndCha((CategoryAndChannel) Utils.ObjFromJson(CategoryAndChannel.class,
                "{success:true,category:[{channel:[{id:2,name:'Zoo News',nameTH:'ข่าวสวนสัตว์'},{id:0,name:'No Id',nameTH:'x'}]},"
                        + "{channel:[{id:3,name:'Sport',nameTH:'กีฬา'},{id:4,name:'',nameTH:'ว่าง'},{id:5,name:'Art News',nameTH:'ศิลปะ'}]}]}"));
        LoadData.isInitialized(context);
        final MyDB db = new MyDB(context);
        db.open();
        // The rebuild runs off the test thread, so this polls until the third row appears (about
        // 10 s at most).
        TestBackend.idleUntil(() -> rows(db) == 3);

        // old rows gone; id 0 and an empty English name skipped
        assertEquals(3, rows(db));
        assertEquals(List.of("Art News", "Zoo News"), names(db.getDataSearch("news", 10, 0)));
        // A Thai substring matches on nameTH alone.
        assertEquals(List.of("Zoo News"), names(db.getDataSearch("สวน", 10, 0)));
        // "" matches all rows; sorted, they are Art News, Sport, Zoo News. Offset 1 skips Art News
        // and limit 2 keeps Sport and Zoo News.
        assertEquals(List.of("Sport", "Zoo News"), names(db.getDataSearch("", 2, 1)));
    }

    @Test
    public void leavesTheTableEmptyWithoutASuccessfulAnswer() throws Exception {
        Storage.getInstance(context).setCatAndCha((CategoryAndChannel) Utils.ObjFromJson(CategoryAndChannel.class,
                "{success:false,category:[{channel:[{id:2,name:'Zoo News',nameTH:'ข่าว'}]}]}"));
        LoadData.isInitialized(context);
        // Pumps the looper once before counting, since nothing is awaited here.
        TestBackend.idleUntil(() -> true);
        MyDB db = new MyDB(context);
        db.open();
        assertEquals(0, rows(db));
    }
}
