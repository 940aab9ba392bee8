/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: a hotspot only keeps whether it is shown; the renderer calls
 * touchDown when a finger lands on a shown one.
 */
package com.panoramagl.hotspots;

import com.panoramagl.PLImage;

public class PLHotspot {

    private boolean visible = true;

    /**
     * The id, image, place (atv, ath) and size would place the hotspot in a drawing; here there is
     * none.
     */
    public PLHotspot(long identifier, PLImage image, float atv, float ath, float width, float height) {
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
