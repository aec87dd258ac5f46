package phone;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the phone's media session service, controller side: Robolectric's MediaController,
 * which hands a media key to the session of its token, as the system does, to be handled on the
 * session's callback handler; false where no session has the token.
 */
@Implements(MediaController.class)
public class MediaControllerShadow extends ShadowMediaController {
    @RealObject
    private MediaController controller;

    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
        MediaSession session = MediaSessionShadow.find(controller.getSessionToken());
        if (session == null) {
            return false;
        }
        ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                        new MediaSessionManager.RemoteUserInfo(controller.getPackageName(), Process.myPid(), Process.myUid())),
                ClassParameter.from(Intent.class,
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)));
        return true;
    }
}
