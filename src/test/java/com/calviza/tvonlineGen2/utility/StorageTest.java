package com.calviza.tvonlineGen2.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.ImageView;

import com.calviza.tvonlineGen2.item.CategoryAndChannel;
import com.calviza.tvonlineGen2.item.Channels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Storage filled() {
        Storage storage = Storage.getInstance(context);
        storage.setCatAndCha((CategoryAndChannel) Utils.ObjFromJson(CategoryAndChannel.class,
                "{success:true,category:[{channel:[{id:7,name:'Seven',nameTH:'เจ็ด'}]}]}"));
        storage.setChannel((Channels) Utils.ObjFromJson(Channels.class, "{success:true,channel:[{id:7,name:'Seven'}]}"));
        storage.setFavorite(7, new ImageView(context));
        return storage;
    }

    @Test
    public void clearCacDropsOnlyTheCategories() {
        filled().clearCac();
        Storage storage = Storage.getInstance(context);
        assertNull(storage.getCatAndCha());
        assertEquals(7, storage.getChannels().getChannel().get(0).getId());
        assertArrayEquals(new String[] {"7"}, storage.getFavorite());
    }

    @Test
    public void idZeroLeavesTheFavoritesAsTheyAre() {
        filled().setFavorite(0, new ImageView(context));
        assertArrayEquals(new String[] {"7"}, Storage.getInstance(context).getFavorite());
    }

    @Test
    public void clearMemberDropsEverything() {
        assertNotNull(filled().getCatAndCha());
        Storage.getInstance(context).clearMember();
        Storage storage = Storage.getInstance(context);
        assertNull(storage.getCatAndCha());
        assertNull(storage.getChannels());
        assertArrayEquals(new String[] {""}, storage.getFavorite());
    }
}
