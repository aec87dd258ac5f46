package phone;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import com.dralavo.kumar.varun.songapp.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone around the app: registers the media library, scans a folder of audio
 * files into it, and runs background tasks in line so that their results are there when the main
 * looper idles. The playback service is created as the system would, and handed to whoever binds.
 * A started service runs as well (StartedServiceShadow): the playback service gets the intent, and
 * an IntentService handles it in line.
 */
public class Phone {
    private static MusicService running;

    public static MusicService start(File musicFolder) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        new MediaScanner(app).scan(musicFolder);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(null));
        running = service;
        return service;
    }

    /** A headset's media button, as the system sends it to the app: a broadcast, key down and up. */
    public static void pressMediaKey(int code) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
    }

    static void runService(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent()
                        .destroy();
            } else if (type == MusicService.class) {
                running.onStartCommand(intent, 0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
