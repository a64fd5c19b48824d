package bitmap.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class YuvUtilsTest {
    @Test
    public void eachRenderModeRampsLowMiddleAndHighValuesWithBrightnessCapped() {
        // luminance 0, 73 and 255, then chroma; with brightness 55 they read 55, 128 and 255 (capped)
        byte[] nv21 = {0, 73, (byte) 255, 1, 2};
        int[][] expected = {
                {0xFFFFA500, 0xFF7EFF00, 0xFF0000FF},  // normal
                {0xFF00A55A, 0xFF81FF00, 0xFFFF0000},  // inverted normal
                {0xFFEBFF00, 0xFF00FF82, 0xFFFF00FF},  // full spectrum
                {0xFF0014FF, 0xFF00FF7D, 0xFFFF0000},  // inverted full spectrum
        };
        for (int mode = 0; mode < 4; mode++) {
            assertArrayEquals("mode " + mode, expected[mode], YuvUtils.shortDecodeThermal(new int[3], nv21, 55, mode));
        }
    }
}
