package com.lanvilor.sdk.download.core;

public enum DownloadType {
    /** Оригинальный файл хранится на сервисе */
    TYPE_4SHARED,
    /** Преобразованный файл хранится на сервисе */
    TYPE_4SHARED_PREVIEW,
    /** Загрузка только превью документа */
    TYPE_4SHARED_PREVIEW_ONLY,
    /** Файл расположен по внешней ссылке */
    TYPE_URL;

    /**
     * Ids are ordinals 0..3. Reordering the constants changes stored values, and other ids throw.
     */
    public static DownloadType getDownloadType(int typeId) {
        return DownloadType.values()[typeId];
    }

    public int getType() {
        return ordinal();
    }
}
