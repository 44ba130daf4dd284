/*
 * Runs one timed grammar test of Config.questionsPerTest questions, taken from a slice of the
 * shared DataHelper.grammarQuestions list chosen by the "id_practice" extra. In normal mode a
 * radio pick is graded at once with colors, icons and a sound, and the options then lock. The Next
 * button records the pick into submittedAnswers and adds to score. After the last question, or
 * when the countdown ends, a result dialog saves a higher score to preferences and offers review
 * or exit. In review mode, set by the "reviewed" extra and fed a "selectedarray" of earlier
 * answers, there is no timer, and each question shows the correct option beside the stored pick.
 */
package com.dravetix.grammar.learnenglishquick.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravetix.grammar.learnenglishquick.data.AdManager;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

/**
 * Activity showing test questions
 */
public class GrammarTestTwoActivity extends AppCompatActivity {

    /*CONTROLS*/
    private TextView questionView;
    /**
     * Shows correctCount, the live count of correct picks, and not the final score.
     */
    private TextView currentPointView;
    private RadioGroup radioGroup;
    /**
     * Displays the best score read in onCreate; it is not updated while the test runs.
     */
    private TextView bestScoreView;
    private TextView timerView;
    private RadioButton optionA;
    private RadioButton optionB;
    private RadioButton optionC;
    private RadioButton optionD;
    /**
     * Stays null until onCreateOptionsMenu runs, so code that uses it must tolerate null.
     */
    private Menu menu;
    private AdView adView;

    /**
     * Absolute position in DataHelper.grammarQuestions, starting at getQuestionOffset();
     * getCorrectOption, showQuestion and the solution toggle all read the question at this index.
     */
    private int questionIndex = 0; //current question
    /**
     * Earlier answers passed in for review, indexed by position inside the test (0 for the first
     * question) with values 0 for none and 1 to 4 for A to D.
     */
    int[] selectedAnswers; // save given answers
    private int score = 0; // current score of user
    /**
     * Score stored in preferences for this practice when the activity started; a new score is
     * written only when it is higher than this.
     */
    int savedScore; // score saved in preferences
    /**
     * Starts at 0 and is only changed in showResultDialog.
     */
    int bestScore; // best score
    private CountDownTimer timer;
    private MediaPlayer mediaPlayer;
    /**
     * True only when the launching intent carries "reviewed" as true; it disables the timer,
     * grading sounds and score counting.
     */
    Boolean reviewMode = false; // mode review
    /**
     * Slots are filled in the order Next is pressed, so slot 0 holds the first question's answer.
     */
    private int[] submittedAnswers; //answers given, shown at the end or when time runs out
    /**
     * Next free slot in submittedAnswers; it equals the number of Next presses made outside review
     * mode.
     */
    int answeredCount = 0;
    private int practiceId = 0;  //id current practice
    /**
     * Position of the shown question inside the test, from 1 to totalQuestions; it goes one past
     * the end after the last Next press, which is what triggers the result dialog.
     */
    private int currentQuestion = 1; //current index question
    private int totalQuestions = Config.questionsPerTest; //total question
    private int maxQuestions = 50; //capacity of answer arrays
    private int answerLimit = 20;
    /**
     * Raised by checkAnswer on each correct pick outside review mode; score, not this, is what
     * gets saved.
     */
    private int correctCount = 0;

    //Interstitial (full screen) ad manager
    private AdManager adHelper = null;

    /**
     * Writes the "current/total" progress text into the menu item; it returns silently before the
     * menu has been inflated, because onCreate calls this path before onCreateOptionsMenu.
     */
    private void updateSubtitle(String title) {

        if (menu == null) {
            return;
        }

        MenuItem sentenceTitle = menu.findItem(R.id.currSentence);
        sentenceTitle.setTitle(title);
    }

