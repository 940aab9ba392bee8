/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: the image only carries the bitmap it is given.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {

    private Bitmap bitmap;

    public PLImage(Bitmap bitmap) {
        this(bitmap, true);
    }

    /**
     * With copy, the image keeps a copy of the bitmap; without, the bitmap itself.
     */
    public PLImage(Bitmap bitmap, boolean copy) {
        this.bitmap = copy ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
