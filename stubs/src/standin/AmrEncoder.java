/*
 * Stand-in for the device's AMR-NB encoder (the MediaCodec "audio/3gpp" encoder behind
 * android.media.AmrInputStream), which the JVM host lacks; a test registers it as the codec.
 * Each 20 ms frame of 8 kHz 16-bit PCM (320 bytes) becomes one AMR-NB frame in storage format:
 * a 12.2 kbit/s speech frame (header 0x3C, 32 bytes in all) when the frame is voiced, else a
 * NO_DATA frame (0x7C), as an encoder with discontinuous transmission sends. The speech bits are
 * no real AMR bit stream: they carry the frame's level.
 */
package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AmrEncoder {
    /** Mean absolute sample value above which a frame counts as voiced. */
    private static final int VOICED = 500;

    private AmrEncoder() {
    }

    /** Encodes the PCM between pcm's position and limit, frame by frame, into amr. */
    public static void encode(ByteBuffer pcm, ByteBuffer amr) {
        ByteBuffer samples = pcm.slice().order(ByteOrder.LITTLE_ENDIAN);
        while (samples.remaining() >= 2) {
            long sum = 0;
            int n = 0;
            for (; n < 160 && samples.remaining() >= 2; n++) {
                sum += Math.abs(samples.getShort());
            }
            long level = sum / n;
            if (level > VOICED) {
                amr.put((byte) 0x3C);
                for (int i = 0; i < 31; i++) {
                    amr.put((byte) Math.min(level >> 7, 255));
                }
            } else {
                amr.put((byte) 0x7C);
            }
        }
    }
}
