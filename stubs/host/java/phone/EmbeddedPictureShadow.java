package phone;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's metadata reader: Robolectric's MediaMetadataRetriever shadow, which
 * also answers getEmbeddedPicture with the picture that the scanner found in the file.
 */
@Implements(MediaMetadataRetriever.class)
public class EmbeddedPictureShadow extends ShadowMediaMetadataRetriever {
    private static final Map<String, byte[]> PICTURES = new HashMap<>();
    private String path;

    public static void addEmbeddedPicture(String path, byte[] picture) {
        PICTURES.put(path, picture);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Implementation
    protected byte[] getEmbeddedPicture(int pictureType) {
        return PICTURES.get(path);
    }

    @Resetter
    public static void reset() {
        PICTURES.clear();
        ShadowMediaMetadataRetriever.reset();
    }
}
