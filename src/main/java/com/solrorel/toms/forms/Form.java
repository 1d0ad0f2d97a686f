/*
 * Base fragment for the app's forms; every subclass shows fragment_form.
 */
package com.solrorel.toms.forms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrorel.toms.R;

/**
 * The forms' template: each form shows the plain form view.
 */
public class Form extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves it to the fragment manager to add the view to the container.
		return inflater.inflate(R.layout.fragment_form, container, false);
	}
}
