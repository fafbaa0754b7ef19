package com.cyvetra.editor;

import app.auth.BaseFragment;
import app.auth.StringResources;
import editor.multiplepage.MultiplePageEditFragment;

class TTEditorMainActivityV2$SelectPagesTask extends
  TTEditorMainActivityV2.RenderProgressListener
{
  final TTEditorMainActivityV2 outer;

  TTEditorMainActivityV2$SelectPagesTask(TTEditorMainActivityV2 outerActivity)
  {
    outerActivity.super();
    this.outer = outerActivity;
  }

  @Override
  public void onEmpty()
  {
    // selectedToolPosition must be a valid index into getAllowedPages(). The value found there
    // fills the format placeholder of the page count string.
    EditorSdk.getInstance().getReporter().compareValues(this.outer.project.getInitialValue(), this.outer.project.getCurrentValue());
    int size = this.outer.getAllowedPages()[this.outer.selectedToolPosition];
    String msg = this.outer.getString(StringResources.com_tt_editor_select_pages_count);
    msg = String.format(msg, new Object[] { Integer.valueOf(size) });
    this.outer.showToast(msg);
    // Any exception while refreshing the page list is ignored, so the header update and the toast
    // clear below always run.
    try
    {
      BaseFragment currentFragment = this.outer.onBackPressedChecker;
      if ((currentFragment != null) && ((currentFragment instanceof MultiplePageEditFragment)))
        ((MultiplePageEditFragment)currentFragment).refreshPagesAndScroll(true);
    }
    catch (Exception ignored)
    {
    }
    this.outer.updateHeaderText();
    this.outer.activity.clearToast();
  }
}
