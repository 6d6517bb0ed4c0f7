/*
 * Lazily creates one instance of this ContentsLogic subclass, bound to the application context,
 * with its trash helper set and its receiver registered.
 */
package com.lanvilor.logic;

import android.content.Context;

import app.actions.AppTrashHelper;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentsManager extends ContentsLogic {
    private static ContentsManager instance;

    private Context context;

    private ContentsManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Возвращает единственный экземпляр класса.
     *
     * @param context Контекст.
     * @return Возвращает единственный экземпляр класса.
     */
    public static ContentsManager getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (null == instance) {
            // The current view notifier is swapped for null while the instance is built and
            // restored afterwards, so setup here does not attach to the notifier in use.
            OnViewChangedNotifier prevContext = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ContentsManager(context.getApplicationContext());
            instance.trashHelper = AppTrashHelper.getInstance(instance.context);
            instance.registerReceiver();
            OnViewChangedNotifier.replaceNotifier(prevContext);
        }

        return instance;
    }
}
