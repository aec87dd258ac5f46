package phone;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the phone's MediaStore.Images.Media.getBitmap, which Robolectric replaces with a
 * blank bitmap: it decodes what the ContentResolver opens, as the phone does, so a Uri that cannot
 * be opened throws FileNotFoundException.
 */
@Implements(MediaStore.Images.Media.class)
public class ImageMediaShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
