/*
 * Runs tasks for items added one at a time, with at most maxConcurrent running at once. add queues
 * an item and starts it when a slot is free; when a task succeeds or fails, onTaskDone drops it,
 * tells the listener and starts the next pending item. The done list holds items whose tasks have
 * started but not yet finished.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;

public abstract class StreamTaskQueue<T, TTTask extends Task2<T>> implements TaskCallback<T> {
    protected ArrayList<T> pending;
    protected ArrayList<T> done;
    protected ArrayList<TTTask> running;
    private Context context;
    private ItemListener<T> listener;
    private boolean cancelled = false;
    private final int maxConcurrent;

    public StreamTaskQueue(Context context, int maxConcurrent, ItemListener<T> listener) {
        this.context = context;
        this.maxConcurrent = maxConcurrent;
        this.listener = listener;
        initLists();
    }

    /**
     * After cancelAll, a late completion only clears the lists, skipping the listener and starting
     * nothing.
     */
    private synchronized void onTaskDone(Task2<T> task) {
        if (cancelled) {
            pending.clear();
            running.clear();
            return;
        }

        T item = task.getItem();
        done.remove(item);
        running.remove(task);
        listener.onItemFinished(item);
        // Refills just the one slot this completion freed, starting at most one pending item.
        if (hasCapacity()) {
            startNext();
        }
    }

    private void initLists() {
        pending = new ArrayList<>();
        done = new ArrayList<>();
        running = new ArrayList<>();
    }

    @Override
    public void onItemDone(T item) {
    }

    @Override
    public void onTaskSucceeded(Task2<T> task) {
        onTaskDone(task);
    }

    @Override
    public void onTaskFailed(Task2<T> task) {
        onTaskDone(task);
    }

    protected synchronized void startNext() {
        T item = pending.get(0);
        pending.remove(item);
        TTTask task = createTask(item);
        task.setListener(this);
        listener.onItemStarted(item);
        // Recorded before task.start(), because the task may finish synchronously and call
        // onTaskDone, which removes these entries.
        done.add(item);
        running.add(task);
        task.start();
    }

    public void add(T item) {
        pending.add(item);
        if (hasCapacity()) {
            startNext();
        }
    }

    protected abstract TTTask createTask(T item);

    public void cancelAll() {
        cancelled = true;
        for (T item : pending) {
        }
        pending.clear();
        for (TTTask task : running) {
        }
        running.clear();
    }

    /**
     * Returns the live list itself, which the queue keeps changing.
     */
    public ArrayList<T> getDone() {
        return done;
    }

    public ArrayList<T> getPending() {
        return pending;
    }

    /**
     * Also false when nothing is pending, which startNext needs because pending.get(0) throws on
     * an empty list.
     */
    protected synchronized boolean hasCapacity() {
        return running.size() < maxConcurrent && pending.size() != 0;
    }
}
