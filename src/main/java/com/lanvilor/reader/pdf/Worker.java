/*
 * Runs queued tasks one at a time on a single background thread: each task's work() runs there,
 * and then the task is handed to PackageUtils.runInUIThread for its run() step. The alive flag
 * gates both the loop and each task taken from the queue.
 */
package com.lanvilor.reader.pdf;

import android.util.Log;
import android.widget.Toast;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Обработчик заданий.
 */
public class Worker implements Runnable {

    /**
     * Задание.
     */
    public static class Task implements Runnable {

        /**
         * Делаем работу.
         */
        public void work() {
        }

        @Override
        public void run() {
        }
    }

    private final static String TAG = "Worker";

    private final AtomicBoolean alive = new AtomicBoolean(false);
    private final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();

    /**
     * Добавляем задание.
     */
    public void add(Task task) {
        try {
            // The queue is unbounded, so put() does not wait for space; if it is interrupted, the
            // task is logged and dropped.
            queue.put(task);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void run() {
        while (alive.get()) {
            try {
                Task task = queue.take();
                // Re-checked after take() so that the empty task queued by stop() is not run.
                if (alive.get()) {
                    task.work();
                    PackageUtils.runInUIThread(task);
                }
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
                ViewUtils.showMessage(e.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Запускаем обработчик.
     */
    public void start() {
        alive.set(true);
        new Thread(this, "PDF Worker").start();
    }

    /**
     * Останавливаем работу.
     */
    public void stop() {
        alive.set(false);
        // Пустое задание будит поток, ожидающий в take()
        add(new Task());
    }

}
