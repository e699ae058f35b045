/*
 * Runs tasks on a shared cached pool: each task gets an idle thread or a new one, with no limit on
 * how many threads exist.
 */
package com.melleza.bpscatalog.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs tasks on background threads.
 */
@Singleton
public class BackgroundExecutor implements Executor {
    private final ExecutorService _executorService = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundExecutor");
            // Daemon threads do not keep the process alive; every thread gets the same name,
            // "BackgroundExecutor".
            thread.setDaemon(true);
            return thread;
        }
    });

    @Inject
    public BackgroundExecutor() {}

    @Override
    public void execute(Runnable command) {
        _executorService.execute(command);
    }
}
