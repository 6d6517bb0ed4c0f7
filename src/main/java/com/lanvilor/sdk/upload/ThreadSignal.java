package com.lanvilor.sdk.upload;

import android.os.ConditionVariable;

/**
 * Класс для поточной синхронизации ожидающего потока и подтверждения освобождения этого ожидания.
 */
class ThreadSignal {

    /**
     * Starts open, but awaitRelease() closes it first, so only a release() after that close ends
     * the wait early.
     */
    private final ConditionVariable condition = new ConditionVariable(true);

    public void release() {
        condition.open();
    }

    public void awaitRelease() {
        condition.close();
        // 60 * 1000 = 60000 ms, so waiting threads re-check their conditions at least once a
        // minute.
        condition.block(60 * 1000); //Выходим по таймауту, если нет освобождения.
    }
}
