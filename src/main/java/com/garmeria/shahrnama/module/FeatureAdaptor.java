/*
 * Binds a list of features to list rows, showing each feature's name in one text view.
 */
package com.garmeria.shahrnama.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class FeatureAdaptor extends ArrayAdapter<Feature> {
	
	public FeatureAdaptor(Context context, ArrayList<Feature> features) {
		super(context, 0, features);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list offers no recycled view; a reused row just gets its
		// text replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_features_list_item, parent, false);
		}
		
		Feature feature = getItem(position);
		String name = feature.getName();
		
		// unnamed features are shown by their coordinates
		if (name == null || name.length() == 0) {
			// For example, a feature at 51.4, 35.7 with an empty name shows as "51.400000
			// 35.700000", longitude first.
			name = String.format(Locale.US, "%.6f %.6f", feature.getLongitude(), feature.getLatitude());
		}
		
		((TextView)convertView.findViewById(R.id.name)).setText(name);
		
		return convertView;
	}
}
