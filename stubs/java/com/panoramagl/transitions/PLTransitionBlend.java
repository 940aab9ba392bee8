/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: a blend of the given seconds is a switch at once.
 */
package com.panoramagl.transitions;

public class PLTransitionBlend {

    public PLTransitionBlend(float duration) {
    }
}
