/*
 * Keeps each session by its token when it is constructed, so MediaControllerShadow can find it;
 * reset clears them.
 */
package phone;

import android.content.Context;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's media session service, session side: Robolectric's MediaSession, which
 * the service also finds by its token (MediaControllerShadow).
 */
@Implements(MediaSession.class)
public class MediaSessionShadow extends ShadowMediaSession {
    private static final Map<MediaSession.Token, MediaSession> sessions = new HashMap<>();
    @RealObject
    private MediaSession session;

    @Implementation
    @Override
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        sessions.put(session.getSessionToken(), session);
    }

    static MediaSession find(MediaSession.Token token) {
        return sessions.get(token);
    }

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        sessions.clear();
    }
}
