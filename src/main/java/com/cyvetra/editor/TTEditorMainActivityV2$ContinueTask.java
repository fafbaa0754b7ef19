package com.cyvetra.editor;

import app.auth.BaseFragment;
import app.editor.helper.ProductHelper;
import editor.multiplepage.MultiplePageEditFragment;
import editor.singlepage.SinglePageEditFragment;

class TTEditorMainActivityV2$ContinueTask
		extends TTEditorMainActivityV2.RenderProgressListener
{
	final TTEditorMainActivityV2 outer;

	TTEditorMainActivityV2$ContinueTask(TTEditorMainActivityV2 outerActivity)
	{
		outerActivity.super();
		this.outer = outerActivity;
	}

	@Override
	public void onEmpty()
	{
		EditorSdk.getInstance().getReporter().compareValues(this.outer.project.getInitialValue(), this.outer.project.getCurrentValue());

		BaseFragment currentFragment = this.outer.onBackPressedChecker;
		// With no back handler registered, pushFragment clears the back stack first. Mode 201
		// opens the single page editor and any other mode opens the multiple page editor.
		if (currentFragment == null) {
			if (this.outer.editorMode == 201) {
				this.outer.pushFragment(SinglePageEditFragment.newInstance());
			} else {
				this.outer.pushFragment(MultiplePageEditFragment.newInstance());
			}
		} else if ((currentFragment instanceof SinglePageEditFragment)) {
			((SinglePageEditFragment) currentFragment).refreshAll();
		} else if ((currentFragment instanceof MultiplePageEditFragment)) {
			// Photo print products also scroll after the refresh, while other products only
			// refresh their pages.
			if (ProductHelper.isPhotoPrintProduct(this.outer.project.getProductType()))
				((MultiplePageEditFragment) currentFragment).refreshPagesAndScroll(true);
			else {
				((MultiplePageEditFragment) currentFragment).refreshPages();
			}
		}

		this.outer.activity.clearToast();
	}
}
