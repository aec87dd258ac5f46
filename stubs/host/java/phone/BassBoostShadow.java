package phone;

import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the phone's bass boost: Robolectric's audio effect, with a strength of 0 until one
 * is set (Robolectric has no default for it).
 */
@Implements(BassBoost.class)
public class BassBoostShadow extends ShadowAudioEffect {

    /** A short 0 for the parameter named by id, else Robolectric's default. */
    static Optional<ByteBuffer> zeroFor(int id, ByteBuffer parameter, Optional<ByteBuffer> fallback) {
        if (parameter.order(ByteOrder.nativeOrder()).getInt(0) != id) {
            return fallback;
        }
        return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()));
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        return zeroFor(BassBoost.PARAM_STRENGTH, parameter, super.getDefaultParameter(parameter));
    }
}
