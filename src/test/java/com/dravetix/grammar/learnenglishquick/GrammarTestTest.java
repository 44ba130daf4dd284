/*
 * Drives the grammar tests end to end under Robolectric. openRow opens a part's list from the
 * drawer and clicks a row; the test activity is then answered with picks built from the loaded
 * question lists, and the result dialog, saved best score and review screen are checked. Part 1
 * draws on DataHelper.practiceQuestions and part 2 on DataHelper.grammarQuestions, and test n
 * covers questions n * 10 to n * 10 + 9. Further cases let the 10-minute timer run out, once with
 * live tests and once with destroyed ones.
 */
package com.dravetix.grammar.learnenglishquick;

import static com.dravetix.grammar.learnenglishquick.TestSupport.answer;
import static com.dravetix.grammar.learnenglishquick.TestSupport.choice;
import static com.dravetix.grammar.learnenglishquick.TestSupport.click;
import static com.dravetix.grammar.learnenglishquick.TestSupport.latestDialog;
import static com.dravetix.grammar.learnenglishquick.TestSupport.runFor;
import static com.dravetix.grammar.learnenglishquick.TestSupport.selectDrawerItem;
import static com.dravetix.grammar.learnenglishquick.TestSupport.setUpNext;
import static com.dravetix.grammar.learnenglishquick.TestSupport.shownFragment;
import static com.dravetix.grammar.learnenglishquick.TestSupport.startMain;
import static com.dravetix.grammar.learnenglishquick.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravetix.grammar.learnenglishquick.activities.GrammarTestActivity;
import com.dravetix.grammar.learnenglishquick.activities.GrammarTestResultActivity;
import com.dravetix.grammar.learnenglishquick.activities.GrammarTestTwoActivity;
import com.dravetix.grammar.learnenglishquick.activities.GrammarTestTwoResultActivity;
import com.dravetix.grammar.learnenglishquick.activities.MainActivity;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.grammar.learnenglishquick.data.Question;
import com.dravetix.learnenglishquick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Grammar test part 1 and part 2, each from its row, through Answer, result and Review. */
@RunWith(RobolectricTestRunner.class)
public class GrammarTestTest {

