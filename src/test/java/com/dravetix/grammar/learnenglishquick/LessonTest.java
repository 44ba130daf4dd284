/*
 * Drives the Grammar screen the way a user does: it picks a tab, expands a group and clicks a
 * lesson row, then checks the detail activity that the click started. openLesson leaves the
 * started intent pending, and each test builds the expected detail class from it with startNext.
 * assertPage links a lesson to its page in two ways: the WebView must have loaded the detail-array
 * entry, and that entry, minus the asset URL prefix, must open as a bundled asset.
 * everyLessonTitleHasItsPage checks the same pairing for whole arrays without any UI.
 */
package com.dravetix.grammar.learnenglishquick;

import static com.dravetix.grammar.learnenglishquick.TestSupport.selectDrawerItem;
import static com.dravetix.grammar.learnenglishquick.TestSupport.shownFragment;
import static com.dravetix.grammar.learnenglishquick.TestSupport.startMain;
import static com.dravetix.grammar.learnenglishquick.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.dravetix.grammar.learnenglishquick.activities.GrammarInUseDetail;
import com.dravetix.grammar.learnenglishquick.activities.GrammarTensesDetail;
import com.dravetix.grammar.learnenglishquick.activities.MainActivity;
import com.dravetix.learnenglishquick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tense lessons and grammar lessons, opened from the Grammar screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    /** Opens lesson `child` of group `group` on tab `tab` of the Grammar screen. */
    private static void openLesson(int tab, int group, int child) throws Exception {
        // startMain resets the back-press counter and waits for the question lists, so every
        // lesson test begins from the same main screen.
        MainActivity main = startMain().get();
        // selectDrawerItem idles the looper, so the fragment transaction for the Grammar screen
        // has run before its view is read.
        selectDrawerItem(main, R.id.nav_grammar_inuse);
        // The tabs and the lesson list live in the shown fragment's layout, so they are looked up
        // through its view.
        android.view.View tabs = shownFragment(main).getView();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(tab).select();
        ExpandableListView lessons = (ExpandableListView) tabs.findViewById(R.id.lessons);
        // A collapsed group's children have no row in the flat list, so the group must be expanded
        // before its child's position is asked for.
        lessons.expandGroup(group);
        // Flat positions count group headers and expanded children together; with only group 1
        // open, headers 0 and 1 take rows 0 and 1, and child 2 of group 1 lands on row 4.
        int position = lessons.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // A null view and id 0 are enough to run the list's click listener; the intent it starts
        // is picked up afterwards by startNext.
        lessons.performItemClick(null, position, 0);
    }

    /** The page the detail screen loaded: the entry of the detail array, an asset that exists. */
    private static void assertPage(Activity detail, int detailArray, int child) throws Exception {
        // child indexes both the title array and the detail array, so the two must line up entry
        // for entry.
        String url = detail.getResources().getStringArray(detailArray)[child];
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadedUrl());
        // Cutting off the asset URL prefix leaves the asset path; open throws and fails the test
        // if no such asset exists, and close releases the stream.
        detail.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void tenseLessonShowsGroupTenseAndPage() throws Exception {
        // Tab 0, group 1, child 2 is expected to show group 1's name from list_tense_title as the
        // title and entry 2 of present_tense as the subtitle, so group 1 maps to the present tense
        // arrays.
        openLesson(0, 1, 2);
        AppCompatActivity detail = startNext(GrammarTensesDetail.class);
        Resources res = detail.getResources();
        assertEquals(res.getStringArray(R.array.list_tense_title)[1], detail.getSupportActionBar().getTitle());
        assertEquals(res.getStringArray(R.array.present_tense)[2], detail.getSupportActionBar().getSubtitle());
        assertPage(detail, R.array.present_tense_detail, 2);
    }

    @Test
    public void grammarLessonOfLaterGroupShowsTitleAndPage() throws Exception {
        // Group 8 on tab 1 is far down the list, so the flat-position arithmetic is exercised past
        // the first rows.
        openLesson(1, 8, 1);
        AppCompatActivity detail = startNext(GrammarInUseDetail.class);
        assertEquals(detail.getResources().getStringArray(R.array.relative_clauses)[1], detail.getSupportActionBar().getTitle());
        assertPage(detail, R.array.relative_clauses_detail, 1);
    }

    @Test
    public void everyLessonTitleHasItsPage() throws Exception {
        // Each pair is a title array and its page array. They must be the same length, and every
        // page must resolve to an asset.
        int[][] groups = {{R.array.past_tense, R.array.past_tense_detail}, {R.array.present_tense, R.array.present_tense_detail},
                {R.array.future_tense, R.array.future_tense_detail}, {R.array.articles, R.array.articles_detail},
                {R.array.idioms, R.array.idioms_detail}, {R.array.phrases, R.array.phrases_detail},
                {R.array.plural, R.array.plural_detail}, {R.array.infinitive, R.array.infinitive_detail},
                {R.array.conditional, R.array.conditional_detail}, {R.array.active_voice, R.array.active_voice_detail},
                {R.array.question_tag, R.array.question_tag_detail}, {R.array.relative_clauses, R.array.relative_clauses_detail},
                {R.array.common_mistakes, R.array.common_mistakes_detail}, {R.array.other_gram, R.array.other_gram_detail}};
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int[] group : groups) {
            String[] pages = res.getStringArray(group[1]);
            // The resource entry name labels the assertion, so a length mismatch names the array
            // at fault.
            assertEquals(res.getResourceEntryName(group[0]), res.getStringArray(group[0]).length, pages.length);
            for (String page : pages)
                RuntimeEnvironment.getApplication().getAssets().open(page.substring("file:///android_asset/".length())).close();
        }
    }
}
