/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: a texture holds the image a panorama was given.
 */
package com.panoramagl;

public class PLTexture implements PLITexture {

    private PLImage image;

    public PLTexture(PLImage image) {
        this.image = image;
    }

    @Override
    public PLImage getImage() {
        return image;
    }

    @Override
    public void recycle() {
        image = null;
    }
}
