/*
 * Pairs a name with a list of features; the list is kept by reference, so the caller and this
 * object share it.
 */
package com.garmeria.shahrnama.module;

import java.util.ArrayList;

public class FeatureSet {
	public String mName;
	public ArrayList<Feature> mFeatures;
	
	public FeatureSet(String name, ArrayList<Feature> features) {
		mName = name;
		mFeatures = features;
	}
	
	public String getName() {
		return mName;
	}
	
	public ArrayList<Feature> getFeatures() {
		return mFeatures;
	}
}
