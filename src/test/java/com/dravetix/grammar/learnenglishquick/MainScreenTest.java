/*
 * Tests MainActivity's navigation and its back-press dialogs, each test starting from startMain.
 * Drawer items either swap the fragment in fragment_container and retitle the toolbar, or start
 * other activities, whose intents are read back with nextStarted. The back-press tests rest on
 * state shared across presses: a counter saved under "back_press" and the two flags
 * "rating_dialog" and "moreapp_dialog", which the dialogs' buttons set. Together these decide
 * which dialog the next press shows. latestDialog reads the dialog most recently opened.
 */
package com.dravetix.grammar.learnenglishquick;

import static com.dravetix.grammar.learnenglishquick.TestSupport.click;
import static com.dravetix.grammar.learnenglishquick.TestSupport.latestDialog;
import static com.dravetix.grammar.learnenglishquick.TestSupport.nextStarted;
import static com.dravetix.grammar.learnenglishquick.TestSupport.selectDrawerItem;
import static com.dravetix.grammar.learnenglishquick.TestSupport.shownFragment;
import static com.dravetix.grammar.learnenglishquick.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.dravetix.grammar.learnenglishquick.activities.MainActivity;
import com.dravetix.grammar.learnenglishquick.activities.PrivacyActivity;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.grammar.learnenglishquick.fragments.GrammarPartTabsFragment;
import com.dravetix.grammar.learnenglishquick.fragments.GrammarTenseTabsFragment;
import com.dravetix.grammar.learnenglishquick.fragments.TenseTestListFragment;
import com.dravetix.learnenglishquick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drawer and menu, the back-press dialogs and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Rating from the drawer, from the options menu and from the rating dialog must all open this
     * exact store URI.
     */
    private static final String STORE_PAGE = "market://details?id=com.dravetix.learnenglishquick";

    /**
     * Reads the toolbar view itself, so the check covers the title shown on screen.
     */
    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void drawerAndMenuSwapScreensAndOpenPages() throws Exception {
        MainActivity main = startMain().get();

        selectDrawerItem(main, R.id.nav_grammar_inuse);
        assertTrue(shownFragment(main) instanceof GrammarTenseTabsFragment);
        assertEquals("Grammar", title(main));
        selectDrawerItem(main, R.id.nav_grammar_test);
        assertTrue(shownFragment(main) instanceof GrammarPartTabsFragment);
        assertEquals("Grammar Test", title(main));
        selectDrawerItem(main, R.id.nav_tense_test);
        assertTrue(shownFragment(main) instanceof TenseTestListFragment);
        assertEquals("Tenses Test", title(main));

        // Rate-us both starts an ACTION_VIEW intent and shows a toast. nextStarted consumes the
        // intent, so the next call returns the next one started.
        selectDrawerItem(main, R.id.drawer_rate_us);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        assertEquals("Thank you for your review!", ShadowToast.getTextOfLatestToast());

        selectDrawerItem(main, R.id.drawer_privacy);
        // Only the component class is checked here; the privacy activity itself is built in
        // privacyPageLoadsAndBackSlidesOut.
        assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The options menu's rate action leads to the same store page as the drawer item.
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals(STORE_PAGE, nextStarted().getDataString());
    }

    @Test
    public void backPressesFromFreshInstallOfferRatingMoreAppsThenExit() throws Exception {
        MainActivity main = startMain().get();

        main.onBackPressed(); // press 1, nothing recorded: odd count shows rating
        Dialog rating = latestDialog();
        // Each dialog is told apart by a button only it has: bt_rate for rating, btnInstall for
        // more apps and bt_yes for exit.
        assertNotNull(rating.findViewById(R.id.bt_rate));

        main.onBackPressed(); // press 2: even count shows more apps
        Dialog moreApps = latestDialog();
        assertNotNull(moreApps.findViewById(R.id.btnInstall));
        // bt_ok saves the more-apps flag, dismisses the dialog and opens the publisher search in
        // the store; all three effects are checked below.
        click(moreApps, R.id.bt_ok);
        assertTrue(DataHelper.getBoolean(main, "moreapp_dialog"));
        assertFalse(moreApps.isShowing());
        assertEquals("market://search?q=pub:Dravetix", nextStarted().getDataString());

        main.onBackPressed(); // more apps recorded, rating not: rating whatever the count
        Dialog secondRating = latestDialog();
        assertNotNull(secondRating.findViewById(R.id.bt_rate));
        // bt_rate saves the rating flag and opens the app's store page.
        click(secondRating, R.id.bt_rate);
        assertTrue(DataHelper.getBoolean(main, "rating_dialog"));
        assertEquals(STORE_PAGE, nextStarted().getDataString());

        main.onBackPressed(); // both recorded: exit
        Dialog exit = latestDialog();
        assertNotNull(exit.findViewById(R.id.bt_yes));
        // bt_no only dismisses the dialog, and the activity keeps running.
        click(exit, R.id.bt_no);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        // With both flags still set, the fifth press shows the exit dialog again.
        main.onBackPressed();
        click(latestDialog(), R.id.bt_yes);
        assertTrue(main.isFinishing());
        // Every onBackPressed call adds one to the counter, including those that showed exit, so
        // five presses leave 5.
        assertEquals(5, DataHelper.getInt(main, "back_press"));
    }

    @Test
    public void backPressesWithOnlyRatingRecordedAlternateExitAndMoreApps() throws Exception {
        MainActivity main = startMain().get();
        // With the rating flag saved before any press, the rating dialog is skipped and the
        // counter's parity alone picks exit or more apps.
        DataHelper.saveBoolean(main, "rating_dialog", true);

        main.onBackPressed(); // odd count: exit
        assertNotNull(latestDialog().findViewById(R.id.bt_yes));
        main.onBackPressed(); // even count: more apps, whose Exit closes the app
        Dialog moreApps = latestDialog();
        assertNotNull(moreApps.findViewById(R.id.btnInstall));
        // bt_exit finishes the activity without setting the more-apps flag, so more apps stays on
        // offer for a later start.
        click(moreApps, R.id.bt_exit);
        assertTrue(main.isFinishing());
        assertFalse(DataHelper.getBoolean(main, "moreapp_dialog"));
    }

    @Test
    public void privacyPageLoadsAndBackSlidesOut() throws Exception {
        MainActivity main = startMain().get();
        selectDrawerItem(main, R.id.drawer_privacy);
        PrivacyActivity privacy = TestSupport.startNext(PrivacyActivity.class);

        assertEquals("Privacy Policy", ((Toolbar) privacy.findViewById(R.id.toolbar)).getTitle());
        String url = shadowOf((WebView) privacy.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", url);
        privacy.getAssets().open("privacy.html").close();

        // Back finishes the privacy page and requests a slide-out-right transition, whose exit
        // animation the shadow records.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        assertEquals(R.anim.anim_slide_out_right, shadowOf(privacy).getPendingTransitionExitAnimationResourceId());
    }
}
