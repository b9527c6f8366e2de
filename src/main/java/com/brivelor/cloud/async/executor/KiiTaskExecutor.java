package com.brivelor.cloud.async.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor of the SDKs' asynchronous calls: tasks run in turn on a background thread.
 */
public class KiiTaskExecutor {
	private static final KiiTaskExecutor INSTANCE = new KiiTaskExecutor();

	/**
	 * One thread, so tasks run in submission order and a slow task holds up the rest.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static KiiTaskExecutor getInstance() {
		return INSTANCE;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
