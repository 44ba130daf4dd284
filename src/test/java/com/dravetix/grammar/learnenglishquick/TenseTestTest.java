/*
 * Runs the tense test opened from rows of the main screen's list and checks its scoring, the saved
 * best score and progress, the review screen and the timer. The two controller fields keep both
 * activities reachable for the whole test: listedProgress drives main through pause and resume,
 * and the last test destroys the test screen through its controller. Picks are 0-based indexes
 * into TestSupport.CHOICES and are compared with the 1-based answer strings in
 * DataHelper.tenseQuestions, which hold the questions of the test just opened. Time is moved
 * forward with runFor on the main looper instead of being waited out.
 */
package com.dravetix.grammar.learnenglishquick;

import static com.dravetix.grammar.learnenglishquick.TestSupport.answer;
import static com.dravetix.grammar.learnenglishquick.TestSupport.choice;
import static com.dravetix.grammar.learnenglishquick.TestSupport.click;
import static com.dravetix.grammar.learnenglishquick.TestSupport.latestDialog;
import static com.dravetix.grammar.learnenglishquick.TestSupport.runFor;
import static com.dravetix.grammar.learnenglishquick.TestSupport.setUpNext;
import static com.dravetix.grammar.learnenglishquick.TestSupport.shownFragment;
import static com.dravetix.grammar.learnenglishquick.TestSupport.startMain;
import static com.dravetix.grammar.learnenglishquick.TestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravetix.grammar.learnenglishquick.activities.MainActivity;
import com.dravetix.grammar.learnenglishquick.activities.TensesTestActivity;
import com.dravetix.grammar.learnenglishquick.activities.TensesTestResultActivity;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

