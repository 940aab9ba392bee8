/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: a blend only names its duration in seconds.
 */
package com.panoramagl.transitions;

public class PLTransitionBlend {

    private final float duration;

    public PLTransitionBlend(float duration) {
        this.duration = duration;
    }
}
