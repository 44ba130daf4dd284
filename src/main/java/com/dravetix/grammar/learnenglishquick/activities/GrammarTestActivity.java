/*
 * Runs a timed four-option grammar test over one block of the shared question list
 * DataHelper.practiceQuestions, and replays a finished attempt in review mode. onCreate reads the
 * test id and review flag, starts the countdown, and wires the radio group, the Next button and
 * the solution button. Each option pick is graded and painted at once. Each Next click records the
 * pick, counts correct answers and moves two counters together: a 1-based position within the test
 * and an absolute index into the shared list. After the last question, or when time runs out, a
 * result dialog saves a new best score to preferences and can open the review screen with the
 * recorded answers.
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
 * Two counters track progress: currentQuestion is the 1-based position inside the test, and
 * questionIndex is the matching index into the shared question list. Both advance together on each
 * Next click, so questionIndex stays equal to getQuestionOffset() + currentQuestion - 1.
 */
public class GrammarTestActivity extends AppCompatActivity {
    /**
     * Set from the "reviewed" extra. When true, no timer runs, no sound plays, Next clicks record
     * nothing, and the answers passed in are shown again.
     */
    Boolean reviewMode = false;
    /**
     * Answer codes from an earlier attempt: 0 means no answer and 1 to 4 mean options A to D. They
     * are indexed from 0 within the test. Without a "selectedarray" extra this array is all zeros.
     */
    int[] selectedAnswers;
    /**
     * Best score stored in preferences for this test, read once in onCreate. The result dialog and
     * the end of review compare correctCount with it to decide whether to save and whether to show
     * the "new" label.
     */
    int savedBestScore;
    /**
     * Next free slot in userAnswers. It only advances on Next clicks outside review, so before
     * each click it equals currentQuestion - 1.
     */
    int answerCount = 0;
    /**
     * Absolute index into DataHelper.practiceQuestions. getCorrectAnswerIndex and the solution
     * button read it, so it must point at the question on screen.
     */
    private int questionIndex = 0;
    private int practiceId = 0;
    /**
     * Runs from 1 to totalQuestions and reaches totalQuestions + 1 when the test ends. The Next
     * handler uses that value to detect the end.
     */
    private int currentQuestion = 1;
    /**
     * Raised only on Next clicks outside review. This is the score that is reported and saved, and
     * it is separate from pointCount.
     */
    private int correctCount = 0;
    private int totalQuestions = Config.questionsPerTest;
    private Menu menu;
    private TextView questionView;
    private RadioButton answerButton0, answerButton1, answerButton2, answerButton3;
    private RadioGroup radioGroup;
    private TextView scoreView, timerView;
    private AdManager interstitialHelper = null;
    private MediaPlayer mediaPlayer;
    private CountDownTimer timer;
    private int[] userAnswers;
    private AdView adView;
    /**
     * Capacity of userAnswers and the default selectedAnswers. A test longer than this would index
     * past the end of userAnswers.
     */
    private int maxQuestions = 50;
    private int hintCount = 20;
    /**
     * Live score shown in scoreView. It is raised on each correct pick outside review and reset to
     * 0 whenever the activity is left through a dialog.
     */
    private int pointCount = 0;
    private TextView bestScoreView;
    /**
     * Starts at 0. showResultDialog reloads it from preferences once the current score beats it.
     */
    int bestScore;

    /**
     * Calls made before onCreateOptionsMenu stores the menu are ignored, so the subtitle first
     * appears on the next onPrepareOptionsMenu.
     */
    private void setMenuSubtitle(String subtitle) {
        if (menu == null) return;
        menu.findItem(R.id.currSentence).setTitle(subtitle);

    }

