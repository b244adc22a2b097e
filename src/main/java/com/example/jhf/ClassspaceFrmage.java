/*
 * A support-library fragment that only forwards activity creation to its superclass.
 */
package com.example.jhf;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ClassspaceFrmage extends Fragment{
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
}
}
