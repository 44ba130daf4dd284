package com.dravetix.grammar.learnenglishquick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;

import com.dravetix.grammar.learnenglishquick.activities.MainActivity;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Shared steps of the app's tests. */
public final class TestSupport {
    public static final int[] CHOICES = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};

    private TestSupport() {
    }

    /** Starts the main screen with a fresh back-press counter and waits for its question lists. */
    public static ActivityController<MainActivity> startMain() throws InterruptedException {
        Config.backPressCount = 0;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitQuestions();
        idle();
        return main;
    }

    /** Waits for MainActivity's background thread to read both grammar question lists. */
    public static void awaitQuestions() throws InterruptedException {
        for (int i = 0; i < 1000 && (DataHelper.practiceQuestions.size() < 20 || DataHelper.grammarQuestions.size() < 20); i++)
            Thread.sleep(10);
    }

    /** Picks a drawer item the way a tap on it does. */
    public static void selectDrawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static Fragment shownFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the last started intent names, with that intent. */
    public static <T extends Activity> T startNext(Class<T> expected) {
        return setUpNext(expected).get();
    }

    /** As startNext, keeping the controller that drives the activity's lifecycle. */
    public static <T extends Activity> ActivityController<T> setUpNext(Class<T> expected) {
        Intent intent = nextStarted();
        if (!expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Lets the main looper's clock run on, as time passing on the device does. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static RadioButton choice(Activity activity, int position) {
        return (RadioButton) activity.findViewById(CHOICES[position]);
    }

    /** Answers the test on screen: picks[i] is the 0-based choice for question i, -1 for none. */
    public static void answer(Activity test, int[] picks) {
        for (int pick : picks) {
            if (pick >= 0)
                choice(test, pick).performClick();
            test.findViewById(R.id.btNext).performClick();
            idle();
        }
    }
}
