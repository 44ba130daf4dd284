/*
 * Shows one grammar lesson. onCreate reads a group and child position from the launching intent,
 * picks the title and URL string arrays for that group, puts the child's title on the toolbar and
 * loads the child's URL into the WebView. For a few fixed group/child pairs it creates an
 * AdManager, and its showInterstitial is called when the user leaves by the back key or the
 * toolbar up arrow. When DataHelper.adsEnabled is set, a banner is requested. loadAd, the
 * lifecycle callbacks and onDestroy share the adView field, and onDestroy clears it so that any
 * pending retry does nothing.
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

public class GrammarInUseDetail extends AppCompatActivity {
    /**
     * Read in pairs with titles, so the same childPosition gives a lesson's URL and its title.
     */
    private String[] detailUrls;
    private AdRequest adRequest;
    private AdView adView;
    /**
     * Both positions stay 0 when the intent has no extras, and Bundle.getInt also returns 0 for a
     * missing key, so group 0 child 0 is shown by default.
     */
    private int groupPosition = 0;
    private int childPosition = 0;
    private String[] titles;
    /**
     * Stays null for every lesson outside the listed pairs, which makes onBackPressed skip the
     * interstitial.
     */
    private AdManager helper = null;

    /**
     * Must run after setContentView because it looks the banner up in the inflated layout. The
     * listener is set before the first load, so a failure of that first request is retried as
     * well.
     */
    public void loadAd() {
        adView = (AdView) this.findViewById(R.id.adView_mainActivity);
        adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.id_device_test)).build();

        adView.setAdListener(new AdListener() {

            // Each failure posts one retry 15 seconds later on a Handler for the current thread.
            // The retry reuses the same request, and if it fails again it schedules the next one,
            // so retries continue until a load succeeds or adView is cleared.
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Retry loading the banner after a delay
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (adView != null)
                            adView.loadAd(adRequest);
                    }
                }, 15000);
            }

            // The ad frame becomes visible only after a banner has loaded, and it slides in from
            // the bottom.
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
        // Called straight after finishing so that it replaces the exit transition of this activity
        // with a slide to the right.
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

        Bundle b = getIntent().getExtras();
        // The extras carry the position picked on the launching screen. The two keys must match
        // the names that screen used.
        if (b != null) {
            groupPosition = b.getInt("id_group_position");
            childPosition = b.getInt("id_child_position");

        }
        // Only some lessons show an interstitial when leaving
        if (
                (groupPosition == 5 && childPosition == 2)
                        || (groupPosition == 8 && childPosition == 1)
                        ||
                        (groupPosition == 10 && (childPosition == 2 || childPosition == 6))) {

            if (helper == null)
                helper = new AdManager(this);
        }

        // Groups 0 to 10 each select a title array and its matching URL array. childPosition must
        // be within the length of the chosen arrays.
        switch (groupPosition) {
            case 0:
                detailUrls = getResources().getStringArray(R.array.articles_detail);
                titles = getResources().getStringArray(R.array.articles);
                break;
            case 1:
                detailUrls = getResources().getStringArray(R.array.idioms_detail);
                titles = getResources().getStringArray(R.array.idioms);
                break;
            case 2:
                titles = getResources().getStringArray(R.array.phrases);
                detailUrls = getResources().getStringArray(R.array.phrases_detail);
                break;
            case 3:
                detailUrls = getResources().getStringArray(R.array.plural_detail);
                titles = getResources().getStringArray(R.array.plural);
                break;
            case 4:
                titles = getResources().getStringArray(R.array.infinitive);
                detailUrls = getResources().getStringArray(R.array.infinitive_detail);
                break;
            case 5:
                detailUrls = getResources().getStringArray(R.array.conditional_detail);
                titles = getResources().getStringArray(R.array.conditional);
                break;
            case 6:
                detailUrls = getResources().getStringArray(R.array.active_voice_detail);
                titles = getResources().getStringArray(R.array.active_voice);
                break;
            case 7:
                detailUrls = getResources().getStringArray(R.array.question_tag_detail);
                titles = getResources().getStringArray(R.array.question_tag);
                break;
            case 8:
                detailUrls = getResources().getStringArray(R.array.relative_clauses_detail);
                titles = getResources().getStringArray(R.array.relative_clauses);
                break;
            case 9:
                detailUrls = getResources().getStringArray(R.array.common_mistakes_detail);
                titles = getResources().getStringArray(R.array.common_mistakes);
                break;
            case 10:
                detailUrls = getResources().getStringArray(R.array.other_gram_detail);
                titles = getResources().getStringArray(R.array.other_gram);
                break;

        }

        String title = titles[childPosition];

        getSupportActionBar().setTitle(title);
        webView.loadUrl(detailUrls[childPosition]);

        // The banner is requested only when the static flag is set. Without it adView stays null,
        // and pause, resume and destroy skip the banner.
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
        // The toolbar's up arrow takes the same path as the back key, so the interstitial and the
        // slide animation apply there too.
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
