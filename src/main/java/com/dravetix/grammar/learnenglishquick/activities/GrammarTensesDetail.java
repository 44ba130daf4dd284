/*
 * Shows one tense lesson in a WebView. onCreate reads a group (0 past, 1 present, 2 future) and a
 * child position from the intent. The toolbar title comes from list_tense_title at the group
 * index, and the subtitle and the URL come from the group's own arrays at the child index. A few
 * fixed group/child pairs get an AdManager, whose showInterstitial runs on back or up. When
 * DataHelper.adsEnabled is set, a banner is loaded and retried through the shared adView and
 * adRequest fields, and onDestroy clears adView so that pending retries stop.
 */
package com.dravetix.grammar.learnenglishquick.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dravetix.grammar.learnenglishquick.data.AdManager;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GrammarTensesDetail extends AppCompatActivity {
    private String[] detailUrls;
    /**
     * Read in pairs with detailUrls for the chosen group, so that childPosition picks the subtitle
     * and the page of the same tense.
     */
    private String[] tenseNames;
    private AdRequest adRequest;
    private AdView adView;
    private int groupPosition = 0;
    private int childPosition = 0;
    /**
     * Indexed by groupPosition, not childPosition, so it needs at least three entries for groups 0
     * to 2.
     */
    private String[] titles;
    /**
     * Created only for the pairs checked in onCreate. If it stays null, leaving the screen shows
     * no interstitial.
     */
    private AdManager helper = null;

    public void loadAd() {
        adView = (AdView) this.findViewById(R.id.adView_mainActivity);
        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.id_device_test)).build();

        // Set before the first load, so the first request's failure also starts the retry chain.
        adView.setAdListener(new AdListener() {

            // Retries every 15 seconds with the same request until a load succeeds, and stops once
            // onDestroy has cleared adView.
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Retry loading the banner after a delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (adView != null) {
                            // Besides the view, the request is also checked before each retry.
                            if (adRequest != null) {
                                adView.loadAd(adRequest);
                            }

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
        // Applies a slide-to-the-right exit transition straight after the activity finishes.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.detail_grammar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        WebView webView = (WebView) findViewById(R.id.webView1);
        titles = getResources().getStringArray(R.array.list_tense_title);

        Bundle b = getIntent().getExtras();
        // With no extras, both positions default to 0, which is the first past-tense lesson.
        if (b != null) {
            groupPosition = b.getInt("id_group_position");
            childPosition = b.getInt("id_child_position");
        }

        // Only some lessons show an interstitial when leaving
        if ((groupPosition == 0 && childPosition == 3)
                || (groupPosition == 1 && (childPosition == 2 || childPosition == 6))
                || (groupPosition == 2 && childPosition == 1)) {
            if (helper == null)
                helper = new AdManager(this);
        }
        // Only groups 0, 1 and 2 select arrays. childPosition must be within the length of the
        // selected group's arrays.
        switch (groupPosition) {
            case 0:
                detailUrls = getResources().getStringArray(R.array.past_tense_detail);
                tenseNames = getResources().getStringArray(R.array.past_tense);
                break;
            case 1:
                detailUrls = getResources().getStringArray(R.array.present_tense_detail);
                tenseNames = getResources().getStringArray(R.array.present_tense);
                break;
            case 2:
                detailUrls = getResources().getStringArray(R.array.future_tense_detail);
                tenseNames = getResources().getStringArray(R.array.future_tense);
                break;
        }

        getSupportActionBar().setTitle(titles[groupPosition]);
        getSupportActionBar().setSubtitle(tenseNames[childPosition]);
        webView.loadUrl(detailUrls[childPosition]);

        // The banner is only requested after the page starts loading. Without the flag, adView
        // stays null and the lifecycle calls skip it.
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
        // The up arrow goes through onBackPressed, so it gets the same interstitial and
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
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }
}
