package com.cyvetra.editor;

import app.auth.StringResources;
import app.trace.DrawPreviewTrace;

class TTEditorMainActivityV2$DrawingProgressTask extends TTEditorMainActivityV2.RenderProgressListener {

  final TTEditorMainActivityV2 outer;

  TTEditorMainActivityV2$DrawingProgressTask(TTEditorMainActivityV2 outerActivity) {
    outerActivity.super();
    this.outer = outerActivity;
  }

  /**
   * The trace stops before pages are validated.
   */
  @Override
  public void onEmpty() {
    super.onEmpty();

    DrawPreviewTrace.stopTrace();

    this.outer.validateProjectPages();
  }

  @Override
  public void onProgress(int current, int total) {
    // The message is the drawing string, a space, this integer and a percent sign, for example "…
    // 40%".
    int pageSize = (int) ((100.0F + current) / this.outer.project.getPages(true).size() * 100.0F);

    String msg =
        this.outer.activity.getString(StringResources.com_tt_editor_product_drawing_message)
            + " "
            + pageSize
            + "%";

    this.outer.updateToastMessage(msg);
  }
}
