/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: a texture holds the image a panorama was given.
 */
package com.panoramagl;

public interface PLITexture {

    PLImage getImage();

    /**
     * Lets go of the image.
     */
    void recycle();
}
