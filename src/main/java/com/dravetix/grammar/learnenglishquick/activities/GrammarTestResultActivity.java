/*
 * Shows the graded answers for one page of practice questions. onCreate reads the page number and
 * the user's chosen options from the intent. It computes the index of the page's first question in
 * the shared list DataHelper.practiceQuestions, then builds one row per question with
 * addQuestionView. markAnswer marks the correct option with markCorrectChoice, marks a wrong
 * choice red and checks the chosen button. If reading or building any row throws, the activity
 * finishes. Here an AdManager is always created, and the banner uses the same load-and-retry path
 * as the lesson screens.
 */
package com.dravetix.grammar.learnenglishquick.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravetix.grammar.learnenglishquick.data.AdManager;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GrammarTestResultActivity extends AppCompatActivity {

    private AdRequest adRequest;
    private AdView adView;
    private LinearLayout container;
    /**
     * Indexed by a question's offset on the page, from 0 to questionCount-1. Each entry is 0 for
     * unanswered or 1 to 4 for the chosen option.
     */
    private int[] selectedAnswers;

    private int practiceId = 0;
    private int startIndex = 0;
    /**
     * Sets both the number of rows built and the stride between pages in the question list.
     */
    private int questionCount = Config.questionsPerPage;
    private AdManager helper = null;

    /**
     * qs indexes selectedAnswers and position indexes the shared question list. The order is: mark
     * the correct option, mark a differing choice red, then check the chosen button. For example,
     * with correct 3 and chosen 1, option three is blue with the correct icon, and option one is
     * red with the wrong icon and checked. If correct is 0, no option is marked correct and any
     * choice from 1 to 4 is marked wrong.
     */
    public void markAnswer(int qs, int position, RadioButton one, RadioButton two, RadioButton three, RadioButton four) {

        int correct = getCorrectOption(position);
        markCorrectChoice(correct, one, two, three, four);

        int selectedChoice = selectedAnswers[qs];

        if (selectedChoice != correct) {
            // Subtracting 1 maps options 1 to 4 onto cases 0 to 3. An unanswered 0 becomes -1
            // here, matches no case, and so is never coloured red.
            switch (selectedChoice - 1) {
                case 0: {
                    one.setButtonDrawable(R.drawable.ic_wrong);
                    one.setTextColor(Color.RED);
                }
                break;

                case 1: {
                    two.setButtonDrawable(R.drawable.ic_wrong);
                    two.setTextColor(Color.RED);
                }
                break;

                case 2: {
                    three.setButtonDrawable(R.drawable.ic_wrong);
                    three.setTextColor(Color.RED);
                }
                break;

                case 3: {
                    four.setButtonDrawable(R.drawable.ic_wrong);
                    four.setTextColor(Color.RED);
                }
                break;
            }

        }

        // 0 means the question was left unanswered
        switch (selectedChoice) {
            case 0:
                one.setChecked(false);
                two.setChecked(false);
                three.setChecked(false);
                four.setChecked(false);
                break;
            case 1:
                one.setChecked(true);
                break;
            case 2:
                two.setChecked(true);
                break;
            case 3:
                three.setChecked(true);
                break;
            case 4:
                four.setChecked(true);
                break;
        }
    }

    /**
     * The row is inflated with container only for its layout parameters and is not attached. It is
     * added explicitly after its options have been marked.
     */
    public void addQuestionView(int qs, int position, String question, String solution, String a, String b, String c, String d) {

        View row = LayoutInflater.from(GrammarTestResultActivity.this).inflate(R.layout.grammar_test_item_result_answer, container, false);
        TextView tvQuestion = (TextView) row.findViewById(R.id.tvQuestion);
        RadioButton radioA = (RadioButton) row.findViewById(R.id.radio0);
        RadioButton radioB = (RadioButton) row.findViewById(R.id.radio1);
        RadioButton radioC = (RadioButton) row.findViewById(R.id.radio2);
        RadioButton radioD = (RadioButton) row.findViewById(R.id.radio3);
        TextView tvSolution = (TextView) row.findViewById(R.id.tvSolution);
        tvQuestion.setText(question);
        tvSolution.setText(solution);
        radioA.setText(a);
        radioB.setText(b);
        radioC.setText(c);
        radioD.setText(d);

        markAnswer(qs, position, radioA, radioB, radioC, radioD);
        container.addView(row);

    }

    /**
     * Values outside 1 to 4, including the 0 from getCorrectOption, leave all four buttons
     * unmarked.
     */
    public void markCorrectChoice(int correct, RadioButton one, RadioButton two, RadioButton three, RadioButton four) {

        switch (correct) {
            case 1: {
                one.setTextColor(Color.BLUE);
                one.setButtonDrawable(R.drawable.ic_correct);
            }
            break;
            case 2: {
                two.setTextColor(Color.BLUE);
                two.setButtonDrawable(R.drawable.ic_correct);
            }
            break;
            case 3: {
                three.setTextColor(Color.BLUE);
                three.setButtonDrawable(R.drawable.ic_correct);
            }
            break;
            case 4: {
                four.setTextColor(Color.BLUE);
                four.setButtonDrawable(R.drawable.ic_correct);
            }
            break;
        }
    }

    // Maps the stored answer ("1".."4") to an option number, 0 if unknown
    public int getCorrectOption(int i) {

        // The answer string is looked up again for each comparison. For example, an answer "2"
        // gives 2, and any text other than "1" to "4" gives 0.
        return DataHelper.practiceQuestions.get(i).getAnswer().equals("1") ? 1 : DataHelper.practiceQuestions.get(i).getAnswer().equals("2") ? 2 : DataHelper.practiceQuestions.get(i).getAnswer().equals("3") ? 3 : DataHelper.practiceQuestions.get(i).getAnswer().equals("4") ? 4 : 0;

    }

    /**
     * Pages are contiguous blocks. With a page size of 10, for example, practiceId 2 starts at
     * question 20.
     */
    public int getStartIndex() {
        return questionCount * practiceId;

    }

    public void loadAd() {

        adView = (AdView) this.findViewById(R.id.adView_mainActivity);
        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.id_device_test)).build();

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Retry loading the banner after a delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (adView != null) {
                            adView.loadAd(adRequest);
                        }

                    }
                }, 15000);
            }

            @Override
            public void onAdLoaded() {

                FrameLayout frame = (FrameLayout) findViewById(R.id.frame_adview);
                frame.setVisibility(View.VISIBLE);
                Animation slideUp = AnimationUtils.makeInChildBottomAnimation(adView.getContext());
                frame.startAnimation(slideUp);
            }
        });

        if (adView != null) {
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed() {

        if (helper != null) {

            helper.showInterstitial();
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.result_test_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        container = (LinearLayout) findViewById(R.id.layout_parent_result);
        // Defaults to questionCount zeros, meaning all questions unanswered, for when there are no
        // extras. When extras exist, it is replaced by the intent's array, which needs at least
        // questionCount entries.
        selectedAnswers = new int[questionCount];
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            practiceId = extras.getInt("id_practice", 0);
            selectedAnswers = extras.getIntArray("selectedarray");
        }

        // Must run after practiceId is read from the extras, or every page would start at 0.
        startIndex = getStartIndex();

        // Unlike the lesson screens, every result page gets an AdManager, so each exit calls
        // showInterstitial.
        if (helper == null)
            helper = new AdManager(this);

        try {
            // i is the row's offset on the page and indexes selectedAnswers, while startIndex + i
            // indexes the question list. The visible number i + 1 restarts at 1 on each page.
            for (int i = 0; i < questionCount; ++i) {

                String question = DataHelper.practiceQuestions.get(startIndex + i).getQuestion();
                String solution = DataHelper.practiceQuestions.get(startIndex + i).getSolution();
                String a = DataHelper.practiceQuestions.get(startIndex + i).getOptionA();
                String b = DataHelper.practiceQuestions.get(startIndex + i).getOptionB();
                String c = DataHelper.practiceQuestions.get(startIndex + i).getOptionC();
                String d = DataHelper.practiceQuestions.get(startIndex + i).getOptionD();
                addQuestionView(i, startIndex + i, (i + 1) + ". " + question, solution, a, b, c, d);
            }

        } catch (Exception e) {
            // Any failure, such as a question index past the end of the list, ends the activity.
            // Rows added before the failure do not keep it open.
            e.printStackTrace();
            finish();
        }
        // The banner is requested only when the static flag is set. Otherwise adView stays null
        // and the lifecycle calls skip it.
        if (DataHelper.adsEnabled)
            loadAd();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
            // A pending banner retry finds no view and stops.
            adView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow goes through onBackPressed, so it gets the same interstitial and slide
        // transition.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
