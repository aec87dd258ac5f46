package phone;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Stand-in for the phone's equalizer: Robolectric's, reporting the usual band level range of
 * -1500..1500 millibels instead of 0..0, and a level of 0 for a band never set.
 */
@Implements(Equalizer.class)
public class EqualizerShadow extends ShadowEqualizer {

    @Implementation
    public short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        return BassBoostShadow.zeroFor(Equalizer.PARAM_BAND_LEVEL, parameter, super.getDefaultParameter(parameter));
    }
}
