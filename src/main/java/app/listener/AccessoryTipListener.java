package app.listener;

/**
 * One result code handed back by a dialog or a background step.
 */
public interface AccessoryTipListener {
    void onResult(int state);
}
