/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: the camera keeps its field of view, kept inside its range, and its yaw and pitch.
 */
package com.panoramagl;

public class PLCamera {

    private float fov = 90.0f;
    private float fovMin = 0.0f;
    private float fovMax = 180.0f;
    private float yaw;
    private float pitch;

    public float getFov() {
        return fov;
    }

    public void setFov(float fov) {
        this.fov = Math.max(fovMin, Math.min(fovMax, fov));
    }

    public void setFovRange(float min, float max) {
        fovMin = min;
        fovMax = max;
        setFov(fov);
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }
}
