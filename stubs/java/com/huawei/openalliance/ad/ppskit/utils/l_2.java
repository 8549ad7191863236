package com.huawei.openalliance.ad.ppskit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the ad kit's worker: runs the work on its own thread, off the caller's.
 */
public class l_2 {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void b(Runnable work) {
        WORKER.execute(work);
    }
}