    /**
     * The parameter is a 0-based position used only for selectedAnswers, while the correct option
     * comes from questionIndex. The caller must therefore have moved questionIndex to the same
     * question. The first switch paints the correct option and resets the other three. The second
     * switch paints the stored pick over it. Example: correct "2", stored 3 gives option B in blue
     * with a tick, and option C checked in red with a cross.
     */
    private void showReviewedAnswer(int currentQuestion) {
        int correctIndx = getCorrectAnswerIndex();
        int selectedIndx = selectedAnswers[currentQuestion];
        // Highlight correct option
        switch (correctIndx) {
            case 1:
                answerButton0.setTextColor(Color.BLUE);
                answerButton1.setTextColor(Color.BLACK);
                answerButton2.setTextColor(Color.BLACK);
                answerButton3.setTextColor(Color.BLACK);
                answerButton0.setButtonDrawable(R.drawable.ic_correct);
                answerButton1.setButtonDrawable(R.drawable.null_selector);
                answerButton2.setButtonDrawable(R.drawable.null_selector);
                answerButton3.setButtonDrawable(R.drawable.null_selector);
                break;

            case 2:
                answerButton1.setTextColor(Color.BLUE);
                answerButton0.setTextColor(Color.BLACK);
                answerButton2.setTextColor(Color.BLACK);
                answerButton3.setTextColor(Color.BLACK);
                answerButton1.setButtonDrawable(R.drawable.ic_correct);
                answerButton0.setButtonDrawable(R.drawable.null_selector);
                answerButton2.setButtonDrawable(R.drawable.null_selector);
                answerButton3.setButtonDrawable(R.drawable.null_selector);

                break;

            case 3:
                answerButton2.setTextColor(Color.BLUE);
                answerButton1.setTextColor(Color.BLACK);
                answerButton3.setTextColor(Color.BLACK);
                answerButton0.setTextColor(Color.BLACK);
                answerButton2.setButtonDrawable(R.drawable.ic_correct);
                answerButton1.setButtonDrawable(R.drawable.null_selector);
                answerButton3.setButtonDrawable(R.drawable.null_selector);
                answerButton0.setButtonDrawable(R.drawable.null_selector);
                break;

            case 4:
                answerButton3.setTextColor(Color.BLUE);
                answerButton1.setTextColor(Color.BLACK);
                answerButton2.setTextColor(Color.BLACK);
                answerButton0.setTextColor(Color.BLACK);
                answerButton3.setButtonDrawable(R.drawable.ic_correct);
                answerButton1.setButtonDrawable(R.drawable.null_selector);
                answerButton2.setButtonDrawable(R.drawable.null_selector);
                answerButton0.setButtonDrawable(R.drawable.null_selector);
                break;
        }
        // Highlight user selected answer
        switch (selectedIndx) {
            // No stored answer: clearing the drawables also removes the tick set above, so only
            // the blue text marks the correct option.
            case 0:
                answerButton0.setChecked(false);
                answerButton1.setChecked(false);
                answerButton2.setChecked(false);
                answerButton3.setChecked(false);
                clearOptionDrawables();
                break;
            case 1:
                answerButton0.setChecked(true);
                /*
                 *  Wrong -> Highlight selected answer as  indicator that you got it wrong
				 *  Correct -> highlight selected answer as correct
				 */
                if (selectedIndx != correctIndx) {
                    answerButton0.setButtonDrawable(R.drawable.ic_wrong);
                    answerButton0.setTextColor(Color.RED);
                } else {
                    answerButton0.setButtonDrawable(R.drawable.ic_correct);
                    answerButton0.setTextColor(Color.BLUE);
                }

                break;

            case 2:
                answerButton1.setChecked(true);
                /*
				 *  Wrong -> Highlight selected answer as  indicator that you got it wrong
				 *  Correct -> highlight selected answer as correct
				 */
                if (selectedIndx != correctIndx) {
                    answerButton1.setButtonDrawable(R.drawable.ic_wrong);
                    answerButton1.setTextColor(Color.RED);
                } else {
                    answerButton1.setButtonDrawable(R.drawable.ic_correct);
                    answerButton1.setTextColor(Color.BLUE);
                }
                break;

            case 3:
                answerButton2.setChecked(true);
				/*
				 * Wrong -> Highlight selected answer as  indicator that you got it wrong
				 * Correct -> highlight selected answer as correct
				 */
                if (selectedIndx != correctIndx) {
                    answerButton2.setButtonDrawable(R.drawable.ic_wrong);
                    answerButton2.setTextColor(Color.RED);
                } else {
                    answerButton2.setButtonDrawable(R.drawable.ic_correct);
                    answerButton2.setTextColor(Color.BLUE);
                }

                break;

            case 4:
                answerButton3.setChecked(true);
				/*
				 * Wrong -> Highlight selected answer as  indicator that you got it wrong
				 * Correct -> highlight selected answer as correct
				 */

                if (selectedIndx != correctIndx) {
                    answerButton3.setButtonDrawable(R.drawable.ic_wrong);
                    answerButton3.setTextColor(Color.RED);
                } else {
                    answerButton3.setButtonDrawable(R.drawable.ic_correct);
                    answerButton3.setTextColor(Color.BLUE);
                }

                break;
        }
    }

