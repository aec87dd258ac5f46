package com.dralavo.kumar.varun.songapp.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavo.kumar.varun.songapp.services.MusicService;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;
import phone.SongFiles;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with three scanned songs (Alpha and Beta on album One by Ann, Gamma on album Two by
 * Bob, which has a green picture; Alpha's tags are RIFF INFO) and the playback service ready to bind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected static final int GREEN = 0xFF2E7D32;
    protected MusicService service;

    @Before
    public void setUpPhone() throws Exception {
        SongFiles songs = new SongFiles(folder.getRoot());
        songs.addInfoTagged("Alpha", "Ann", "One", "Rock", 3);
        songs.add("Beta", "Ann", "One", "Jazz", 4, null);
        songs.add("Gamma", "Bob", "Two", "Rock", 5, SongFiles.picture(GREEN));
        service = Phone.start(folder.getRoot());
        // each test is a new start of the app: the rate library's settings, kept in a static,
        // begin anew with this test's application
        Field rateSettings = AppRate.class.getDeclaredField("singleton");
        rateSettings.setAccessible(true);
        rateSettings.set(null, null);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return controller.get();
    }

    /** The texts of the shown views under root, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.isShown() && root.getGlobalVisibleRect(new Rect()) && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of a list row that is not attached. */
    protected static List<String> rowTexts(View row) {
        List<String> texts = new ArrayList<>();
        if (row instanceof TextView && ((TextView) row).length() > 0) {
            texts.add(((TextView) row).getText().toString());
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                texts.addAll(rowTexts(((ViewGroup) row).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Clicks the item of the shown popup menu that has the given title. */
    protected static void clickPopupItem(Context context, String title) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = shownList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle(100);
    }

    /** Taps row position of the shown list under root. */
    protected static void tapRow(View root, int position) {
        ListView list = shownList(root);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle(100);
    }

    protected static ListView shownList(View root) {
        if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                ListView list = shownList(((ViewGroup) root).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
