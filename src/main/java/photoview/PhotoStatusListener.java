package photoview;

/** Told when a gesture on the photo starts and when it is cancelled. */
public interface PhotoStatusListener {
    void onStart();

    void onCancel();
}
