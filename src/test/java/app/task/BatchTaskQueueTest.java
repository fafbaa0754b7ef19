package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class BatchTaskQueueTest {
    @Test
    public void runsAtMostMaxAtOnceThenEmptiesOnce() throws Exception {
        final AtomicInteger nowRunning = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        final AtomicInteger empties = new AtomicInteger();
        final CountDownLatch emptied = new CountDownLatch(1);
        ArrayList<Integer> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            items.add(i);
        }

        BatchTaskQueue<Integer, Task2<Integer>> queue = new BatchTaskQueue<Integer, Task2<Integer>>(null, items, 3,
                new QueueListener<Integer>() {
                    public void onItemStarted(Integer item) {}
                    public void onItemFinished(Integer item) {}
                    public void onProgress(int current, int total) {}
                    public void onEmpty() {
                        empties.incrementAndGet();
                        emptied.countDown();
                    }
                }) {
            @Override
            protected Task2<Integer> createTask(Integer item) {
                return new Task2<Integer>(item) {
                    @Override
                    public void execute() {
                        maxRunning.accumulateAndGet(nowRunning.incrementAndGet(), Math::max);
                        new Thread(() -> {
                            try {
                                Thread.sleep(5 + getItem() % 3 * 5);
                            } catch (InterruptedException ignored) {
                            }
                            nowRunning.decrementAndGet();
                            succeed();
                        }).start();
                    }
                };
            }
        };
        queue.start();

        assertTrue(emptied.await(5, TimeUnit.SECONDS));
        Thread.sleep(50);
        assertEquals(1, empties.get());
        assertEquals(3, maxRunning.get());
    }
}
