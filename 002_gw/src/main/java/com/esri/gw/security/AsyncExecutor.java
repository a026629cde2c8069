package com.esri.gw.security;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Runs tasks on daemon threads, now or on a schedule. */
public class AsyncExecutor extends ScheduledThreadPoolExecutor {

    public AsyncExecutor(int threads) {
        super(threads, task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
    }
}
