package phone;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stand-in for the phone's equalizer: Robolectric's, reporting the usual band level range of
 * -1500..1500 millibels instead of 0..0.
 */
@Implements(Equalizer.class)
public class EqualizerShadow extends ShadowEqualizer {

    @Implementation
    public short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }
}
