/*
 * Concrete activity whose required lifecycle hooks all do nothing, so it sets no layout and runs
 * only the base class's shared setup.
 */
package com.cyvetra.editor;

import android.os.Bundle;

public class EmptyActivity extends TTBasicActivity {

	@Override
	protected void initLayout() {
		
	}

	@Override
	protected void refreshData() {
		
	}

	@Override
	protected void initEvents(Bundle savedInstanceState) {
		
	}

	@Override
	protected void saveState() {
		
	}

	@Override
	protected void destroyViews() {
		
	}
	
}
