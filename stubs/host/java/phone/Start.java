/*
 * Drives MainActivity under Robolectric as a person would. Phone.start scans the library, and
 * launch builds the activity and runs the main looper for one second. Each comma-separated step of
 * -Dtap goes through tap, which then runs the looper in 16 ms slices while letting the sliding
 * panel scroll: 500 ms, or N ms for wait:N (wait:100 gives 6 slices). find and print visit only
 * views that are shown and visible on screen.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.dralavo.kumar.varun.songapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): MainActivity under Robolectric, standing in for a phone, with the media
 * library scanned from the folder named by -Dlibrary. It takes the steps of -Dtap (see tap), then
 * prints the status bar's colour, the texts on the screen and the toolbar's menu, and saves a
 * picture of the screen to -Dscreen (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Phone.start(new File(System.getProperty("library", "music")));
        MainActivity activity = launch();
        for (String step : System.getProperty("tap", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("tap " + step);
            if (step.trim().equals("restart")) {
                activity.finish();
                activity = launch();
            } else {
                tap(activity, step.trim());
            }
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("--- screen (status bar #" + Integer.toHexString(activity.getWindow().getStatusBarColor())
                + ") ---");
        print(screen);
        File png = new File(System.getProperty("screen", "target/screen.png"));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- saved " + png.getAbsolutePath() + " ---");
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * One step a person takes: "back", "note" (the one-time note on top), "row:N" (row N of the
     * list on top), "tab:N" (a library tab), "key:NAME" (a media button, as the system sends it),
     * "menu:ID" (a toolbar menu item), "wait:MS", or the id of a view to click. "restart" (in start)
     * closes the app and starts it again.
     */
    private static void tap(MainActivity activity, String step) {
        View screen = activity.getWindow().getDecorView();
        String[] parts = step.split(":");
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("note")) {
            List<View> notes = new ArrayList<>();
            find(screen, ShowcaseView.class, notes);
            List<View> buttons = new ArrayList<>();
            find(notes.get(notes.size() - 1), Button.class, buttons);
            buttons.get(0).performClick();
        } else if (parts[0].equals("row")) {
            List<View> lists = new ArrayList<>();
            find(screen, ListView.class, lists);
            ListView list = (ListView) lists.get(lists.size() - 1);
            int row = Integer.parseInt(parts[1]);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        } else if (parts[0].equals("tab")) {
            ((ViewPager) activity.findViewById(id(activity, "pager"))).setCurrentItem(Integer.parseInt(parts[1]), false);
        } else if (parts[0].equals("key")) {
            Phone.pressMediaKey(ReflectionHelpers.<Integer>getStaticField(KeyEvent.class,
                    "KEYCODE_MEDIA_" + parts[1].toUpperCase()));
        } else if (parts[0].equals("menu")) {
            List<View> toolbars = new ArrayList<>();
            find(screen, Toolbar.class, toolbars);
            ((Toolbar) toolbars.get(0)).getMenu().performIdentifierAction(id(activity, parts[1]), 0);
        } else if (!parts[0].equals("wait")) {
            activity.findViewById(id(activity, step)).performClick();
        }
        SlidingUpPanelLayout panel = activity.findViewById(id(activity, "sliding_layout"));
        for (int i = 0; i < (parts[0].equals("wait") ? Integer.parseInt(parts[1]) : 500) / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    private static int id(MainActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void find(View view, Class<?> type, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            StringBuilder items = new StringBuilder("menu:");
            for (int i = 0; i < menu.size(); i++) {
                items.append(" [").append(menu.getItem(i).getTitle()).append(']');
            }
            System.out.println(items);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
