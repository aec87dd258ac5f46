package phone;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone's service start: Robolectric only records the services that the app
 * starts; this also runs each one once the main thread is free, as the phone does (Phone).
 */
@Implements(className = "android.app.ContextImpl")
public class StartedServiceShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(final Intent service) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Phone.runService(service);
            }
        });
        return super.startService(service);
    }
}
