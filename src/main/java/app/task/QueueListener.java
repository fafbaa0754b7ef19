/*
 * Item start and finish, progress counts, and emptied-queue notices.
 */
package app.task;

public interface QueueListener<T> {
    void onItemStarted(T t);

    void onItemFinished(T t);

    void onProgress(int current, int total);

    void onEmpty();
}
