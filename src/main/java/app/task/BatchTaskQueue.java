package app.task;

import android.content.Context;

import java.util.ArrayList;

/**
 * Runs a fixed list of items at most maxConcurrent at a time and reports start, finish, success
 * progress and, once nothing pends or runs, onEmpty.
 */
public abstract class BatchTaskQueue<T, TTTask extends Task2<T>> implements TaskCallback<T> {
    protected ArrayList<T> items;
    protected ArrayList<T> pending;
    protected ArrayList<TTTask> running;
    private Context context;
    private QueueListener<T> listener;
    private volatile boolean cancelled = false;
    private int succeededCount;
    private final int maxConcurrent;

    public BatchTaskQueue(Context context, ArrayList<T> items, int maxConcurrent, QueueListener<T> listener) {
        this.context = context;
        this.items = items;
        this.maxConcurrent = maxConcurrent;
        this.listener = listener;
        reset();
    }

    private synchronized void onTaskDone(Task2<T> task) {
        listener.onItemFinished(task.getItem());
        running.remove(task);
        // Each finished task frees one slot, so starting one item refills it; onEmpty waits until
        // both lists are drained.
        if (hasMoreWork()) {
            startNext();
        } else if (running.size() == 0) {
            // All tasks done
            listener.onEmpty();
        }
    }

    @Override
    public void onItemDone(T item) {
        listener.onItemStarted(item);
    }

    @Override
    public synchronized void onTaskSucceeded(Task2<T> task) {
        // Prevent callback after .cancelAll is called
        if (cancelled) {
            return;
        }
        succeededCount++;
        // The total is the whole list while only successes are counted, so failures leave progress
        // short of the total.
        listener.onProgress(succeededCount, items.size());
        onTaskDone(task);
    }

    @Override
    public void onTaskFailed(Task2<T> task) {
        // Prevent callback after .cancelAll is called
        if (cancelled) {
            return;
        }
        onTaskDone(task);
    }

    protected synchronized void startNext() {
        T item = pending.get(0);
        TTTask task = createTask(item);
        listener.onItemStarted(item);
        task.setListener(this);
        // Added to running before task.start(), because it may finish synchronously and call back
        // into onTaskDone, which removes it.
        running.add(task);
        pending.remove(item);
        task.start();
    }

    protected abstract TTTask createTask(T item);

    public void cancelAll() {
        // Late task callbacks check this flag, so no progress or onEmpty follows a cancel.
        cancelled = true;
        for (T item : pending) {
        }
        pending.clear();
        for (TTTask task : running) {
        }
        running.clear();
    }

    protected boolean hasMoreWork() {
        // A maxConcurrent of zero or less never starts anything.
        return running.size() < maxConcurrent && pending.size() != 0;
    }

    protected void reset() {
        pending = new ArrayList<>();
        running = new ArrayList<>();
        pending.addAll(items);
        succeededCount = 0;
    }

    public synchronized void start() {
        // Holds the queue's lock like the worker callbacks, so a task finishing on another thread
        // cannot take the last pending item between the hasMoreWork check and startNext.
        // An empty list reports onEmpty at once.
        if (pending.size() == 0) {
            listener.onEmpty();
            return;
        }
        while (hasMoreWork()) {
            startNext();
        }
    }
}
