/*
 * Inflates the about screen and sets the tvUrl text view's typeface to the droid.ttf font loaded
 * from the host activity's assets.
 */
package com.galdatro.darsyar.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdatro.darsyar.R;
import com.galdatro.ui.TextView;

public class AboutFragment extends VTFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// to the container itself.
		View rootview = inflater.inflate(R.layout.fragment_about, container,
				false);

		((TextView) rootview.findViewById(R.id.tvUrl)).setTypeface(Typeface
				.createFromAsset(dorfakActivity.getAssets(),
						"fonts/droid.ttf"));

		return rootview;
	}
}
