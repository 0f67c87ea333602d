/*
 * Keeps one process-wide fixed pool of worker threads that callers reach through getInstance and
 * feed with addTask.
 */
package com.obvevo.recreation.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理器 单例模式
 */
public class ThreadPoolManager {

	/**
	 * At most five tasks run at once; a fixed pool from Executors queues any further tasks until a
	 * thread is free.
	 */
	private static final int POOL_SIZE = 5;

	private static ThreadPoolManager manager = null;

	private ExecutorService service;

	private ThreadPoolManager() {
		service = Executors.newFixedThreadPool(POOL_SIZE);
	}

	/**
	 * Synchronized so two threads calling this together cannot each build a separate pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (manager == null) {
			manager = new ThreadPoolManager();
		}
		return manager;
	}

	/**
	 * 添加任务到线程池
	 */
	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
