/*
 * Supplies Tehran's search service address to CitySearchProvider, which appends the query to it.
 * SEARCH_URI is the content address clients query.
 */
package com.garmeria.shahrnama.module.providers;

import android.net.Uri;

/**
 * Places of Tehran, from Tehran's search service.
 */
public class TehranSearchProvider extends CitySearchProvider {

	public static final Uri SEARCH_URI = Uri
			.parse("content://com.garmeria.shahrnama.module.providers.TehranSearchProvider/search");

	@Override
	protected String getServiceUrl() {
		return "http://search.city-a.example/SearchService/Search";
	}
}
