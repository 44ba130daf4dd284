/*
 * Starts the app the way a device does: it asks the package manager which activity answers the
 * manifest's MAIN/LAUNCHER intent, then builds that activity with that intent. It then checks the
 * first screen and the background loading of both question lists. The lists are static fields on
 * DataHelper, so they are emptied first; otherwise lists filled by an earlier test in the same
 * process would let awaitQuestions return at once and the size checks pass without this start.
 */
package com.dravetix.grammar.learnenglishquick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.grammar.learnenglishquick.fragments.TenseTestListFragment;
import com.dravetix.learnenglishquick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app starts from the manifest's launcher, as a device starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTenseTestListAndLoadsQuestions() throws Exception {
        DataHelper.practiceQuestions = new ArrayList<>();
        DataHelper.grammarQuestions = new ArrayList<>();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity must answer the launcher intent. Its class is then loaded by name,
        // so the test follows the manifest rather than naming an activity.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("Tenses Test", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ListFragment list = (ListFragment) TestSupport.shownFragment(activity);
        assertTrue(list instanceof TenseTestListFragment);
        // Three tense tests are listed; each row is a map whose "title" key holds its label.
        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("Tenses Test 1", ((Map<?, ?>) list.getListAdapter().getItem(0)).get("title"));
        // awaitQuestions polls up to 1000 times at 10 ms, about ten seconds, and then returns
        // whether or not the lists are full, so a slow load shows up as the size failures below.
        TestSupport.awaitQuestions();
        assertEquals("Part 1 reads medium.json", 20, DataHelper.practiceQuestions.size());
        assertEquals("Part 2 reads hard.json", 20, DataHelper.grammarQuestions.size());
    }
}
