/*
 * A support-library fragment whose only override passes activity creation straight to its
 * superclass.
 */
package com.example.jhf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

@SuppressLint("NewApi")
public class CampusradiostationFragement extends Fragment{
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	}
}
