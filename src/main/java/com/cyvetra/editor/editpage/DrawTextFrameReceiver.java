/*
 * Receives a broadcast naming a page by edit index and a preview scale, looks that page up in the
 * shared ProjectEditor singleton, and starts a PagePreviewTask to render it. If hasDownloaded
 * already reports that index and scale, no task starts. When the task reports a ready preview, the
 * listener given at construction is told which page was drawn. The bitmap itself is not passed on.
 */
package com.cyvetra.editor.editpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cyvetra.editor.templates.item.Page;

import app.card.ProjectEditor;
import app.editor.check.PagePreviewTask;

public class DrawTextFrameReceiver extends BroadcastReceiver {
    public static final String RECEIVERS_DRAW_EDIT_INDEX = "com.cyvetra.editor.editpage.DrawTextFrameReceiver.RECEIVERS_DRAW_EDIT_INDEX";
    public static final String RECEIVERS_DRAW_PREVIEW_SCALE = "com.cyvetra.editor.editpage.DrawTextFrameReceiver.RECEIVERS_DRAW_PREVIEW_SCALE";

    public interface PageDrawnListener {
        void onPageDrawn(Page page);
    }

    private PageDrawnListener pageListener;

    public DrawTextFrameReceiver(PageDrawnListener listener) {
        pageListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ProjectEditor projectEditor = ProjectEditor.getInstance();
        // If the extras are missing, the index defaults to 0 and the scale to 1, so an empty
        // intent still targets the page found at index 0.
        int editIdx = intent.getIntExtra(RECEIVERS_DRAW_EDIT_INDEX, 0);
        int previewScale = intent.getIntExtra(RECEIVERS_DRAW_PREVIEW_SCALE, 1);
        final Page page = projectEditor.findPageByEditIdx(editIdx);
        // hasDownloaded takes both values as strings, for example "3" and "2". When it returns
        // true, the method ends before any task exists, so the listener is not called for that
        // broadcast.
        if (projectEditor.hasDownloaded(String.valueOf(editIdx), String.valueOf(previewScale))) return;
        new PagePreviewTask(context, projectEditor, page, new PagePreviewTask.PreviewCallback() {
            @Override
            public void onPreviewReady(Page page, Bitmap bitmap) {
                // The listener may be null; the preview still renders but no one is notified.
                if (pageListener != null) {
                    pageListener.onPageDrawn(page);
                }
            }
        }, previewScale).execute();
    }
}
