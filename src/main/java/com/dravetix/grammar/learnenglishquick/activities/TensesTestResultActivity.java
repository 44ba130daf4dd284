/*
 * Rebuilds the review of one tense test from its intent: the 0-based test index selects asset
 * test(n+1).json, which is loaded into DataHelper.tenseQuestions, and the array of 1-based picks
 * marks one inflated row per question. An AdManager made in onCreate starts loading a full-screen
 * ad that Back or the up arrow shows, if it is ready, before the screen closes. With
 * DataHelper.adsEnabled set, a banner loads, and the lifecycle methods pause, resume and destroy
 * it.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravetix.grammar.learnenglishquick.data.AdManager;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.grammar.learnenglishquick.data.TenseQuestion;
import com.dravetix.learnenglishquick.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Lists every question of a tense test with the correct choice in blue and a wrong pick in red.
 */
public class TensesTestResultActivity extends AppCompatActivity {
    /**
     * Null until loadAd runs, so every lifecycle hook checks it first; onDestroy sets it back to
     * null.
     */
    private AdView adView;
    private AdRequest adRequest;
    private AdManager helper = null;

    /** Fills one row: the question and its choices, marked against the 1-based pick (0 none). */
    public void addQuestionView(LinearLayout container, int number, TenseQuestion question, int picked) {
        View row = LayoutInflater.from(this).inflate(R.layout.grammar_test_item_result_answer, container, false);
        ((TextView) row.findViewById(R.id.tvQuestion)).setText(number + ". " + question.getQuestion());
        row.findViewById(R.id.tvSolution).setVisibility(View.GONE);
        // Five radio ids, so at most the first five choices of a question are shown; buttons past
        // getChoiceCount() are hidden and get empty text from getChoice.
        int[] choiceIds = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
        for (int i = 0; i < choiceIds.length; i++) {
            RadioButton choice = (RadioButton) row.findViewById(choiceIds[i]);
            choice.setText(question.getChoice(i));
            choice.setVisibility(i < question.getChoiceCount() ? View.VISIBLE : View.GONE);
            // The answer is text compared with the 1-based position: with answer "3" and picked 2,
            // radio2 turns blue with the correct icon and radio1 red with the wrong icon. When the
            // pick is the answer this first branch wins, so a right pick shows blue, never red.
            if (question.getAnswer().equals(String.valueOf(i + 1))) {
                choice.setTextColor(Color.BLUE);
                choice.setButtonDrawable(R.drawable.ic_correct);
            } else if (picked == i + 1) {
                choice.setTextColor(Color.RED);
                choice.setButtonDrawable(R.drawable.ic_wrong);
            }
            // Set on every button, so only the picked one ends up checked; picked 0 leaves the
            // whole row unchecked.
            choice.setChecked(picked == i + 1);
        }
        container.addView(row);
    }

    public void loadAd() {
        adView = (AdView) findViewById(R.id.adView_mainActivity);
        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.id_device_test)).build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retry loading the banner after a delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each failed load queues one more attempt 15000 ms later, so retries
                        // continue until a load succeeds or the view is gone.
                        if (adView != null)
                            adView.loadAd(adRequest);
                    }
                }, 15000);
            }

            @Override
            public void onAdLoaded() {
                View frame = findViewById(R.id.frame_adview);
                // The frame holding the banner stays hidden until an ad has actually loaded, then
                // slides in from the bottom.
                frame.setVisibility(View.VISIBLE);
                frame.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
            }
        });
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        if (helper != null)
            helper.showInterstitial();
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

        // Defaults of 0 and an empty array mean a missing extra shows test 1 with no answer
        // marked.
        int testIndex = getIntent().getIntExtra("curr_tense_test", 0);
        int[] selectedAnswers = getIntent().getIntArrayExtra("selectedarray");
        if (selectedAnswers == null)
            selectedAnswers = new int[0];
        getSupportActionBar().setTitle(getResources().getString(R.string.tenses_test) + " " + (testIndex + 1));
        // Replaces the shared tenseQuestions list; an unreadable asset leaves it empty and the
        // screen shows no rows.
        DataHelper.loadPracticeTenses(this, "test" + (testIndex + 1));
        helper = new AdManager(this);

        LinearLayout container = (LinearLayout) findViewById(R.id.layout_parent_result);
        // A pick array shorter than the question list leaves the later rows unpicked, 0, instead
        // of reading past its end.
        for (int i = 0; i < DataHelper.tenseQuestions.size(); i++)
            addQuestionView(container, i + 1, DataHelper.tenseQuestions.get(i),
                    i < selectedAnswers.length ? selectedAnswers[i] : 0);

        if (DataHelper.adsEnabled)
            loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        // A pending banner retry finds no view and stops.
        adView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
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