/** The tense test, its review, and the exit and time-out rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TenseTestTest {
    /**
     * Set by openTest; listedProgress needs it to cycle main's lifecycle.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by openTest; kept so a test can pause, stop and destroy the test screen.
     */
    private ActivityController<TensesTestActivity> testScreen;

    /** Opens test number row + 1 from its row in the tense test list. */
    private TensesTestActivity openTest(int row) throws Exception {
        main = startMain();
        ListFragment list = (ListFragment) shownFragment(main.get());
        // Row and id are both passed as row; the list's click handler starts TensesTestActivity,
        // and setUpNext builds it from that intent.
        list.getListView().performItemClick(null, row, row);
        testScreen = setUpNext(TensesTestActivity.class);
        return testScreen.get();
    }

    private static int correct(int question) {
        // Stored answers are 1-based strings, so "3" means the third choice, index 2 in CHOICES.
        return Integer.parseInt(DataHelper.tenseQuestions.get(question).getAnswer()) - 1;
    }

    /** Question 0 right, question 1 wrong, question 2 unanswered, the rest right: 8 of 10. */
    private static int[] mixedPicks() {
        int[] picks = new int[DataHelper.tenseQuestions.size()];
        for (int i = 0; i < picks.length; i++)
            picks[i] = correct(i);
        // Adding one modulo the choice count gives a wrong but still valid choice: with 2 choices
        // and correct index 1, (1 + 1) % 2 picks 0.
        picks[1] = (correct(1) + 1) % DataHelper.tenseQuestions.get(1).getChoiceCount();
        // -1 makes answer press Next without picking, leaving question 2 unanswered.
        picks[2] = -1;
        return picks;
    }

    private String listedProgress(int row) {
        // Cycling main through pause and resume before reading lets the row reflect progress saved
        // by the test since main was shown.
        main.pause().resume();
        ListFragment list = (ListFragment) shownFragment(main.get());
        return (String) ((Map<?, ?>) list.getListAdapter().getItem(row)).get("progress");
    }

    @Test
    public void takenToTheEndScoresAndSavesBestProgressAndCompletion() throws Exception {
        TensesTestActivity test = openTest(0);
        assertEquals("Tenses Test 1", test.getSupportActionBar().getTitle());
        assertEquals(10, DataHelper.tenseQuestions.size());
        // test1 opens with a 2-choice question, then a 5-choice one
        assertEquals(View.GONE, choice(test, 2).getVisibility());
        assertEquals(View.GONE, choice(test, 4).getVisibility());
        int[] picks = mixedPicks();

        answer(test, new int[]{picks[0]});
        // After Next, question 1 is shown, and it has all five choices.
        assertEquals(View.VISIBLE, choice(test, 4).getVisibility());
        // A wrong pick turns red, the correct choice turns blue and is disabled, and Next is
        // pressed separately afterwards.
        choice(test, picks[1]).performClick();
        assertEquals(Color.RED, choice(test, picks[1]).getCurrentTextColor());
        assertEquals(Color.BLUE, choice(test, correct(1)).getCurrentTextColor());
        assertFalse(choice(test, correct(1)).isEnabled());
        test.findViewById(R.id.btNext).performClick();
        // Questions 2 to 9 follow the mixed picks; the last Next ends the test and opens the
        // result dialog.
        answer(test, Arrays.copyOfRange(picks, 2, picks.length));

        Dialog result = latestDialog();
        // 8 of 10: questions 0 and 3 to 9 are right, question 1 is wrong and question 2 is
        // skipped.
        assertEquals("You got 8 out of 10", ((TextView) result.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("- Best Score:  8", ((TextView) result.findViewById(R.id.tvBest)).getText().toString());
        // In a fresh run no best score is saved yet, so 8 is a new best and is stored under
        // tensesTestKey(0) in PrefsTenseTest.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tvNew).getVisibility());
        assertEquals(8, test.getSharedPreferences("PrefsTenseTest", 0).getInt(DataHelper.tensesTestKey(0), 0));

        // bt_exit finishes the test and marks test 0 completed; row 0 then shows 100% while row 1
        // stays at 0%.
        click(result, R.id.bt_exit);
        assertTrue(test.isFinishing());
        assertTrue(DataHelper.isCompleted(test, 0));
        assertEquals("Progress: 100% - Completed", listedProgress(0));
        assertEquals("Progress: 0%", listedProgress(1));
    }

    @Test
    public void reviewListsEveryQuestionMarked() throws Exception {
        TensesTestActivity test = openTest(0);
        int[] picks = mixedPicks();
        answer(test, picks);
        click(latestDialog(), R.id.bt_review);

        TensesTestResultActivity review = startNext(TensesTestResultActivity.class);
        ViewGroup rows = (ViewGroup) review.findViewById(R.id.layout_parent_result);
        // One row per question, ten in all.
        assertEquals(10, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String question = ((TextView) row.findViewById(R.id.tvQuestion)).getText().toString();
            assertEquals((i + 1) + ". " + DataHelper.tenseQuestions.get(i).getQuestion(), question);
            for (int c = 0; c < 5; c++) {
                RadioButton option = (RadioButton) row.findViewById(TestSupport.CHOICES[c]);
                int count = DataHelper.tenseQuestions.get(i).getChoiceCount();
                assertEquals(c < count ? View.VISIBLE : View.GONE, option.getVisibility());
                assertEquals(picks[i] == c, option.isChecked());
                // The correct choice is blue whatever was picked, a wrong pick is red and
                // everything else is black, so the skipped question 2 shows only its blue answer.
                int color = c == correct(i) ? Color.BLUE : picks[i] == c ? Color.RED : Color.BLACK;
                assertEquals("question " + i + " choice " + c, color, option.getCurrentTextColor());
            }
        }
        // Leaving through review also marks the test completed.
        assertTrue(DataHelper.isCompleted(review, 0));
    }

    @Test
    public void exitDialogSavesProgressOfQuestionOnScreen() throws Exception {
        TensesTestActivity test = openTest(1);
        // Three Next presses with no picks leave the fourth question on screen; exiting then saves
        // 40%, that is 4 of 10 with the question on screen counted.
        answer(test, new int[]{-1, -1, -1});
        test.onBackPressed();
        Dialog exit = latestDialog();
        // bt_no dismisses the dialog and the test goes on.
        click(exit, R.id.bt_no);
        assertFalse(test.isFinishing());

        test.onBackPressed();
        click(latestDialog(), R.id.bt_yes);
        assertTrue(test.isFinishing());
        assertEquals(40, DataHelper.getTensePercent(test, 1));
        assertFalse(DataHelper.isCompleted(test, 1));
        assertEquals("Progress: 40%", listedProgress(1));
    }

    @Test
    public void timeOutOpensResultDialogWhoseReviewShowsTheAnswersGiven() throws Exception {
        TensesTestActivity test = openTest(2);
        answer(test, new int[]{correct(0)});
        // One second past Config.testDuration lets the timer reach zero and open the result
        // dialog; the single correct answer scores 1 of 10.
        runFor(Config.testDuration + 1000);
        Dialog result = latestDialog();
        assertTrue(result.isShowing());
        assertEquals("You got 1 out of 10", ((TextView) result.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("00:00", ((TextView) test.findViewById(R.id.tvTimer)).getText().toString());

        click(result, R.id.bt_review);
        ViewGroup rows = (ViewGroup) startNext(TensesTestResultActivity.class).findViewById(R.id.layout_parent_result);
        // The review keeps the answer given before the time-out, checked on row 0.
        assertTrue(((RadioButton) rows.getChildAt(0).findViewById(TestSupport.CHOICES[correct(0)])).isChecked());
    }

    @Test
    public void destroyedMidTestShowsNoResultWhenTheTimeRunsOut() throws Exception {
        openTest(2);
        // The test screen is destroyed before its time runs out, and the looper is then run past
        // the full duration.
        testScreen.pause().stop().destroy();
        runFor(Config.testDuration + 1000);
        // latestDialog is null only if no dialog was created during this test, so the timer opened
        // nothing after the destroy.
        assertNull(latestDialog());
    }
}
