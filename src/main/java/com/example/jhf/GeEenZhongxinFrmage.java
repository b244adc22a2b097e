/*
 * Fragment that only passes onActivityCreated to its superclass and adds no behavior of its own.
 */
package com.example.jhf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class GeEenZhongxinFrmage extends Fragment {

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
