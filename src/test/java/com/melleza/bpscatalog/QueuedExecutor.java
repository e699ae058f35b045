package com.melleza.bpscatalog;

import com.melleza.bpscatalog.utils.concurrent.BackgroundExecutor;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holds background work (operations, list refreshes) until the test runs it.
 */
public class QueuedExecutor extends BackgroundExecutor {
    public final Deque<Runnable> queue = new ArrayDeque<>();

    @Override
    public void execute(Runnable runnable) {
        queue.add(runnable);
    }

    public void runAll() {
        while (!queue.isEmpty())
            queue.poll().run();
    }
}