    /**
     * Review-mode painter for one question: the first switch marks the correct option blue with
     * the check icon and resets the other three, and the second switch checks the stored answer
     * and repaints it red with the wrong icon when it differs. For example, with correct 2 and
     * stored 4, B is blue and D is checked and red. A stored 0 unchecks everything and clears
     * every icon, including the check icon just set, while the text colors stay.
     */
    private void showAnswerFeedback(int answersIndex) {

        // Reads the answer of the question at the field questionIndex, so the caller must already
        // have advanced questionIndex to the question being painted.
        int correct = getCorrectOption();
        int userAnswer = selectedAnswers[answersIndex];

        switch (correct) {

            case 1:
                this.optionA.setTextColor(Color.BLUE);
                this.optionB.setTextColor(Color.BLACK);
                this.optionC.setTextColor(Color.BLACK);
                this.optionD.setTextColor(Color.BLACK);
                this.optionA.setButtonDrawable(R.drawable.ic_correct);
                this.optionB.setButtonDrawable(R.drawable.null_selector);
                this.optionC.setButtonDrawable(R.drawable.null_selector);
                this.optionD.setButtonDrawable(R.drawable.null_selector);
                break;

            case 2:
                this.optionB.setTextColor(Color.BLUE);
                this.optionA.setTextColor(Color.BLACK);
                this.optionC.setTextColor(Color.BLACK);
                this.optionD.setTextColor(Color.BLACK);
                this.optionB.setButtonDrawable(R.drawable.ic_correct);
                this.optionA.setButtonDrawable(R.drawable.null_selector);
                this.optionC.setButtonDrawable(R.drawable.null_selector);
                this.optionD.setButtonDrawable(R.drawable.null_selector);
                break;

            case 3:
                this.optionC.setTextColor(Color.BLUE);
                this.optionB.setTextColor(Color.BLACK);
                this.optionD.setTextColor(Color.BLACK);
                this.optionA.setTextColor(Color.BLACK);
                this.optionC.setButtonDrawable(R.drawable.ic_correct);
                this.optionB.setButtonDrawable(R.drawable.null_selector);
                this.optionD.setButtonDrawable(R.drawable.null_selector);
                this.optionA.setButtonDrawable(R.drawable.null_selector);
                break;

            case 4:
                this.optionD.setTextColor(Color.BLUE);
                this.optionB.setTextColor(Color.BLACK);
                this.optionC.setTextColor(Color.BLACK);
                this.optionA.setTextColor(Color.BLACK);
                this.optionD.setButtonDrawable(R.drawable.ic_correct);
                this.optionB.setButtonDrawable(R.drawable.null_selector);
                this.optionC.setButtonDrawable(R.drawable.null_selector);
                this.optionA.setButtonDrawable(R.drawable.null_selector);
                break;
        }

        switch (userAnswer) {
            case 0:
                this.optionA.setChecked(false);
                this.optionB.setChecked(false);
                this.optionC.setChecked(false);
                this.optionD.setChecked(false);
                clearOptionDrawables();

                break;

            case 1:
                this.optionA.setChecked(true);
                if (userAnswer != correct) {
                    this.optionA.setButtonDrawable(R.drawable.ic_wrong);
                    this.optionA.setTextColor(Color.RED);
                } else {
                    this.optionA.setButtonDrawable(R.drawable.ic_correct);
                    this.optionA.setTextColor(Color.BLUE);
                }
                break;

            case 2:
                this.optionB.setChecked(true);
                if (userAnswer != correct) {
                    this.optionB.setButtonDrawable(R.drawable.ic_wrong);
                    this.optionB.setTextColor(Color.RED);
                } else {
                    this.optionB.setButtonDrawable(R.drawable.ic_correct);
                    this.optionB.setTextColor(Color.BLUE);
                }
                break;

            case 3:
                this.optionC.setChecked(true);
                if (userAnswer != correct) {
                    this.optionC.setButtonDrawable(R.drawable.ic_wrong);
                    this.optionC.setTextColor(Color.RED);
                } else {
                    this.optionC.setButtonDrawable(R.drawable.ic_correct);
                    this.optionC.setTextColor(Color.BLUE);
                }
                break;

            case 4:
                this.optionD.setChecked(true);
                if (userAnswer != correct) {
                    this.optionD.setButtonDrawable(R.drawable.ic_wrong);
                    this.optionD.setTextColor(Color.RED);
                } else {
                    this.optionD.setButtonDrawable(R.drawable.ic_correct);
                    this.optionD.setTextColor(Color.BLUE);
                }
                break;
        }
    }