    /** Opens the grammar test list, picks the tab of the part and clicks the row. */
    private static void openRow(MainActivity main, int tab, int row) {
        selectDrawerItem(main, R.id.nav_grammar_test);
        ListFragment tests = (ListFragment) shownFragment(main);
        ((TabLayout) tests.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        // Two rows per tab means each list holds 20 to 29 questions, since the fragment divides
        // its size by 10.
        assertEquals(2, tests.getListAdapter().getCount());
        assertEquals("Grammar Test " + (row + 1), tests.getListAdapter().getItem(row));
        // Clicking row 1 yields a test titled "Grammar Test 2" that starts at question 10, as the
        // first test case checks.
        tests.getListView().performItemClick(null, row, row);
    }

    private static int correct(List<Question> questions, int index) {
        // Turns the stored answer text into a 0-based option index: "3" gives 2.
        return Integer.parseInt(questions.get(index).getAnswer()) - 1;
    }

    /** Picks the right option for the first `right` questions of test `test` and a wrong one after. */
    private static int[] picks(List<Question> questions, int test, int right) {
        int[] picks = new int[10];
        for (int i = 0; i < picks.length; i++)
            picks[i] = (correct(questions, test * 10 + i) + (i < right ? 0 : 1)) % 4;
        return picks;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Checks each review row against test `test` of the questions and the picks. */
    private static void assertReview(Activity review, List<Question> questions, int test, int[] picks) {
        ViewGroup rows = (ViewGroup) review.findViewById(R.id.layout_parent_result);
        assertEquals(10, rows.getChildCount());
        for (int i = 0; i < 10; i++) {
            View row = rows.getChildAt(i);
            Question question = questions.get(test * 10 + i);
            assertEquals((i + 1) + ". " + question.getQuestion(), ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString());
            assertEquals(question.getSolution(), ((TextView) row.findViewById(R.id.tvSolution)).getText().toString());
            RadioButton picked = (RadioButton) row.findViewById(TestSupport.CHOICES[picks[i]]);
            assertTrue(picked.isChecked());
            RadioButton right = (RadioButton) row.findViewById(TestSupport.CHOICES[correct(questions, test * 10 + i)]);
            assertEquals(Color.BLUE, right.getCurrentTextColor());
            // The picked and correct buttons may be the same; then the text color must be blue,
            // not red.
            assertEquals(picked == right ? Color.BLUE : Color.RED, picked.getCurrentTextColor());
        }
    }

    @Test
    public void partOneAnswerResultReviewAndBestKept() throws Exception {
        MainActivity main = startMain().get();
        List<Question> questions = DataHelper.practiceQuestions;
        openRow(main, 0, 1);
        GrammarTestActivity test = startNext(GrammarTestActivity.class);
        assertEquals("Grammar Test 2", test.getSupportActionBar().getTitle());
        assertEquals(questions.get(10).getQuestion(), ((TextView) test.findViewById(R.id.tvQuestion)).getText().toString());

        // Question 10 is answered by hand to check the solution panel that Answer reveals; Next
        // then moves on.
        choice(test, 0).performClick();
        test.findViewById(R.id.btAnswer).performClick();
        assertEquals(View.VISIBLE, test.findViewById(R.id.layoutSolution).getVisibility());
        assertEquals(questions.get(10).getSolution(), ((TextView) test.findViewById(R.id.tvSolution)).getText().toString());
        test.findViewById(R.id.btNext).performClick();
        int[] picks = picks(questions, 1, 6);
        // Overwritten with the option clicked above so the review sees the same first pick; the
        // other nine go in through answer.
        picks[0] = 0;
        answer(test, Arrays.copyOfRange(picks, 1, 10));

        // Six of the ten picks were built right, but the first was forced to option 0. It stays
        // right only when question 10's answer is option A; otherwise the score drops to 5.
        int score = correct(questions, 10) == 0 ? 6 : 5;
        Dialog result = latestDialog();
        assertEquals("You got " + score + " out of 10", text(result, R.id.tvDescription));
        // The best score lands under grammarTestKey(1), the key of the second test, in the
        // "PrefsGrammarTest" preferences.
        assertEquals(score, test.getSharedPreferences("PrefsGrammarTest", 0).getInt(DataHelper.grammarTestKey(1), 0));
        click(result, R.id.bt_review);
        assertReview(startNext(GrammarTestResultActivity.class), questions, 1, picks);

        openRow(main, 0, 1);
        GrammarTestActivity retake = startNext(GrammarTestActivity.class);
        // The retake screen shows the stored best as plain text before any answer.
        assertEquals(String.valueOf(score), ((TextView) retake.findViewById(R.id.txtBest)).getText().toString());
        // Only 2 are right, below the saved best, so the dialog must show the old best, hide the
        // new-record label and leave the stored value unchanged.
        answer(retake, picks(questions, 1, 2));
        Dialog lower = latestDialog();
        assertEquals("You got 2 out of 10", text(lower, R.id.tvDescription));
        assertEquals("- Best Score:  " + score, text(lower, R.id.tvBest));
        assertEquals(View.GONE, lower.findViewById(R.id.tvNew).getVisibility());
        assertEquals(score, retake.getSharedPreferences("PrefsGrammarTest", 0).getInt(DataHelper.grammarTestKey(1), 0));
        click(lower, R.id.bt_exit);
        assertTrue(retake.isFinishing());
    }

    @Test
    public void partTwoResultAndReviewOfPartTwoQuestions() throws Exception {
        MainActivity main = startMain().get();
        List<Question> questions = DataHelper.grammarQuestions;
        openRow(main, 1, 0);
        GrammarTestTwoActivity test = startNext(GrammarTestTwoActivity.class);
        assertEquals(questions.get(0).getQuestion(), ((TextView) test.findViewById(R.id.tvQuestion)).getText().toString());

        int[] picks = picks(questions, 0, 7);
        answer(test, picks);
        Dialog result = latestDialog();
        assertEquals("You got 7 out of 10", text(result, R.id.tvDescription));
        // Seven right on a fresh key counts as a new best, so tvNew is shown.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tvNew).getVisibility());
        assertEquals(7, test.getSharedPreferences("PrefsGrammarTest", 0).getInt(DataHelper.grammarTestTwoKey(0), 0));
        // The part 1 key for the same test stays 0, so the two parts keep separate scores.
        assertEquals(0, test.getSharedPreferences("PrefsGrammarTest", 0).getInt(DataHelper.grammarTestKey(0), 0));
        click(result, R.id.bt_review);
        assertReview(startNext(GrammarTestTwoResultActivity.class), questions, 0, picks);
    }

    /** Answers the first question of the test on screen, lets its time run out and opens Review. */
    private static <T extends Activity> T reviewAfterTimeOut(Activity test, int pick, Class<T> review) {
        answer(test, new int[]{pick});
        // Runs one second past Config.grammarTestDuration, the 10-minute limit, so the timer ends
        // the test with only one question answered.
        runFor(Config.grammarTestDuration + 1000);
        Dialog result = latestDialog();
        assertTrue(result.isShowing());
        click(result, R.id.bt_review);
        return startNext(review);
    }

    @Test
    public void timeOutReviewShowsTheAnswerGivenInEachPart() throws Exception {
        MainActivity main = startMain().get();
        openRow(main, 0, 0);
        Activity review = reviewAfterTimeOut(startNext(GrammarTestActivity.class), 2, GrammarTestResultActivity.class);
        ViewGroup rows = (ViewGroup) review.findViewById(R.id.layout_parent_result);
        // Pick 2 is 0-based, so the checked button of the first row is radio2.
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.radio2)).isChecked());

        openRow(main, 1, 0);
        review = reviewAfterTimeOut(startNext(GrammarTestTwoActivity.class), 3, GrammarTestTwoResultActivity.class);
        rows = (ViewGroup) review.findViewById(R.id.layout_parent_result);
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.radio3)).isChecked());
    }

    @Test
    public void destroyedMidTestShowsNoResultWhenTheTimeRunsOut() throws Exception {
        MainActivity main = startMain().get();
        openRow(main, 0, 0);
        // Both test screens are destroyed before their time is up; if either timer still fired, a
        // result dialog would appear after runFor.
        setUpNext(GrammarTestActivity.class).pause().stop().destroy();
        openRow(main, 1, 0);
        setUpNext(GrammarTestTwoActivity.class).pause().stop().destroy();
        runFor(Config.grammarTestDuration + 1000);
        // No dialog at all shows the timers stopped along with their activities.
        assertNull(latestDialog());
    }
}