    /**
     * Used for the first question of a review. It paints the correct option and checks the stored
     * pick, but does not mark a wrong pick red as showReviewedAnswer does.
     */
    private void restoreSelection(int currentQuestion) {
        int correctIndx = getCorrectAnswerIndex();
        highlightCorrectOption(correctIndx);
        int selectedIndx = selectedAnswers[currentQuestion];
        switch (selectedIndx) {
            case 1:
                answerButton0.setChecked(true);
                break;
            case 2:
                answerButton1.setChecked(true);
                break;
            case 3:
                answerButton2.setChecked(true);
                break;
            case 4:
                answerButton3.setChecked(true);
                break;
            case 0:
                answerButton0.setChecked(false);
                answerButton1.setChecked(false);
                answerButton2.setChecked(false);
                answerButton3.setChecked(false);
                clearOptionDrawables();
                break;
        }
    }

    /**
     * answer is the 0-based position of the checked button in the group, while
     * getCorrectAnswerIndex returns 1 to 4, hence the comparison with correctIndx - 1. Example:
     * stored answer "3" matches answer 2, the third button. question is only bounds-checked and
     * indexes selectedAnswers. The correct option itself comes from questionIndex.
     */
    public void onAnswerSelected(int question, int answer) {
        // Compares the position within the test against the size of the whole shared list, not of
        // this test's block.
        if (question < DataHelper.practiceQuestions.size()) {
            int correctIndx = getCorrectAnswerIndex();
            highlightCorrectOption(correctIndx);
            if (answer != correctIndx - 1) {
                switch (answer) {
                    case 0:
                        answerButton0.setButtonDrawable(R.drawable.ic_wrong);
                        answerButton0.setTextColor(Color.RED);
                        break;
                    case 1:
                        answerButton1.setButtonDrawable(R.drawable.ic_wrong);
                        answerButton1.setTextColor(Color.RED);
                        break;
                    case 2:
                        answerButton2.setButtonDrawable(R.drawable.ic_wrong);
                        answerButton2.setTextColor(Color.RED);
                        break;
                    case 3:
                        answerButton3.setButtonDrawable(R.drawable.ic_wrong);
                        answerButton3.setTextColor(Color.RED);
                        break;
                }
                // Check if we're in the reviewMode mode
                if (!reviewMode)
                    playSound(this, R.raw.wrong);

            } else {
                if (!reviewMode) //  Check if we're in the reviewMode mode
                {
                    // pointCount changes only here, so the live score counts first picks, which
                    // stay fixed because the options are disabled right after.
                    pointCount++;
                    playSound(this, R.raw.correct);                // Play the correct answer sound
                }
            }

            // In review mode, restore the stored selection for this question
            if (reviewMode) {
                switch (selectedAnswers[question]) {
                    case 0:
                        answerButton0.setChecked(false);
                        answerButton1.setChecked(false);
                        answerButton2.setChecked(false);
                        answerButton3.setChecked(false);
                        clearOptionDrawables();
                        break;
                    case 1:
                        answerButton0.setChecked(true);
                        break;
                    case 2:
                        answerButton1.setChecked(true);
                        break;
                    case 3:
                        answerButton2.setChecked(true);
                        break;
                    case 4:
                        answerButton3.setChecked(true);
                        break;
                }
            }
        }
        // Runs even when question is out of range, so the displayed score always reflects
        // pointCount.
        updateScoreView();
    }

