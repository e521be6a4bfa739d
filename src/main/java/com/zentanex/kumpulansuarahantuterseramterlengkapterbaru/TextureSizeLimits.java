package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

/**
 * The largest bitmap a hardware canvas can draw, as read by MaxTextureSizeLinearLayout; 0 until read.
 */
public class TextureSizeLimits {
    /**
     * Static, so one reading serves the whole process.
     */
    public static int maxWidth;
    public static int maxHeight;
}