    /**
     * Used when the first question is shown in review mode: it highlights the correct option and
     * checks the stored answer without repainting it. Checking a button fires the group's listener
     * set earlier in onCreate, which in review mode calls checkAnswer and so marks a wrong stored
     * pick red.
     */
    private void restoreSelection(int answersIndex) {

        highlightCorrect(getCorrectOption());

        switch (selectedAnswers[answersIndex]) {

            case 0:
                this.optionA.setChecked(false);
                this.optionB.setChecked(false);
                this.optionC.setChecked(false);
                this.optionD.setChecked(false);
                clearOptionDrawables();

                break;

            case 1:

                this.optionA.setChecked(true);
                break;

            case 2:

                this.optionB.setChecked(true);
                break;

            case 3:
                this.optionC.setChecked(true);
                break;

            case 4:

                this.optionD.setChecked(true);
                break;

        }

    }

    //Checks if a particular option for a question is the correct one
    public void checkAnswer(int questionIndex, int optionIndex) {

        int soundId;

        // Skips all grading when the position is past the end of the list, but the counter display
        // below is still refreshed.
        if (questionIndex < DataHelper.grammarQuestions.size()) {

            // A question whose answer text is not "1" to "4" yields 0 here, so no option is
            // highlighted and every pick falls into the wrong branch.
            int id = getCorrectOption();

            highlightCorrect(id); //show right

            // Only the picked option is repainted red; the correct option was already made blue by
            // highlightCorrect above.
            if (optionIndex != (id - 1)) {

                // user select wrong answer
                switch (optionIndex) {

                    case 0:
                        this.optionA.setButtonDrawable(R.drawable.ic_wrong);
                        this.optionA.setTextColor(Color.RED);
                        break;

                    case 1:
                        this.optionB.setButtonDrawable(R.drawable.ic_wrong);
                        this.optionB.setTextColor(Color.RED);
                        break;

                    case 2:
                        this.optionC.setButtonDrawable(R.drawable.ic_wrong);
                        this.optionC.setTextColor(Color.RED);
                        break;

                    case 3:
                        this.optionD.setButtonDrawable(R.drawable.ic_wrong);
                        this.optionD.setTextColor(Color.RED);
                        break;

                }

                //play sound

                if (!reviewMode) {

                    soundId = R.raw.wrong;
                    playSound(this, soundId);
                }

            } else {

                if (!reviewMode) {

                    // increase number of correct answers
                    correctCount++;

                    // correct answer -> play sound
                    soundId = R.raw.correct;
                    playSound(this, soundId);
                }

            }

            // In review mode, the radio check shown is put back to the stored answer for this test
            // position, whatever the user tapped.
            if (reviewMode) {

                switch (selectedAnswers[questionIndex]) {

                    case 0:
                        this.optionA.setChecked(false);
                        this.optionB.setChecked(false);
                        this.optionC.setChecked(false);
                        this.optionD.setChecked(false);
                        clearOptionDrawables();

                        break;

                    case 1:

                        this.optionA.setChecked(true);
                        break;

                    case 2:

                        this.optionB.setChecked(true);
                        break;

                    case 3:
                        this.optionC.setChecked(true);
                        break;

                    case 4:

                        this.optionD.setChecked(true);
                        break;

                }
            }
        }

        // Runs even when the bounds check failed, so the shown count always matches correctCount.
        updateCorrectCount();
    }

