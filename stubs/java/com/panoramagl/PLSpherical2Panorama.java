/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: the panorama keeps its camera, its image as its one texture, and its hotspots.
 */
package com.panoramagl;

import com.panoramagl.hotspots.PLHotspot;

import java.util.ArrayList;
import java.util.List;

public class PLSpherical2Panorama {

    private final PLCamera camera = new PLCamera();
    private PLITexture texture;
    private final List<PLHotspot> hotspots = new ArrayList<PLHotspot>();

    public PLCamera getCamera() {
        return camera;
    }

    public void setImage(PLImage image) {
        texture = new PLTexture(image);
    }

    public int texturesLength() {
        return texture == null ? 0 : 1;
    }

    public PLITexture getTexture(int index) {
        return index == 0 ? texture : null;
    }

    public void addHotspot(PLHotspot hotspot) {
        hotspots.add(hotspot);
    }

    public int hotspotsLength() {
        return hotspots.size();
    }

    public PLHotspot getHotspot(int index) {
        return hotspots.get(index);
    }
}
