/*
 * Runs background Runnables on one shared fixed pool of three threads. Jobs beyond three wait in
 * the pool's queue and start as threads free up, with no set order between threads.
 */
package com.lanbelio.client.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small shared thread pool for background jobs.
 */
public class JobExecutor {
    private static final JobExecutor INSTANCE = new JobExecutor();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Every thread carries the same name and is a daemon, so idle pool threads never keep
            // the process from ending.
            Thread t = new Thread(r, "job-executor");
            t.setDaemon(true);
            return t;
        }
    });

    public static JobExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
