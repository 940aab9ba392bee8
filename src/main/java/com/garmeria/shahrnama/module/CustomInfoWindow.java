/*
 * Shows a map marker's bubble with a fixed label and thumbnail, and opens a panorama screen for
 * the marker's position when the thumbnail is tapped. onOpen copies the opened marker's
 * coordinates into the public longitude and latitude fields. The thumbnail's click listener reads
 * those fields later, so the panorama gets the position of the marker opened last. Tapping
 * anywhere else on the bubble closes it.
 */
package com.garmeria.shahrnama.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.panorama.PanoActivity;

import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

public class CustomInfoWindow extends InfoWindow {
    public String label;
    public int thumbId;
    public double longitude;
    public double latitude;
    
    public CustomInfoWindow(MapView mapView, String label, int thumbId) {
        super(R.layout.view_custom_info_window, mapView);
        
        this.label = label;
        this.thumbId = thumbId;
        
        // The whole bubble is made clickable so that taps on it reach the close listener below.
        getView().setClickable(true);
        
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomInfoWindow.this.close();
            }
        });
        
        ImageView thumb = (ImageView)mView.findViewById(R.id.bubble_image);
        
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map view's context must be an Activity, because it is cast to one to start
                // the panorama for a result with request code 1.
                Context context = mView.getContext();
                Intent intent = new Intent(context, PanoActivity.class);
                // These are the coordinates stored by the latest onOpen; before any open they are
                // still 0.0.
                intent.putExtra(PanoActivity.EXTRA_LNG, longitude);
                intent.putExtra(PanoActivity.EXTRA_LAT, latitude);
                
                ((Activity)context).startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onOpen(Object item) {
        // item must be a Marker; any other object throws ClassCastException here.
        Marker marker = (Marker) item;
        
        longitude = marker.getPosition().getLongitude();
        latitude = marker.getPosition().getLatitude();
        
        TextView tvTitle = (TextView)mView.findViewById(R.id.bubble_title);
        
        tvTitle.setText(label);
        
        ImageView ivPreview = (ImageView)mView.findViewById(R.id.bubble_image);
        
        ivPreview.setImageResource(thumbId);
        
        mView.findViewById(R.id.bubble_image).setVisibility(View.VISIBLE);
    }
}
