/*
 * Gets a task's item notice and its success or failure.
 */
package app.task;

public interface TaskCallback<T> {
    void onItemDone(T item);

    void onTaskSucceeded(Task2<T> task);

    void onTaskFailed(Task2<T> task);
}
