/*
 * Turns the luminance bytes at the start of an NV21 frame into opaque ARGB pixels, reading one
 * byte per pixel and ignoring chroma. shortDecodeThermal adds brightness, caps the sum at 255 and
 * picks one of two colour ramps, inverted or not. The ramps split 0..255 into bands of equal width
 * and blend linearly between neighbouring colours. decodeGreyscale scales each byte by separate
 * factors for green and for red/blue to give a green tint.
 */
package bitmap.utils;

public class YuvUtils
{
    /**
     * Turns the luminance (Y) plane that opens an NV21 frame into thermal colours, one pixel for
     * each entry of pixels: renderMode 0 normal, 1 inverted normal, 2 full spectrum, 3 inverted full
     * spectrum.
     */
    public static int[] shortDecodeThermal(int[] pixels, byte[] data, int imageBrightness, int renderMode)
    {
        // The loop is bounded by pixels.length, not data.length, so data must hold at least that
        // many bytes; the chroma that follows is never read.
        for (int i = 0; i < pixels.length; i++)
        {
            // Example: byte 200 with brightness 80 gives 280, which is capped to 255, the hot end
            // of every ramp.
            int p = Math.min((data[i] & 0xff) + imageBrightness, 255);
            switch (renderMode)
            {
                case 1:
                    pixels[i] = thermalSpectrum(255 - p);
                    break;
                case 2:
                    pixels[i] = fullSpectrum(p);
                    break;
                case 3:
                    pixels[i] = fullSpectrum(255 - p);
                    break;
                default:
                    pixels[i] = thermalSpectrum(p);
                    break;
            }
        }
        return pixels;
    }

    /**
     * Maps each luminance byte of a frame to a green-tinted night-vision pixel.
     */
    public static int[] decodeGreyscale(byte[] data, int width, int height, int imageBrightness,
                                        double nonGreenColorOffset, double greenColorOffset)
    {
        // data must hold at least width*height bytes.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
        {
            int p = data[i] & 0xff;
            if (p == 0)
            {
                // A zero byte is read as a mid grey, 128, before scaling.
                p = 128;
            }
            int nongreen = Math.min((int) (p * nonGreenColorOffset) + imageBrightness, 255);
            int green = Math.min((int) (p * greenColorOffset) + imageBrightness, 255);
            // Red and blue share one value. For byte 100, offsets 0.5 and 1.5 and brightness 70,
            // the result is 50+70=0x78 and 150+70=0xDC, giving 0xFF78DC78.
            pixels[i] = (255 << 24) | (nongreen << 16) | (green << 8) | (nongreen);
        }
        return pixels;
    }

    private static int thermalSpectrum(int p)
    {
        // Three bands of 85: red to yellow, yellow to green, green to blue. p=55 gives pp=165, so
        // 0xFFFFA500; p=128 gives pp=384, red 255-129=126, so 0xFF7EFF00; p=255 gives 0xFF0000FF.
        int pp = 3 * p;
        if (pp <= 255)
        {
            return (255 << 24) | (255 << 16) | (pp << 8) | 0;
        }
        if (pp <= 510)
        {
            pp = pp - 255;
            return (255 << 24) | ((255 - pp) << 16) | (255 << 8) | 0;
        }
        if (pp <= 765)
        {
            pp = pp - 255 - 255;
            return (255 << 24) | (0 << 16) | ((255 - pp) << 8) | (pp);
        }
        return 255 << 24 | 255;
    }

    private static int fullSpectrum(int p)
    {
        // Five bands of 51: red to yellow, yellow to green, green to cyan, cyan to blue, blue to
        // magenta. p=55 gives pp=275, red 255-20, so 0xFFEBFF00; p=255 gives pp=1275, so
        // 0xFFFF00FF.
        int pp = 5 * p;
        if (pp <= 255)
        {
            return (255 << 24) | (255 << 16) | (pp << 8) | 0;
        }
        if (pp <= 510)
        {
            pp = pp - 255;
            return (255 << 24) | ((255 - pp) << 16) | (255 << 8) | (0);
        }
        if (pp <= 765)
        {
            pp = pp - 255 - 255;
            return (255 << 24) | (0 << 16) | (255 << 8) | (pp);
        }
        if (pp <= 1020)
        {
            pp = pp - 255 - 255 - 255;
            return (255 << 24) | (0 << 16) | ((255 - pp) << 8) | (255);
        }
        if (pp <= 1275)
        {
            pp = pp - 255 - 255 - 255 - 255;
            return (255 << 24) | (pp << 16) | (0 << 8) | (255);
        }
        return 255 << 24 | 255 << 16 | 255;
    }
}
