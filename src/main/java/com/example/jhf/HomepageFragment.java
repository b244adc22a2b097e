/*
 * Fragment that registers as a click listener, but its lifecycle and click methods add nothing
 * beyond the superclass call.
 */
package com.example.jhf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

@SuppressLint("NewApi")
public class HomepageFragment extends Fragment implements View.OnClickListener {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onClick(View arg0) {
		
	}
}
