package app.model;

import com.cyvetra.editor.templates.item.PhotoFrame;

/**
 * Tracks one photo frame and its upload status.
 */
public class FrameSlot {
    public PhotoFrame frame;
    public int uploadStatus;
    public boolean failed;
    public String errorTitle;
    public String errorMessage;
    public String projectId;
    public boolean playPopAnimation;

    public FrameSlot(PhotoFrame frame, String projectId) {

        this.frame = frame;
        this.uploadStatus = 0;
        this.failed = false;
        this.errorTitle = null;
        this.errorMessage = null;
        this.projectId = projectId;
        this.playPopAnimation = false;
    }

    /**
     * Changing the upload status clears failed and both error texts. projectId and
     * playPopAnimation are kept.
     */
    public void setUploadStatus(int uploadStatus) {

        this.uploadStatus = uploadStatus;
        this.failed = false;
        this.errorTitle = null;
        this.errorMessage = null;
    }
}
