/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: a hotspot keeps its id, image, place and size and whether it
 * is shown; the renderer calls touchDown when a finger lands on a shown one.
 */
package com.panoramagl.hotspots;

import com.panoramagl.PLImage;

public class PLHotspot {

    private final long identifier;
    private final PLImage image;
    private final float atv, ath, width, height;
    private boolean visible = true;

    public PLHotspot(long identifier, PLImage image, float atv, float ath, float width, float height) {
        this.identifier = identifier;
        this.image = image;
        this.atv = atv;
        this.ath = ath;
        this.width = width;
        this.height = height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * True when the touch lands on a shown hotspot.
     */
    public boolean touchDown(Object sender) {
        return visible;
    }
}