    /**
     * Ticks once per second. When the time runs out, onFinish opens the result dialog with the
     * answers recorded so far. Questions never reached keep code 0 in userAnswers.
     */
    public void startTimer(long milis) {
        timer = new CountDownTimer(milis, 1000) {
            public void onTick(long millisUntilFinished) {
				/*
				 * Convert milliseconds remaining to minutes:seconds format
				 */
                timerView.setText("" + String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                timerView.setText("00:00");
                if (timer != null)
                    timer.cancel();

                // Show result dialog when the counter reaches zero ie. time-out
                showResultDialog(userAnswers);
            }
        };
        timer.cancel();
        timer.start();
    }

    /**
     * Releases any earlier player first, so a new clip replaces one still playing and the old
     * player's resources are freed. MediaPlayer.create returns null when the resource cannot be
     * prepared, hence the check.
     */
    protected void playSound(Context context, int resId) {
        releasePlayer();
        mediaPlayer = MediaPlayer.create(context, resId);
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void setOptionsEnabled(boolean enable) {
        answerButton0.setEnabled(enable);
        answerButton1.setEnabled(enable);
        answerButton2.setEnabled(enable);
        answerButton3.setEnabled(enable);
    }

    /**
     * Example: savedBestScore 6 and correctCount 8. The score 8 is saved, bestScore is reloaded as
     * 8, beforeBest and newBest are both 8, and the "new" label is shown. With correctCount 5
     * nothing is saved and the best shown is 6.
     */
    public void showResultDialog(final int[] answers) {
        String message = "You got " + correctCount + " out of " + totalQuestions;
        // Saving comes before the read below. apply updates the in-memory preferences at once, so
        // that read already returns the new score.
        if (correctCount > savedBestScore) saveBestScore();
        SharedPreferences prefs = getSharedPreferences("PrefsGrammarTest", MODE_PRIVATE);
        if (prefs != null && correctCount > bestScore) {
            bestScore = prefs.getInt(DataHelper.grammarTestKey(practiceId), 0);
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.review_answer_dialog);
        dialog.setCancelable(false);
        TextView tvDiem = (TextView) dialog.findViewById(R.id.tvDiem);
        TextView tvBest = (TextView) dialog.findViewById(R.id.tvBest);
        TextView tvNew = (TextView) dialog.findViewById(R.id.tvNew);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
        tvDescription.setText(message);
        int beforeBest = Math.max(savedBestScore, bestScore);
        int newBest = Math.max(correctCount, beforeBest);
        // Compared with the score stored at start, not with bestScore, so the label means the
        // stored best was beaten.
        if (correctCount > savedBestScore) {
            tvNew.setVisibility(View.VISIBLE);
        }
        tvDiem.setText("- New Score:  " + correctCount);
        tvBest.setText("- Best Score:  " + newBest);
        TextView bt_review = (TextView) dialog.findViewById(R.id.bt_review);
        TextView bt_exit = (TextView) dialog.findViewById(R.id.bt_exit);
        // Sends the recorded answers, the review flag and the test id to
        // GrammarTestResultActivity, then finishes this test. The interstitial, if any, is shown
        // after finish().
        bt_review.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                questionIndex = getQuestionOffset();
                Intent intent = new Intent(GrammarTestActivity.this, GrammarTestResultActivity.class);
                intent.putExtra("reviewed", true);
                intent.putExtra("selectedarray", answers);
                intent.putExtra("id_practice", practiceId);
                startActivity(intent);
                finish();
                if (interstitialHelper != null)
                    interstitialHelper.showInterstitial(); // Show interstitial ad
            }
        });
        // Leaves without review. The score was already saved above when it was a new best.
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointCount = 0;
                finish();
                if (interstitialHelper != null)
                    interstitialHelper.showInterstitial(); // Show interstitial ad
            }
        });

        dialog.show();
    }

    /**
     * Takes an absolute index into the shared list, not a position within the test. Only the texts
     * change; colours and icons are handled by the callers.
     */
    public void showQuestion(int currentQuestion) {
        this.questionView.setText(DataHelper.practiceQuestions.get(currentQuestion).getQuestion());
        this.answerButton0.setText(DataHelper.practiceQuestions.get(currentQuestion).getOptionA());
        this.answerButton1.setText(DataHelper.practiceQuestions.get(currentQuestion).getOptionB());
        this.answerButton2.setText(DataHelper.practiceQuestions.get(currentQuestion).getOptionC());
        this.answerButton3.setText(DataHelper.practiceQuestions.get(currentQuestion).getOptionD());
    }

    /**
     * selectedIndx is 1-based, the same codes as stored in userAnswers.
     */
    public boolean isAnswerCorrect(int selectedIndx) {
        // The comparison uses the question at questionIndex, so it must be called before
        // questionIndex moves on.
        if (getCorrectAnswerIndex() == selectedIndx) {
            return true;
        } else {
            return false;
        }
    }

    // Highlight correct option
    public void highlightCorrectOption(int correctIndx) {
        // Paints only the correct option and leaves the others untouched, so callers reset colours
        // and icons beforehand. Code 0, an unrecognised answer, paints nothing.
        switch (correctIndx) {
            case 1:
                answerButton0.setTextColor(Color.BLUE);
                answerButton0.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 2:
                answerButton1.setTextColor(Color.BLUE);
                answerButton1.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 3:
                answerButton2.setTextColor(Color.BLUE);
                answerButton2.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 4:
                answerButton3.setTextColor(Color.BLUE);
                answerButton3.setButtonDrawable(R.drawable.ic_correct);
                break;
        }
    }

    /**
     * Start of this test's block in the shared list. Example: test id 3 with 10 questions per test
     * starts at index 30.
     */
    public int getQuestionOffset() {
        return practiceId * totalQuestions;
    }

    /**
     * Reads the stored answer string of the question at questionIndex. Any value other than "1" to
     * "4" yields 0, which matches no option and no stored pick.
     */
    public int getCorrectAnswerIndex() {
		/*
		For A: correct_option = 1
		For B: correct_option = 2
		For C: correct_option = 3
		For D: correct_option = 4
		*/
        return DataHelper.practiceQuestions.get(questionIndex).getAnswer().equals("1") ? 1 :
                DataHelper.practiceQuestions.get(questionIndex).getAnswer().equals("2") ? 2 :
                        DataHelper.practiceQuestions.get(questionIndex).getAnswer().equals("3") ? 3 :
                                DataHelper.practiceQuestions.get(questionIndex).getAnswer().equals("4") ? 4 : 0;
    }

    /**
     * The banner frame stays hidden until an ad has loaded, then slides in from the bottom. The
     * request registers a test device id read from a string resource.
     */
    public void loadAd() {
        adView = (AdView) findViewById(R.id.adView_mainActivity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                FrameLayout frame_adview = (FrameLayout) findViewById(R.id.frame_adview);
                frame_adview.setVisibility(View.VISIBLE);
                frame_adview.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });
        if (adView != null) {
			/* Admob SmartBanner Ad */
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.id_device_test)).build();
            adView.loadAd(adRequest);                        // Start loading the ad in the background.
        }
    }

    public void updateScoreView() {
        if (scoreView != null) scoreView.setText(pointCount + "");
    }

    /**
     * Returns all four options to black text with no radio icon, ready for the next question.
     */
    public void resetOptionColors() {
        answerButton0.setTextColor(Color.BLACK);
        answerButton1.setTextColor(Color.BLACK);
        answerButton2.setTextColor(Color.BLACK);
        answerButton3.setTextColor(Color.BLACK);
        clearOptionDrawables();
    }

    /**
     * null_selector replaces each radio icon, including any tick or cross left from grading.
     */
    public void clearOptionDrawables() {
        answerButton0.setButtonDrawable(R.drawable.null_selector);
        answerButton1.setButtonDrawable(R.drawable.null_selector);
        answerButton2.setButtonDrawable(R.drawable.null_selector);
        answerButton3.setButtonDrawable(R.drawable.null_selector);
    }

    /**
     * The listener is detached first because clearCheck reports a change with nothing checked. The
     * listener would then make the Next and solution buttons visible before the new question is
     * answered. The Next handler attaches a fresh listener afterwards.
     */
    public void clearSelection() {
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.clearCheck();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toeic_test_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        questionView = (TextView) findViewById(R.id.tvQuestion);
        scoreView = (TextView) findViewById(R.id.currentPoint);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        bestScoreView = (TextView) findViewById(R.id.txtBest);
        timerView = (TextView) findViewById(R.id.tvTimer);
        answerButton0 = (RadioButton) findViewById(R.id.radio0);
        answerButton1 = (RadioButton) findViewById(R.id.radio1);
        answerButton2 = (RadioButton) findViewById(R.id.radio2);
        answerButton3 = (RadioButton) findViewById(R.id.radio3);
        final Button nextButton = (Button) findViewById(R.id.btNext);
        final Button answerButton = (Button) findViewById(R.id.btAnswer);
        final LinearLayout solutionLayout = (LinearLayout) findViewById(R.id.layoutSolution);
        final TextView solutionView = (TextView) findViewById(R.id.tvSolution);
        // Get intent bundles
        Bundle extras = getIntent().getExtras();
        if (extras != null) practiceId = extras.getInt("id_practice", 0);
        if (getIntent().getExtras() != null)
            reviewMode = getIntent().getExtras().getBoolean("reviewed");
        // Initialise Variables
        totalQuestions = Config.questionsPerTest;
        // The questions of every test sit in one list, test n starting at n * totalQuestions. With
        // 10 questions per test, test 2 starts at index 20. selectedAnswers and userAnswers are
        // instead indexed from 0 within the test.
        questionIndex = getQuestionOffset();
        getSupportActionBar().setTitle(getResources().getString(R.string.grammar_test) + " " + (practiceId + 1));
        answerCount = 0;
        currentQuestion = 1;
        // Default when no preferences exist. correctCount is still 0 here.
        savedBestScore = correctCount;
        SharedPreferences prefs = getSharedPreferences("PrefsGrammarTest", MODE_PRIVATE);
        if (prefs != null) {
            savedBestScore = prefs.getInt(DataHelper.grammarTestKey(practiceId), 0); // best score
        }
        // correctCount and bestScore are both still 0 here, so this shows the stored best when it
        // is above 0, and "0" otherwise.
        if (savedBestScore > 0 && correctCount <= savedBestScore && savedBestScore > bestScore) {
            bestScoreView.setText(savedBestScore + "");
        } else {
            bestScoreView.setText((correctCount > bestScore ? correctCount : bestScore) + "");
        }

        // Answers selected in a previous attempt, passed in for review mode
        selectedAnswers = new int[maxQuestions];
        extras = getIntent().getExtras();
        // getIntArray returns null when the extra is missing, so the next line restores a
        // zero-filled array.
        if (extras != null) selectedAnswers = extras.getIntArray("selectedarray");
        if (selectedAnswers == null) selectedAnswers = new int[maxQuestions];
        // Initialize the answer tracking variable to zero
        userAnswers = new int[maxQuestions];

        for (int i = 0; i < userAnswers.length; i++) {
            userAnswers[i] = 0;
        }

        // Set the timer
        if (!reviewMode)
            startTimer(Config.grammarTestDuration);
        else
            timerView.setText("00:00");
        // In review the Next and solution buttons are usable from the start, since nothing has to
        // be picked first.
        if (reviewMode) {
            nextButton.setVisibility(View.VISIBLE);
            answerButton.setVisibility(View.VISIBLE);
        }
        // load ads
        loadAd();
        // Set up the new Interstitial Ad
        if (practiceId % 2 == 0 && interstitialHelper == null) {
            interstitialHelper = new AdManager(this);
        }
        // First-question listener. The field currentQuestion is read when a pick happens, not when
        // the listener is created.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = radioGroup.findViewById(checkedId);
                // indexOfChild gives -1 when no button is checked, which the check below skips.
                int selectedIndx = radioGroup.indexOfChild(radioButton);
                int currentSelection = selectedAnswers[currentQuestion - 1];
                if (nextButton != null) nextButton.setVisibility(View.VISIBLE);
                if (answerButton != null) answerButton.setVisibility(View.VISIBLE);
                if (selectedIndx >= 0) {
                    // In review, questions with no stored answer are never graded. Outside review
                    // the options are locked right after, so the first pick is the one graded.
                    if (!reviewMode || (reviewMode && currentSelection > 0))
                        onAnswerSelected(currentQuestion - 1, selectedIndx);
                    if (!reviewMode) setOptionsEnabled(false);
                }
            }
        });
        if (DataHelper.practiceQuestions.size() > 0) {
            if (currentQuestion <= totalQuestions) {
                showQuestion(questionIndex);
                clearOptionDrawables();
                // Menu is passed only to refresh the subtitle. setMenuSubtitle ignores the call
                // while the menu is not yet created.
                onPrepareOptionsMenu(menu);
                // Position 0, the first question of the test.
                if (reviewMode) restoreSelection(currentQuestion - 1);
            }
        }
        // userAnswers stores the option chosen for each question; the time-out shows the same array
        // Set a click listener on the next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside review Next and the solution button hide again until the next pick makes
                // them visible.
                if (nextButton != null) {
                    if (!reviewMode) {
                        nextButton.setVisibility(View.GONE);
                        answerButton.setVisibility(View.GONE);
                    }
                }
                if (solutionLayout != null) solutionLayout.setVisibility(View.GONE);
                // Re-enables the options that the previous pick locked.
                setOptionsEnabled(true);
                // Check which radio button was clicked
                int id = radioGroup.getCheckedRadioButtonId();
                // The checked button is mapped to codes 1 to 4, or 0 when nothing was picked, and
                // stored at userAnswers[answerCount].
                if (!reviewMode) {
                    if (id == answerButton0.getId()) {
                        // The first radio button was selected
                        userAnswers[answerCount] = 1;
                        answerCount++;
                        // isAnswerCorrect reads questionIndex, so scoring must happen here, before
                        // questionIndex is advanced below.
                        if (currentQuestion <= totalQuestions)
                            if (isAnswerCorrect(1))    // Check if selected answer is correct
                                correctCount++;

                    } else if (id == answerButton1.getId()) {
                        // The second radio button was selected
                        userAnswers[answerCount] = 2;
                        answerCount++;
                        if (currentQuestion <= totalQuestions)
                            if (isAnswerCorrect(2))    // Check if selected answer is correct
                                correctCount++;

                    } else if (id == answerButton2.getId()) {
                        // The third radio button was selected
                        userAnswers[answerCount] = 3;
                        answerCount++;
                        if (currentQuestion <= totalQuestions)
                            if (isAnswerCorrect(3))    // Check if selected answer is correct
                                correctCount++;

                    } else if (id == answerButton3.getId()) {
                        // The fourth radio button was selected
                        userAnswers[answerCount] = 4;
                        answerCount++;
                        if (currentQuestion <= totalQuestions)
                            if (isAnswerCorrect(4))    // Check if selected answer is correct
                                correctCount++;

                    } else {
                        // No option was selected
                        userAnswers[answerCount] = 0;
                        answerCount++;
                    }
                }
                // Update the variables
                currentQuestion++;
                questionIndex++;

                // Check if we are in the Review mode and display the correct option
                if (reviewMode && currentQuestion <= totalQuestions)
                    showReviewedAnswer(currentQuestion - 1);

                if (!reviewMode) {
                    // The painting of the answered question is removed before the next one is
                    // drawn.
                    resetOptionColors();                // Reset for the next question
                    clearSelection();                // Reset the radio buttons
                    // Replaces the listener removed by clearSelection. No review check is needed
                    // because this branch runs only outside review.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            View radioButton = radioGroup.findViewById(checkedId);
                            int selectedIndx = radioGroup.indexOfChild(radioButton);
                            if (nextButton != null) nextButton.setVisibility(View.VISIBLE);
                            if (answerButton != null) answerButton.setVisibility(View.VISIBLE);
                            if (selectedIndx >= 0) {
                                onAnswerSelected(currentQuestion - 1, selectedIndx);
                                setOptionsEnabled(false);
                            }
                        }
                    });
                }

                // Display the next question
                if (DataHelper.practiceQuestions.size() > 0) {
                    // Once currentQuestion passes totalQuestions no further question is loaded,
                    // which also keeps questionIndex inside this test's block.
                    if (currentQuestion <= totalQuestions) {
                        onPrepareOptionsMenu(menu);
                        showQuestion(questionIndex);
                    }
                }

                // Change the label of the next button on the last question

                if (currentQuestion == totalQuestions && !reviewMode)
                    nextButton.setText(getResources().getString(R.string.review));
                if (currentQuestion == totalQuestions && reviewMode)
                    nextButton.setText(getResources().getString(R.string.finish));


                // All questions have been answered
                if (currentQuestion >= totalQuestions + 1 && !reviewMode) {
                    // Cancel the timer
                    if (timer != null) timer.cancel();
                    showResultDialog(userAnswers);
                }
                // End of a review: the offset is restored and the activity closes without a result
                // dialog.
                if (reviewMode && currentQuestion >= totalQuestions + 1) {
                    if (correctCount > savedBestScore) saveBestScore();
                    pointCount = 0;
                    questionIndex = getQuestionOffset();
                    finish(); // Close activity
                }
            }
        });
        // Toggles the solution panel. It reads questionIndex at click time, so it always shows the
        // explanation of the question on screen.
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (solutionLayout != null) {
                    if (solutionLayout.getVisibility() == View.GONE) {
                        solutionLayout.setVisibility(View.VISIBLE);
                        solutionView.setText(DataHelper.practiceQuestions.get(questionIndex).getSolution());
                    } else {
                        solutionLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_practice, menu);
        // Kept so setMenuSubtitle can update the counter item later.
        this.menu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();
        if (timer != null) timer.cancel();
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button behaves like the back button
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setMenuSubtitle(currentQuestion + "/" + totalQuestions);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }

    /**
     * MediaPlayer calls can throw when the player is in an invalid state. The exception is printed
     * and ignored, so leaving the screen does not crash.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                // Android media player must be released to free up resources
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation shown on Back and Home. Leaving stops the timer, so no result dialog follows.
     */
    public void showExitDialog() {
        String message = getResources().getString(R.string.exit_test_confirmation);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.exit_dialog);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
        tvDescription.setText(message);
        TextView bt_yes = (TextView) dialog.findViewById(R.id.bt_yes);
        TextView bt_no = (TextView) dialog.findViewById(R.id.bt_no);
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) timer.cancel();
                pointCount = 0;
                finish();
                // Plays a slide-out transition when returning to the previous screen.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the dialog, and the test carries on.
                if (dialog != null) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Overwrites the stored value with correctCount. Callers compare with savedBestScore before
     * calling, so only higher scores are stored. apply writes to disk in the background.
     */
    public void saveBestScore() {
        SharedPreferences prefs = getSharedPreferences("PrefsGrammarTest", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(DataHelper.grammarTestKey(practiceId), correctCount);
        editor.apply();
    }

}
