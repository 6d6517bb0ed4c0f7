/*
 * Builds one shared tips manager on first request and registers every tip provider the app defines
 * with it. TipsManager.getInstance reaches the manager only through obtain, and register keeps a
 * provider only if it repeats or its shown flag is unset.
 */
package tips;

import tipproviders.AddToAccountTip;
import tipproviders.SettingsTabTip;
import tipproviders.FeedTabTip;
import tipproviders.MyFilesTip;
import tipproviders.NewUserTip;
import tipproviders.RootFilesTip;
import tipproviders.ShareFolderTip;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

public final class AppTipsManager extends TipsManager {
    private static AppTipsManager instance;

    private AppTipsManager(Context context) {
    }

    /**
     * Registration order gives no priority, since providers are kept in a HashSet. The current
     * OnViewChangedNotifier is replaced by null while providers are built, then restored.
     */
    public static AppTipsManager obtain(Context context) {
        // Only the first call builds the manager and registers the providers; later calls return
        // the same instance and ignore their context argument.
        if (instance == null) {
            OnViewChangedNotifier injector = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AppTipsManager(context.getApplicationContext());
            instance.register(new FeedTabTip());
            instance.register(new MyFilesTip());
            instance.register(new SettingsTabTip());
            instance.register(new RootFilesTip());
            instance.register(new ShareFolderTip());
            instance.register(new AddToAccountTip());
            instance.register(new NewUserTip());
            OnViewChangedNotifier.replaceNotifier(injector);
        }
        return instance;
    }
}
