/*
 * Opens the beauty camera screen with the photo source set to the gallery.
 */
package com.seltavio.beautycamera;

import android.os.Bundle;

import com.seltavio.beautycamera.settings.AppState;

public class PhotoEditActivity extends BeautyCameraActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The source is set before super.onCreate, so it is already in place while the base class
		// sets itself up.
		AppState.source = AppState.PhotoSource.GALLERY;
		
		super.onCreate(savedInstanceState);
	}
}
