package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvilor.activities.MarketSplashActivity_;
import com.lanvilor.ads.vastVideo.AdVideoVastActivity;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectLocalFolderActivity_;
import com.lanvilor.app.TutorialActivity_;
import com.lanvilor.app.WizardActivity;
import com.lanvilor.app.WizardActivity_;
import com.lanvilor.terms.DetailsGDPRActivity;
import com.lanvilor.terms.DetailsTermsActivity;
import com.lanvilor.views.placeholders.PlaceholdersController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The screens that no menu reaches, each started by the intent its code builds: it opens and shows
 * its content (a PNG in target/screens), and its button does its one thing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemainingScreensTest {

    @Test
    public void screensOpenAndTheirButtonsWork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppStart.mainScreen();

        // Terms: the disclosure and privacy pages in their WebViews, under their own toolbars.
        DetailsTermsActivity terms = open(DetailsTermsActivity.class, new Intent(context, DetailsTermsActivity.class));
        assertNotNull(((WebView) terms.findViewById(R.id.web_view_content)).getSettings());
        terms.findViewById(R.id.btn_accept).performClick();
        assertTrue(terms.isFinishing());
        DetailsGDPRActivity gdpr = open(DetailsGDPRActivity.class, new Intent(context, DetailsGDPRActivity.class));
        gdpr.onBackPressed();
        assertTrue(gdpr.isFinishing());

        // Wizard, as PlaceholderActionView starts it (result 500): the action button returns OK.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WizardActivity.start(host, PlaceholdersController.Flow.SAVED, PlaceholdersController.ButtonFlow.SAVE_FILES, 500);
        ShadowActivity.IntentForResult wizardStart = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(500, wizardStart.requestCode);
        WizardActivity_ wizard = open(WizardActivity_.class, wizardStart.intent);
        wizard.findViewById(R.id.button_wizard_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals(PlaceholdersController.Flow.SAVED.ordinal(),
                shadowOf(wizard).getResultIntent().getIntExtra("flow", -1));

        // Tutorial, with the extras openTutorial gives it: done returns the "allow search" box.
        Intent tutorialIntent = new Intent(context, TutorialActivity_.class)
                .putExtra("source_id", "no-such-file").putExtra("request_code", 300);
        TutorialActivity_ tutorial = open(TutorialActivity_.class, tutorialIntent);
        assertDrawn(tutorial.getWindow().getDecorView(), tutorial.getString(R.string.tutorial_allow_search));
        assertDrawn(tutorial.getWindow().getDecorView(), tutorial.getString(R.string.context_menu_rename));
        assertTrue(AppStart.drawn(tutorial.findViewById(R.id.overflowImageView)));
        // The sample menu's five items share the row's width.
        assertTrue(((ViewGroup) tutorial.findViewById(R.id.menuItemsLayout)).getChildAt(0).getLayoutParams().width > 0);
        tutorial.findViewById(R.id.buttonOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertTrue(shadowOf(tutorial).getResultIntent().getBooleanExtra("result_allow_search", false));

        // Local folder picker, with the extras its fragment reads: the device's folders by name, and Cancel.
        File device = context.getExternalFilesDir(null);
        new File(device, "Novels").mkdirs();
        SelectLocalFolderActivity_ picker = open(SelectLocalFolderActivity_.class,
                new Intent(context, SelectLocalFolderActivity_.class).putExtra("folder_path", device.getPath()));
        View folders = picker.getWindow().getDecorView();
        for (int i = 0; i < 200 && ReadBookTest.find(folders, TextView.class, t -> "Novels".contentEquals(t.getText())) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertDrawn(folders, "Novels");
        assertDrawn(folders, context.getString(R.string.button_select_this_folder));
        assertDrawn(folders, context.getString(R.string.button_cancel)).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // Store promo: the action opens the store page of the package its code names.
        MarketSplashActivity_ market = open(MarketSplashActivity_.class, new Intent(context, MarketSplashActivity_.class));
        market.findViewById(R.id.btnAction).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(String.valueOf(store.getData()), String.valueOf(store.getData()).endsWith("details?id=com.lanvilor.files"));
        assertTrue(market.isFinishing());

        // Video ad on the IMA stand-in, which has no ad: the screen closes with its result.
        AdVideoVastActivity ad = open(AdVideoVastActivity.class, AdVideoVastActivity.createIntent("https://ads.example/vast.xml"));
        for (int i = 0; i < 200 && !ad.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    /** The shown text view under the root with this text (or hint, while it has no text), drawn whole. */
    static TextView assertDrawn(View root, CharSequence text) {
        TextView view = ReadBookTest.find(root, TextView.class, t -> t.isShown()
                && text.toString().contentEquals(t.getText().length() > 0 ? t.getText() : String.valueOf(t.getHint())));
        assertNotNull("\"" + text + "\" is not shown", view);
        assertWhole(view);
        Layout lines = view.getLayout();
        assertTrue("\"" + text + "\" is cut", lines == null || lines.getHeight() <= view.getHeight()
                - view.getTotalPaddingTop() - view.getTotalPaddingBottom());
        return view;
    }

    /** The view is laid out with a size and lies whole within its window: neither cut off nor pushed off. */
    static void assertWhole(View view) {
        assertTrue(view + " is off the window or cut off", AppStart.drawn(view));
    }

    /** The colour drawn at the right end of a text view, where a short text leaves its background bare, is light. */
    static void assertOnLightBackground(TextView view) {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int color = bitmap.getPixel(at[0] + view.getWidth() - 2, at[1] + view.getHeight() / 2);
        assertTrue(Integer.toHexString(color), Math.min(Color.red(color), Math.min(Color.green(color), Color.blue(color))) > 0xE0);
    }

    /** Starts the activity with the intent, lets it settle, and writes its screen to target/screens. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }
}
