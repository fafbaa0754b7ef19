/*
 * Told when an item's task starts and when it finishes.
 */
package app.task;

public interface ItemListener<T> {
    void onItemStarted(T t);

    void onItemFinished(T t);

}
