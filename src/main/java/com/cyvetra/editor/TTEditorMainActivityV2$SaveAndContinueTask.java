package com.cyvetra.editor;

import app.auth.BaseFragment;
import editor.multiplepage.MultiplePageEditFragment;
import editor.singlepage.SinglePageEditFragment;

import org.json.JSONArray;

class TTEditorMainActivityV2$SaveAndContinueTask
		extends TTEditorMainActivityV2.RenderProgressListener
{
	final TTEditorMainActivityV2 outer;

	TTEditorMainActivityV2$SaveAndContinueTask(TTEditorMainActivityV2 outerActivity)
	{
		outerActivity.super();
		this.outer = outerActivity;
	}

	@Override
	public void onEmpty()
	{
		EditorSdk.getInstance().getReporter().compareValues(this.outer.project.getInitialValue(), this.outer.project.getCurrentValue());

		BaseFragment currentFragment = this.outer.onBackPressedChecker;
		// Chooses and refreshes the editor the same way as the continue task, except that photo
		// print products get no scroll.
		if (currentFragment == null) {
			if (this.outer.editorMode == 201) {
				this.outer.pushFragment(SinglePageEditFragment.newInstance());
			} else {
				this.outer.pushFragment(MultiplePageEditFragment.newInstance());
			}
		} else if ((currentFragment instanceof SinglePageEditFragment)) {
			((SinglePageEditFragment) currentFragment).refreshAll();
		} else if ((currentFragment instanceof MultiplePageEditFragment)) {
			((MultiplePageEditFragment) currentFragment).refreshPages();
		}

		this.outer.updateHeaderText();

		this.outer.activity.clearToast();

		// The calendar format picker opens only after a theme change, and only when the project
		// has calendar formats. It runs after the header update and the toast clear.
		if (this.outer.themeChanged) {
			JSONArray calendarFormats = this.outer.project.getCalendarFormats();
			if (calendarFormats != null) {
				this.outer.activity.openCalendarFormatPicker(calendarFormats.toString(), this.outer.project.getProductType());
			}
		}
	}
}
