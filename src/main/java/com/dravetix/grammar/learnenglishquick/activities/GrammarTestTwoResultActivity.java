/*
 * Shows a scored review of one page of grammar questions. onCreate reads the practice id and the
 * user's chosen answers from the intent extras, works out where that page starts in
 * DataHelper.grammarQuestions, and builds one row per question through addResultItem. Each row
 * goes through showAnswerState, which marks the correct option via getChoiceIndex and
 * highlightCorrect, then marks and checks the user's choice. Answers are numbered 1 to 4 for the
 * four options, and 0 means no answer. When ads are enabled a banner is loaded after the rows, and
 * the lifecycle callbacks forward pause, resume and destroy to it.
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

public class GrammarTestTwoResultActivity extends AppCompatActivity {
    private int practiceId = 0;
    private int questionOffset =0;
    /**
     * Sets both the number of rows shown and the page size used by getQuestionOffset. It is also
     * the length of the default answer array.
     */
    private int questionCount = Config.questionsPerPage;
    /**
     * Indexed by row position on the page, not by absolute question index. Each entry is 0 for
     * unanswered or 1 to 4.
     */
    private int[] selectedAnswers;
    private LinearLayout resultContainer;

    //Variable ads
    private AdView adView;
    private AdRequest adRequest;
    private AdManager adHelper = null;

    /**
     * numberQuestion indexes selectedAnswers by row, while position indexes
     * DataHelper.grammarQuestions. The correct option is painted first, so a wrong choice only
     * recolours a different button. When the choice matches, the wrong branch is skipped and the
     * blue mark stays.
     */
    public void showAnswerState(int numberQuestion, int position, RadioButton radio_1,
                                RadioButton radio_2, RadioButton radio_3, RadioButton radio_4) {

        int correctAnswer;
        correctAnswer = getChoiceIndex(position);
        highlightCorrect(correctAnswer, radio_1, radio_2, radio_3, radio_4);//highlight correct answer
        int userAnswer = selectedAnswers[numberQuestion];
        if (userAnswer != correctAnswer) {
            // Subtracting one maps answers 1 to 4 onto cases 0 to 3. An unanswered 0 becomes -1,
            // matches no case and leaves no red mark. Example: correct 2 and chosen 3 gives case
            // 2, so radio_3 turns red while radio_2 stays blue.
            switch (userAnswer - 1) {
                case 0:
                    radio_1.setButtonDrawable(R.drawable.ic_wrong);
                    radio_1.setTextColor(Color.RED);
                    break;
                case 1:
                    radio_2.setButtonDrawable(R.drawable.ic_wrong);
                    radio_2.setTextColor(Color.RED);
                    break;
                case 2:
                    radio_3.setButtonDrawable(R.drawable.ic_wrong);
                    radio_3.setTextColor(Color.RED);
                    break;
                case 3:
                    radio_4.setButtonDrawable(R.drawable.ic_wrong);
                    radio_4.setTextColor(Color.RED);
                    break;
            }
        }

        // Reproduces the user's selection, and 0 clears all four so the row shows no choice.
        // Values outside 0 to 4 change nothing.
        switch (userAnswer) {
            case  0:
                radio_1.setChecked(false);
                radio_2.setChecked(false);
                radio_3.setChecked(false);
                radio_4.setChecked(false);
                break;
            case 1:
                radio_1.setChecked(true);
                break;
            case 2:
                radio_2.setChecked(true);
                break;
            case 3:
                radio_3.setChecked(true);
                break;
            case 4:
                radio_4.setChecked(true);
                break;
        }

    }

    /**
     * The row is inflated without attaching, so it takes resultContainer's layout parameters while
     * its texts and marks are set. It is then added at the end, so rows appear in call order.
     */
    public void addResultItem(int numberQuestion, int position, String question, String solution, String t1, String t2, String t3, String t4) {
        LayoutInflater vi = LayoutInflater.from(this);
        View v = vi.inflate(R.layout.grammar_test_item_result_answer, this.resultContainer, false);

        TextView tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
        RadioButton rb0 = (RadioButton) v.findViewById(R.id.radio0);
        RadioButton rb1 = (RadioButton) v.findViewById(R.id.radio1);
        RadioButton rb2 = (RadioButton) v.findViewById(R.id.radio2);
        RadioButton rb3 = (RadioButton) v.findViewById(R.id.radio3);
        TextView tvSolution = (TextView) v.findViewById(R.id.tvSolution);

        tvQuestion.setText(question);
        tvSolution.setText(solution);
        rb0.setText(t1);
        rb1.setText(t2);
        rb2.setText(t3);
        rb3.setText(t4);

        showAnswerState(numberQuestion, position, rb0, rb1, rb2, rb3);

        resultContainer.addView(v);
    }

    /**
     * s uses the same 1 to 4 numbering as the answers. A 0, returned for an unrecognised key,
     * leaves every option unmarked.
     */
    public void highlightCorrect(int s, RadioButton rb0, RadioButton rb1, RadioButton rb2, RadioButton rb3) {
        switch (s) {
            case 1:
                rb0.setTextColor(Color.BLUE);
                rb0.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 2:
                rb1.setTextColor(Color.BLUE);
                rb1.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 3:
                rb2.setTextColor(Color.BLUE);
                rb2.setButtonDrawable(R.drawable.ic_correct);
                break;
            case 4:
                rb3.setTextColor(Color.BLUE);
                rb3.setButtonDrawable(R.drawable.ic_correct);
                break;
        }
    }

    /**
     * Turns the stored answer string into an option number: "1" to "4" give 1 to 4 and anything
     * else gives 0. Because 0 also means unanswered, a question with an unrecognised key and no
     * user choice counts as matching and shows no marks.
     */
    public int getChoiceIndex(int position) {

        return (DataHelper.grammarQuestions.get(position).getAnswer().equals("1")) ? 1 :
                        (DataHelper.grammarQuestions.get(position).getAnswer().equals("2")) ? 2 :
                                (DataHelper.grammarQuestions.get(position).getAnswer().equals("3")) ? 3 :
                                        (DataHelper.grammarQuestions.get(position).getAnswer().equals("4")) ? 4 : 0;
    }

    /**
     * Pages are contiguous: with 10 questions per page, practice 2 starts at index 20 and covers
     * 20 to 29.
     */
    public int getQuestionOffset() {
        return questionCount * practiceId;
    }

    /**
     * The request registers the device id from resources as a test device. On success the hidden
     * frame is shown with a slide-in from the bottom. On failure the same request is retried 15
     * seconds later, and since the listener stays attached, each further failure schedules another
     * retry.
     */
    public void setupAds() {
        adView = (AdView) findViewById(R.id.adView_mainActivity);
        adRequest = new AdRequest.Builder()
                .addTestDevice(this.getResources().getString(R.string.id_device_test))
                .build();

        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_adview);
                frameLayout.setVisibility(View.VISIBLE);
                frameLayout.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }

            public void onAdFailedToLoad(int errorCode) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (adView != null)
                            adView.loadAd(adRequest);
                    }
                }, 15000); // Millisecond.
            }
        });
        if (adView != null)
            adView.loadAd(adRequest);
    }

    /**
     * The interstitial is requested before the activity finishes, then the exit uses a slide to
     * the right.
     */
    @Override
    public void onBackPressed() {
        if (null != adHelper)
            adHelper.showInterstitial();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_test_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        this.resultContainer = (LinearLayout) findViewById(R.id.layout_parent_result);
        // With no extras, every question counts as unanswered because the array defaults to all
        // zeros.
        selectedAnswers = new int[questionCount];
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            practiceId = extras.getInt("id_practice", 0);
            selectedAnswers = extras.getIntArray("selectedarray");
        }
        // Computed only after practiceId is read, so the offset follows the intent.
        questionOffset = getQuestionOffset();
        if (null == adHelper)
            adHelper = new AdManager(this);
        try {
            // Numbering restarts at 1 on every page because the label uses i, while data is read
            // at questionOffset + i. Any exception, such as an index past the end of
            // grammarQuestions, prints the trace and finishes the activity.
            for (int i = 0; i < questionCount; i++)
            {
                /** print all question item */
                String question = DataHelper.grammarQuestions.get(questionOffset + i).getQuestion();
                String solution = DataHelper.grammarQuestions.get(questionOffset + i).getSolution();
                String t1  =  DataHelper.grammarQuestions.get(questionOffset + i).getOptionA();
                String t2  = DataHelper.grammarQuestions.get(questionOffset + i).getOptionB();
                String t3  =  DataHelper.grammarQuestions.get(questionOffset + i).getOptionC();
                String t4   =  DataHelper.grammarQuestions.get(questionOffset + i).getOptionD();

                /** print result */
                addResultItem(i, questionOffset + i, (i + 1) + ". " + question,  solution , t1, t2, t3, t4);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.finish();
        }
        if (DataHelper.adsEnabled)
        {
            setupAds();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy ads
        if (adView != null)
            adView.destroy();
        // A pending banner retry finds no view and stops.
        adView = null;
    }

    /**
     * The home arrow enabled in onCreate goes through onBackPressed, so it also gets the
     * interstitial and the exit transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(android.R.id.home==id)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != adView)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Refresh ads
        if (null != adView)
            adView.resume();
    }
}
