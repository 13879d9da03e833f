/*
 * Runs MainActivity end to end in Robolectric with native graphics, against the stub backend. It
 * waits for the random grid and prints its names, then types a keyword (system property "keyword",
 * default "news") and prints each match's English and Thai names. Finally it lays out and draws
 * the whole window into target/launch.png. Both waits pump the main looper, because backend
 * answers are delivered there.
 */
package com.calviza.tvonlineGen2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calviza.tvonlineGen2.item.Channel;
import com.calviza.tvonlineGen2.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: opens the app in Robolectric against the stub backend, as a user would, prints what
 * the screen holds and writes target/launch.png. Run: mvn test -Dtest=LaunchApp -Dkeyword=news
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter grid = ((GridView) activity.findViewById(R.id.randomGrid)).getAdapter();
        // Pumps the looper every 50 ms for at most 200 rounds (about 10 s), then goes on even if
        // the grid is still empty.
        TestBackend.idleUntil(() -> grid.getCount() > 0);
        Thread.sleep(1000); // the search table fills on a thread of its own
        System.out.println("Random channels:");
        for (int i = 0; i < grid.getCount(); i++)
            System.out.println("  " + ((Channel) grid.getItem(i)).getName());

        String keyword = System.getProperty("keyword", "news");
        ((EditText) activity.findViewById(R.id.searchField)).setText(keyword);
        // setText fires afterTextChanged synchronously, so the adapter already holds the results
        // when it is read here.
        ListAdapter results = ((ListView) activity.findViewById(R.id.searchList)).getAdapter();
        System.out.println("Search \"" + keyword + "\":");
        for (int i = 0; i < results.getCount(); i++)
            System.out.println("  " + ((Channel) results.getItem(i)).getName() + " / " + ((Channel) results.getItem(i)).getNameTH());

        View screen = activity.getWindow().getDecorView();
        int width = Utils.getSizeDisplay(activity, "w"), height = Utils.getSizeDisplay(activity, "h");
        for (int i = 0; i < 3; i++) { // lay out, let the icons load, lay out again
            // EXACTLY specs force the decor view to the full display size, whatever its content
            // asks for.
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
            // The sleep gives the image loader's background threads time to fetch icons; the idle
            // then delivers what they posted to the main thread.
            Thread.sleep(700);
            shadowOf(getMainLooper()).idle();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException if target/ does not exist under the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
        // Flushes main-thread work left pending by drawing before the test ends.
        shadowOf(getMainLooper()).idle();
    }
}
