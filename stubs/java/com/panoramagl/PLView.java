/*
 * Plain stand-in for part of PanoramaGL, an OpenGL panorama renderer that is not served by any
 * package registry. Nothing is drawn: PLView is the activity that shows a panorama. It puts a
 * content view holding a progress bar, which a subclass may wrap through onContentViewCreated,
 * keeps the panorama it is given, and switches to a new one at once on a transition. There are no
 * sensors to rotate with.
 */
package com.panoramagl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.panoramagl.transitions.PLTransitionBlend;

public class PLView extends Activity {

    private ProgressBar progressBar;
    private PLSpherical2Panorama panorama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentView = new FrameLayout(this);
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        contentView.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View view = onContentViewCreated(contentView);
        if (view.getParent() == null)
            setContentView(view);
    }

    /**
     * Returns the view to show; a subclass may wrap contentView in its own layout.
     */
    protected View onContentViewCreated(View contentView) {
        return contentView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public PLSpherical2Panorama getPanorama() {
        return panorama;
    }

    public void setPanorama(PLSpherical2Panorama panorama) {
        this.panorama = panorama;
    }

    /**
     * Nothing is drawn, so there are no touches to lock out.
     */
    public void setLocked(boolean locked) {
    }

    /**
     * Nothing is drawn, so there is no view state to reset.
     */
    public void reset() {
    }

    public void startTransition(PLTransitionBlend transition, PLSpherical2Panorama newPanorama) {
        setPanorama(newPanorama);
    }

    /**
     * No sensors here: rotation never starts.
     */
    public boolean startSensorialRotation() {
        return false;
    }

    public void stopSensorialRotation() {
    }
}
