package com.lanvilor.sdk.download.core;

public enum DownloadState {
    NONE,
    /** Задание находится в очереди */
    IN_QUEUE,
    /** Задание было взято в работу */
    INIT,
    /** Задание инициализировано */
    READY,
    /** Задание выполняет загрузку */
    DOWNLOADING,
    /** Загрузка приостановлена */
    PAUSED,
    /** Загрузка остановлена */
    STOPPED,
    /** Загрузка завершена */
    DOWNLOAD_FINISHED,
    /** Контроль контрольной суммы */
    CHECK_MD5,
    /** Переименовываем файл */
    RENAME_TMP_FILE,
    /** Задание завершено */
    COMPLETED,
    /** Задание завершено с ошибкой */
    ERROR,
    /** Загрузка ожидает подключения к сети */
    WAIT_FOR_CONNECT,
    /** Загрузка возобновлена */
    RESUME;

    /**
     * Stored ids are ordinals, so the constants must keep their order. Any id outside 0..13 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static DownloadState getDownloadState(int stateId) {
        return DownloadState.values()[stateId];
    }

    public int getState() {
        return ordinal();
    }
}
