/*
 * Turns a bitmap into the byte array that WeChat share messages carry as a thumbnail.
 */
package com.welrelio.wx;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * The bitmap as PNG bytes, as WXMediaMessage.thumbData takes them; recycles the bitmap when
     * needRecycle is true.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality of 100, and the whole image is written.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes only after compress has read the pixels; the caller must not touch
            // bmp again.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