    /**
     * Builds a countdown that ticks once per second and replaces the field, then starts it. When
     * it ends, the result dialog appears with whatever answers were recorded so far.
     */
    public void startTimer(long miliseconds) {

        timer = new CountDownTimer(miliseconds, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Formats the remaining time as mm:ss, with minutes taken modulo the hour. For
                // example, 125000 ms gives 2 minutes minus 0, then 125 seconds minus 120, so the
                // text is "02:05".
                timerView.setText(""
                        + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            //time out
            @Override
            public void onFinish() {

                timerView.setText("00:00");

                //cancel counter
                if (timer != null) {
                    timer.cancel();
                }

                // Unanswered slots after the last Next press are still 0, so they count as no
                // answer in the result.
                showResultDialog(submittedAnswers); //Display dialog with user details

            }

        };
        timer.cancel();
        timer.start();
    }

    /**
     * Called only by checkAnswer outside review mode, once per graded pick.
     */
    protected void playSound(Context context, int id) {

        // create returns null when the resource cannot be prepared. Each call releases the
        // previous player before it replaces the field.
        releaseMediaPlayer();
        mediaPlayer = MediaPlayer.create(context, id);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

    }

    /**
     * Outside review mode, a pick disables all four options so the answer cannot be changed; Next
     * turns them back on.
     */
    public void setOptionsEnabled(boolean b) {

        this.optionA.setEnabled(b);
        this.optionB.setEnabled(b);
        this.optionC.setEnabled(b);
        this.optionD.setEnabled(b);

    }

    /**
     * Shows the end-of-test dialog. A score higher than the stored one is saved first, so the
     * preference read below already returns the new value. Its buttons either open the result
     * screen with the submitted answers or just close the activity; in both cases the interstitial
     * is shown if one was created.
     */
    public void showResultDialog(final int[] submittedAnswers) {

        // Uses score, which Next counts, so a pick made on the final question is included only if
        // Next was pressed before the dialog opened.
        String desc = "You got " + score + " out of " + totalQuestions;

        if (score > savedScore) {
            saveScore();
        }

        // update best score
        SharedPreferences prefs = getSharedPreferences("PrefsGrammarTest", Context.MODE_PRIVATE);
        // Because saveScore ran above when score beat savedScore, this read returns the new score
        // in that case.
        if (prefs != null) {
            if (score > bestScore) {
                bestScore = prefs.getInt(DataHelper.grammarTestTwoKey(practiceId), 0);
            }
        }

        //show dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.review_answer_dialog);
        // Not cancelable, so back or a tap outside cannot close it; the user must choose review or
        // exit.
        dialog.setCancelable(false);

        // set value description dialog
        TextView tvPoint = (TextView) dialog.findViewById(R.id.tvDiem);
        TextView tvBest = (TextView) dialog.findViewById(R.id.tvBest);
        TextView tvNew = (TextView) dialog.findViewById(R.id.tvNew);

        TextView tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
        tvDescription.setText(desc);
        // The best score shown is the largest of the stored score, the best score read above and
        // this run's score. For example, stored 7, best 0 and score 9 show 9.
        int maxScore = Math.max(savedScore, bestScore);
        maxScore = Math.max(score, maxScore);

        // The "new" marker appears only when this run beat the stored score.
        if (score > savedScore) {
            tvNew.setVisibility(View.VISIBLE);
        }

        tvPoint.setText("- New Score:  " + score);

        tvBest.setText("- Best Score:  " + maxScore);

        TextView tvReview = (TextView) dialog.findViewById(R.id.bt_review);
        TextView tvBack = (TextView) dialog.findViewById(R.id.bt_exit);

        //review
        tvReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // Puts questionIndex back at the slice start, just before the activity finishes.
                questionIndex = getQuestionOffset(); //reset OK

                // The result activity receives the answers in the order Next was pressed, together
                // with the practice id, so it can show the same slice.
                Intent screenResultActivity = new Intent(GrammarTestTwoActivity.this, GrammarTestTwoResultActivity.class);
                screenResultActivity.putExtra("reviewed", true);
                screenResultActivity.putExtra("selectedarray", submittedAnswers);
                screenResultActivity.putExtra("id_practice", practiceId);
                startActivity(screenResultActivity);
                // The interstitial is requested after finish() has been queued; it is not shown
                // for odd practice ids, because adHelper stays null then.
                finish();

                //showInterstitial
                if(adHelper !=null){
                    adHelper.showInterstitial();
                }
            }
        });

        //turn back
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the live counter so it starts at 0 if a test is shown again.
                correctCount = 0; //reset count
                finish();

                //showInterstitial
                if(adHelper !=null){
                    adHelper.showInterstitial();
                }
            }
        });

        //open dialog
        dialog.show();
    }

    /**
     * Fills the question and four option texts from the absolute list position; index must be
     * inside DataHelper.grammarQuestions.
     */
    public void showQuestion(int index) {

        this.questionView.setText(DataHelper.grammarQuestions.get(index).getQuestion());
        this.optionA.setText(DataHelper.grammarQuestions.get(index).getOptionA());
        this.optionB.setText(DataHelper.grammarQuestions.get(index).getOptionB());
        this.optionC.setText(DataHelper.grammarQuestions.get(index).getOptionC());
        this.optionD.setText(DataHelper.grammarQuestions.get(index).getOptionD());

    }

    /**
     * index is an option number from 1 to 4, compared with the answer of the question at the field
     * questionIndex, not with a question index. Next calls this before it advances questionIndex,
     * so the question graded is the one just answered.
     */
    public boolean isAnswerCorrect(int index) {

        boolean isCorrect = false;
        int correctAnswer = getCorrectOption();
        if (correctAnswer == index) {
            isCorrect = true;
        } else {
            isCorrect = false;
        }

        return isCorrect;
    }

    /**
     * Only adds the blue text and check icon to one option and leaves the others as they are;
     * callers reset colors and icons first when they need a clean state. Any value outside 1 to 4
     * changes nothing.
     */
    public void highlightCorrect(int index) {

        switch (index) {

            case 1:
                this.optionA.setTextColor(Color.BLUE);
                this.optionA.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 2:
                this.optionB.setTextColor(Color.BLUE);
                this.optionB.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 3:
                this.optionC.setTextColor(Color.BLUE);
                this.optionC.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 4:
                this.optionD.setTextColor(Color.BLUE);
                this.optionD.setButtonDrawable(R.drawable.ic_correct);
                break;
        }
    }

    /**
     * Start of this practice's slice in the shared list. For example, if questionsPerTest were 20,
     * practice 2 would start at question 40.
     */
    public int getQuestionOffset() {
        return totalQuestions * practiceId;
    }

    /**
     * Maps the answer text "1" to "4" to the same number, and anything else to 0.
     */
    public int getCorrectOption() {

        return DataHelper.grammarQuestions.get(questionIndex).getAnswer().equals("1") ? 1 : DataHelper.grammarQuestions
                .get(questionIndex).getAnswer().equals("2") ? 2 : DataHelper.grammarQuestions.get(questionIndex).getAnswer().equals("3") ? 3
                : DataHelper.grammarQuestions.get(questionIndex).getAnswer().equals("4") ? 4 : 0;

    }

    /**
     * load ad
     */
    public void loadAd() {

        //AD
        this.adView = (AdView) findViewById(R.id.adView_mainActivity);
        // Once an ad has loaded, the hidden frame around it is shown with a slide-in from the
        // bottom.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                FrameLayout layoutAd = (FrameLayout) findViewById(R.id.frame_adview);
                layoutAd.setVisibility(View.VISIBLE);
                layoutAd.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });

        //Add request config and load ad.
        if (adView != null) {
            // The request names the test device read from resources.
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.id_device_test))
                    .build();

            adView.loadAd(request);
        }
    }

    /**
     * The null check covers a layout without the counter view.
     */
    public void updateCorrectCount() {
        if (currentPointView != null) {
            currentPointView.setText("" + correctCount);
        }
    }

    /**
     * Returns all four options to black text and no icon, as at the start of a fresh question.
     */
    public void resetOptionColors() {
        optionA.setTextColor(Color.BLACK);
        optionB.setTextColor(Color.BLACK);
        optionC.setTextColor(Color.BLACK);
        optionD.setTextColor(Color.BLACK);
        clearOptionDrawables();
    }

    public void clearOptionDrawables() {
        optionA.setButtonDrawable(R.drawable.null_selector);
        optionB.setButtonDrawable(R.drawable.null_selector);
        optionC.setButtonDrawable(R.drawable.null_selector);
        optionD.setButtonDrawable(R.drawable.null_selector);
    }

    /**
     * The listener is detached before clearing, because clearCheck would otherwise fire it with no
     * option checked. Callers must install a listener again afterwards, as the Next handler does.
     */
    public void clearRadioSelection() {
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.clearCheck();
    }

    /**
     * Back and the toolbar home button both lead to the exit confirmation instead of leaving at
     * once.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Reads the practice id and review flag from the intent and works out the slice start. It
     * shows the stored best score, prepares the answer arrays, starts the timer outside review
     * mode and loads the ads. It then installs the radio, Next and solution listeners and shows
     * the first question. The radio listener is set before the first question is restored, so a
     * restored check in review mode is graded at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toeic_test_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);
        this.questionView = (TextView) findViewById(R.id.tvQuestion);
        this.currentPointView = (TextView) findViewById(R.id.currentPoint);
        this.radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        this.bestScoreView = (TextView) findViewById(R.id.txtBest);
        this.timerView = (TextView) findViewById(R.id.tvTimer);
        optionA = (RadioButton) findViewById(R.id.radio0);
        optionB = (RadioButton) findViewById(R.id.radio1);
        optionC = (RadioButton) findViewById(R.id.radio2);
        optionD = (RadioButton) findViewById(R.id.radio3);

        final Button nextButton = (Button) findViewById(R.id.btNext);
        final Button answerButton = (Button) findViewById(R.id.btAnswer);
        final LinearLayout solutionLayout = (LinearLayout) findViewById(R.id.layoutSolution);
        final TextView solutionView = (TextView) findViewById(R.id.tvSolution);

        //get id
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing or absent extras leave practiceId at 0, the first slice.
            practiceId = extras.getInt("id_practice", 0);
        }

        //get reviewed status
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // A missing "reviewed" key gives false.
            reviewMode = bundle.getBoolean("reviewed");
        }

        // questionIndex depends on totalQuestions, so the total has to be set before the offset is
        // computed.
        totalQuestions = Config.questionsPerTest;
        questionIndex = getQuestionOffset();
        getSupportActionBar().setTitle(getResources().getString(R.string.grammar_test) + " " + (practiceId + 1));
        // Both counters restart, so each launch begins at the first question of the slice with no
        // recorded answers.
        this.answeredCount = 0;
        this.currentQuestion = 1;

        //get best score
        savedScore = score;
        // The key comes from DataHelper.grammarTestTwoKey(practiceId), so each practice keeps its
        // own stored score; 0 means none yet.
        SharedPreferences prefs = getSharedPreferences("PrefsGrammarTest", Context.MODE_PRIVATE);
        if (prefs != null) {
            savedScore = prefs.getInt(DataHelper.grammarTestTwoKey(practiceId), 0);
        }

        // score and bestScore are still 0 here, so this shows the stored score when one exists and
        // 0 otherwise. For example, a stored 7 shows "7", and no stored score shows "0".
        if (savedScore > 0 && score <= savedScore) {

            if (savedScore > bestScore) {
                bestScoreView.setText(savedScore + "");
            } else {
                bestScoreView.setText(bestScore + "");
            }


        } else if (score > bestScore) {
            bestScoreView.setText(score + "");
        } else {
            bestScoreView.setText(bestScore + "");
        }

        // Answer arrays use 0 for "no answer" and 1 to 4 for A to D. They hold maxQuestions (50)
        // slots, so totalQuestions must stay at or below 50 or the Next handler writes past the
        // end of submittedAnswers.
        this.selectedAnswers = new int[maxQuestions]; // inital array answer
        // restore answers passed for review
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getIntArray returns null when the key is absent, which the check below replaces with
            // an empty array.
            this.selectedAnswers = bundle.getIntArray("selectedarray");
        }

        // Needed outside review mode too, because the radio listener reads selectedAnswers on
        // every pick.
        if (selectedAnswers == null) {
            selectedAnswers = new int[maxQuestions];
        }

        // The Next button fills this array, and the timeout path shows it too.
        submittedAnswers = new int[maxQuestions];
        // Every slot starts as 0, meaning no answer, which is what the result shows for questions
        // never reached.
        for (int i = 0; i < submittedAnswers.length; i++) {
            submittedAnswers[i] = 0;
        }

        //start counting
        if (reviewMode) {
            timerView.setText("00:00"); // not display
        } else {
            // The test duration is taken from Config.grammarTestDuration.
            startTimer(Config.grammarTestDuration);
        }

        // In review mode both buttons stay visible from the start, since no pick is needed to move
        // on.
        if (reviewMode) {

            nextButton.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.VISIBLE);
        }

        //loadAds
        loadAd();

        //AD
        if (practiceId % 2 == 0 && adHelper == null) {
            // The interstitial manager exists only for even practice ids (0, 2, 4 and so on);
            // every later use checks it for null.
            adHelper = new AdManager(this);
        }

        //Radio Listener
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // indexOfChild gives the button's position in the group, which the code treats as
                // 0 for A through 3 for D. This holds only while the four buttons are the group's
                // first children in that order.
                View radioButton = radioGroup.findViewById(checkedId);
                int index = radioGroup.indexOfChild(radioButton);
                // The stored review answer for the current test position; 0 means the question was
                // not answered.
                int previousAnswer = selectedAnswers[currentQuestion - 1];

                if (nextButton != null) {
                    nextButton.setVisibility(View.VISIBLE);
                }

                if (answerButton != null) {
                    answerButton.setVisibility(View.VISIBLE);
                }

                // A negative index means no option is checked, for example after a clear, and such
                // events only change button visibility.
                if (index >= 0) { //an option is checked

                    // In review mode, a tap is graded only on questions that had a stored answer,
                    // so unanswered ones show no marks.
                    if (!reviewMode || previousAnswer > 0) {
                        checkAnswer(currentQuestion - 1, index);
                    }

                    if (!reviewMode) {

                        //disable
                        setOptionsEnabled(false);
                    }
                }
            }
        });

        //Show first question on screen
        if (DataHelper.grammarQuestions.size() > 0 && currentQuestion <= totalQuestions) {
            // The first question is at the slice start, not at list position 0.
            showQuestion(questionIndex);

            clearOptionDrawables();
            // Called directly so the subtitle shows "1/total"; at this point the menu is usually
            // still null, so updateSubtitle does nothing.
            onPrepareOptionsMenu(menu);

            if (reviewMode) {
                restoreSelection(currentQuestion - 1);
            }
        }

        //Next button listener
        nextButton.setOnClickListener(new View.OnClickListener() {
            // Records the current pick, adds to score when it is right, then moves both position
            // counters forward and shows the next question. After the last question it opens the
            // result dialog, or in review mode finishes.
            public void onClick(View v) {

                // Outside review mode the buttons hide until the next pick, so Next cannot skip a
                // question without an answer being selected first.
                if (nextButton != null && !reviewMode) {
                    nextButton.setVisibility(View.GONE);
                    answerButton.setVisibility(View.GONE);
                }

                if (solutionLayout != null) {
                    solutionLayout.setVisibility(View.GONE);
                }

                // Turns the options back on after the lock set by the pick.
                setOptionsEnabled(true);

                //Get selected answer index
                int checkedId = radioGroup.getCheckedRadioButtonId();

                //If not in review mode
                if (!reviewMode) {

                    //Option A selected
                    if (checkedId == optionA.getId()) {
                        // answeredCount indexes submittedAnswers by order of Next presses, one
                        // slot per question, including unanswered ones (0).
                        submittedAnswers[answeredCount] = 1;
                        answeredCount++;

                        // The range check keeps score from growing past totalQuestions.
                        if (currentQuestion <= totalQuestions && isAnswerCorrect(1)) {
                            score++;
                        }

                    } else if (checkedId == optionB.getId()) {
                        submittedAnswers[answeredCount] = 2;
                        answeredCount++;

                        if (currentQuestion <= totalQuestions && isAnswerCorrect(2)) {
                            score++;
                        }

                    } else if (checkedId == optionC.getId()) {
                        submittedAnswers[answeredCount] = 3;
                        answeredCount++;

                        if (currentQuestion <= totalQuestions && isAnswerCorrect(3)) {
                            score++;
                        }

                    } else if (checkedId == optionD.getId()) {
                        submittedAnswers[answeredCount] = 4;
                        answeredCount++;

                        if (currentQuestion <= totalQuestions && isAnswerCorrect(4)) {
                            score++;
                        }

                    } else {

                        // A press with nothing checked still uses a slot, so later answers stay at
                        // the right positions.
                        submittedAnswers[answeredCount] = 0;
                        answeredCount++;
                    }

                }

                // increase question index
                currentQuestion++;
                // Both counters move together, so currentQuestion - 1 stays equal to questionIndex
                // minus the slice start. For example, in practice 2 with 20 per test, question 3
                // is at list position 42.
                questionIndex++;

                // Runs after questionIndex is advanced, so it paints the new question from its
                // stored answer.
                if (reviewMode && currentQuestion <= totalQuestions) {
                    showAnswerFeedback(currentQuestion - 1);
                }

                if (!reviewMode) {

                    //Color options in black by default
                    resetOptionColors();

                    // The new listener below grades every pick with no check on a stored answer,
                    // since it is only installed outside review mode.
                    clearRadioSelection();
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            View radioButton = radioGroup.findViewById(checkedId);
                            int index = radioGroup.indexOfChild(radioButton);

                            if (nextButton != null) {
                                nextButton.setVisibility(View.VISIBLE);
                            }

                            if (answerButton != null) {
                                answerButton.setVisibility(View.VISIBLE);
                            }

                            if (index >= 0) { //an option is checked

                                checkAnswer(currentQuestion - 1, index);
                                setOptionsEnabled(false);
                            }
                        }
                    });
                }

                //Show next question
                if (DataHelper.grammarQuestions.size() > 0 && currentQuestion <= totalQuestions) {
                    // The menu subtitle is refreshed before the new texts are shown, and only
                    // while a question remains.
                    onPrepareOptionsMenu(menu);
                    showQuestion(questionIndex);
                }

                // When the last question is shown, the button text changes so the next press ends
                // the test.
                if (currentQuestion == totalQuestions && !reviewMode) {
                    nextButton.setText(getResources().getString(R.string.review));
                }

                if (currentQuestion == totalQuestions && reviewMode) {
                    nextButton.setText(getResources().getString(R.string.finish));
                }

                //Show result dialog
                if (currentQuestion >= totalQuestions + 1 && !reviewMode) {

                    // cancel counter
                    if (timer != null) {
                        // The countdown is stopped so onFinish cannot open a second result dialog.
                        timer.cancel();
                    }

                    showResultDialog(submittedAnswers); //Display dialog with user details

                }

                //Turn back if reviewed
                if (reviewMode && currentQuestion >= totalQuestions + 1) {

                    // Review mode normally never changes score, so this only saves when score is
                    // already above the stored value.
                    if (score > savedScore) {
                        saveScore();
                    }

                    correctCount = 0; //reset
                    // Puts questionIndex back at the slice start, just before the activity
                    // finishes.
                    questionIndex = getQuestionOffset();
                    finish();
                }
            }
        });

        //Answer button listener
        answerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //toggle solution
                if (solutionLayout != null) {
                    // Toggles the solution panel. The text is loaded each time the panel opens, so
                    // it always matches the current questionIndex; Next hides the panel again.
                    if (solutionLayout.getVisibility() == View.GONE) {
                        solutionLayout.setVisibility(View.VISIBLE);
                        solutionView.setText(DataHelper.grammarQuestions.get(questionIndex).getSolution());
                    } else {
                        solutionLayout.setVisibility(View.GONE);
                    }
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Storing the menu here is what lets updateSubtitle work on later Next presses.
        getMenuInflater().inflate(R.menu.menu_practice, menu);
        this.menu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {

        // The banner ad and countdown are stopped before the activity is torn down, so no tick or
        // ad callback reaches released views.
        if (adView != null) {
            adView.destroy();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        // Runs after super.onDestroy and releases the last sound's player.
        releaseMediaPlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            // The toolbar up arrow shares the exit confirmation with the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // The banner ad is paused before super.onPause and resumed before super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Produces text such as "3/20" from the 1-based position and the total.
        updateSubtitle(currentQuestion + "/" + totalQuestions);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {

        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Any exception from stopping or releasing is caught and printed, so a player in a bad state
     * cannot crash the sound or teardown paths.
     */
    public void releaseMediaPlayer() {

        try {
            // A player that is still playing is stopped first; every player is released and cleared.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //show dialog out
    public void showExitDialog() {

        // Asks before leaving, since leaving discards the run without saving.
        String desc = getResources().getString(R.string.exit_test_confirmation);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.exit_dialog);

        TextView tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
        tvDescription.setText(desc);

        TextView tvYes = (TextView) dialog.findViewById(R.id.bt_yes);
        TextView tvNo = (TextView) dialog.findViewById(R.id.bt_no);

        //choose yes
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //cancel counter
                if (timer != null) {
                    timer.cancel();
                }
                // Yes stops the countdown before finishing, so no result dialog can appear
                // afterward.
                correctCount = 0; //reset count
                finish();
                // Plays a slide-out-right transition in place of the default one.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);//slide out

            }
        });

        //No
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No just closes the dialog and the test continues, with the timer still running.
                if (dialog != null) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });

        //open dialog
        dialog.show();
    }

    /**
     * Overwrites the stored score for this practice with the current score, with no comparison of
     * its own; both callers check score > savedScore first. apply() writes in the background, so
     * the value may not be on disk yet when this returns.
     */
    public void saveScore() {
        SharedPreferences prefs = getSharedPreferences("PrefsGrammarTest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DataHelper.grammarTestTwoKey(practiceId), score);
        editor.apply();
    }

}
