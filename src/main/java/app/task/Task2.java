/*
 * Wraps one item of work: start runs execute on the caller's thread after telling the listener the
 * item is done, and a subclass reports the outcome through succeed or notifyListener. With no
 * listener set, every callback is dropped.
 */
package app.task;

public abstract class Task2<T> {
    private T item;
    private TaskCallback<T> listener;

    public abstract void execute();

    public Task2(T item) {
        this.item = item;
    }

    /**
     * Runs execute on the caller's thread through finish, so callbacks can arrive before start
     * returns.
     */
    public void start() {
        finish();
    }

    public T getItem() {
        return item;
    }

    public void succeed() {
        notifyListener(1);
    }

    /**
     * Only result 1 counts as success; any other value reports failure.
     */
    public void notifyListener(int result) {
        if (listener != null) {
            if (result == 1) {
                listener.onTaskSucceeded(this);
            } else {
                listener.onTaskFailed(this);
            }
        }
    }

    public void finish() {
        if (listener != null) {
            listener.onItemDone(item);
        }
        execute();
    }

    public void setListener(TaskCallback<T> listener) {
        this.listener = listener;
    }

}
