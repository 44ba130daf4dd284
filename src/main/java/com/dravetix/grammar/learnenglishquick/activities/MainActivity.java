/*
 * Hosts the app's navigation drawer: drawer items swap fragments into fragment_container and set
 * the toolbar title, while the rate and privacy items act directly. onCreate builds the drawer
 * with the tense-test list as the first screen, then loads the question lists into DataHelper on a
 * separate thread. With the drawer closed, back presses go through handleBackPress, which picks a
 * more-apps, rating or exit dialog from a stored back-press counter and two stored flags. An
 * optional banner ad follows the activity's pause, resume and destroy.
 */
package com.dravetix.grammar.learnenglishquick.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.fragments.GrammarPartTabsFragment;
import com.dravetix.grammar.learnenglishquick.fragments.GrammarTenseTabsFragment;
import com.dravetix.grammar.learnenglishquick.fragments.TenseTestListFragment;
import com.dravetix.learnenglishquick.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    //Variable ads
    private AdView adView;
    private AdRequest adRequest;

    /**
     * Must run first in onCreate because it sets the content view that every later findViewById
     * depends on, including nav_view. syncState aligns the toolbar's drawer icon with the drawer's
     * current open state.
     */
    private void setupDrawer() {
        setContentView(R.layout.new_activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.tenses_test));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TenseTestListFragment tenseTestListFragment = new TenseTestListFragment();
        fragmentTransaction.replace(R.id.fragment_container, tenseTestListFragment);
        fragmentTransaction.commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * The counter lives in Config and is mirrored to storage, so the value read back is the one
     * just saved. The flags are set only by the OK or Install buttons of the more-apps dialog and
     * the Rate button of the rating dialog. If neither flag is set, parity decides: even shows
     * more apps, odd shows rating. If only more apps is set, rating shows. If only rating is set,
     * parity picks more apps (even) or exit (odd). If both are set, exit shows. Example: neither
     * set and the count becomes 3 gives the rating dialog.
     */
    private void handleBackPress()
    {
        Config.backPressCount++;
        DataHelper.saveInt(MainActivity.this, "back_press",Config.backPressCount);
        int backpressItem= DataHelper.getInt(MainActivity.this,"back_press");
        Boolean isRatingDialogShowed = DataHelper.getBoolean(MainActivity.this,"rating_dialog");
        Boolean isMoreAppDialogShown = DataHelper.getBoolean(MainActivity.this, "moreapp_dialog");

        if (!isMoreAppDialogShown && !isRatingDialogShowed){
            switch (backpressItem % 2){
                case 0:
                    showMoreAppDialog();
                    break;

                case  1:
                    showRatingDialog();
                    break;
            }
            return;
        }
        if (isMoreAppDialogShown && !isRatingDialogShowed) {
            showRatingDialog();
            return;
        } else if (!isMoreAppDialogShown && isRatingDialogShowed) {
            switch (backpressItem % 2){
                case  0:
                    showMoreAppDialog();
                    break;

                case  1:
                    showExitDialog();
                    break;
            }
            return;
        } else {
            showExitDialog();
            return;
        }
    }

    /**
     * Each call commits the transaction it is given, and a transaction cannot be committed twice,
     * so callers must pass a fresh one.
     */
    public void showFragment(final FragmentTransaction fragmentTransaction, final Fragment fragment) {
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * A transaction is begun for every item, but only the three fragment items commit it. For the
     * rate and privacy items it is dropped unused.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Create a new fragment and specify the fragment to show based on nav item clicked
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (id == R.id.nav_tense_test) {
            TenseTestListFragment tenseTestListFragment = new TenseTestListFragment();
            showFragment(fragmentTransaction, tenseTestListFragment);
            setTitle(getResources().getString(R.string.tenses_test));
        } else if (id == R.id.nav_grammar_inuse) {
            GrammarTenseTabsFragment grammarTenseTabsFragment = new GrammarTenseTabsFragment();
            showFragment(fragmentTransaction, grammarTenseTabsFragment);
            setTitle(getResources().getString(R.string.grammar));
        } else if (id == R.id.nav_grammar_test) {
            GrammarPartTabsFragment grammarPartTabsFragment = new GrammarPartTabsFragment();
            showFragment(fragmentTransaction, grammarPartTabsFragment);
            setTitle(getResources().getString(R.string.grammar_test));

        } else if (id == R.id.drawer_rate_us) {
            // The toast appears right after the store page is requested, whether or not a rating
            // is left.
            DataHelper.rateApp(MainActivity.this);
            Toast.makeText(MainActivity.this,getResources().getString(R.string.thank_for_your_review), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.drawer_privacy) {
            Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }

        // Close the drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes for every item, and returning true keeps the item shown as selected.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Runs on the background thread started in onCreate. Practice questions come from the "medium"
     * set, and grammar questions, which the result screen pages through, come from the "hard" set.
     * The empty lists assigned first are replaced once reading finishes.
     */
    public void loadQuestions() {
        DataHelper.practiceQuestions = new ArrayList<>();
        DataHelper.grammarQuestions = new ArrayList<>();
        DataHelper.practiceQuestions = DataHelper.readQuestions(MainActivity.this, "medium");
        DataHelper.grammarQuestions = DataHelper.readQuestions(MainActivity.this, "hard");
    }

    /**
     * Exit finishes the activity without setting moreapp_dialog, so this dialog stays eligible
     * later. OK and Install behave alike: they record the flag, so handleBackPress stops choosing
     * this dialog, then open the more-apps page.
     */
    public void showMoreAppDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.more_app_exit_dialog);
        TextView btExit =    (TextView) dialog.findViewById(R.id.bt_exit);
        TextView btOk =  (TextView) dialog.findViewById(R.id.bt_ok);
        Button btInstall =  (Button) dialog.findViewById(R.id.btnInstall);

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.finish();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataHelper.saveBoolean(MainActivity.this, "moreapp_dialog", true);
                if (dialog != null) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                DataHelper.showMoreApps(MainActivity.this);
            }
        });
        btInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataHelper.saveBoolean(MainActivity.this, "moreapp_dialog", true);
                if (dialog != null) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                DataHelper.showMoreApps(MainActivity.this);
            }
        });

        // Skipping show while finishing avoids attaching a dialog window to an activity that is
        // closing.
        if(!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Only Rate sets rating_dialog. Exit finishes without it, so the rating dialog remains
     * eligible on later back presses.
     */
    public void showRatingDialog(){
        String message = getResources().getString(R.string.rating_confirmation);

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);

        //Set content to dialog
        TextView txtMessage = (TextView) dialog.findViewById(R.id.tvDescription);
        txtMessage.setText(message);

        //Initial two buttons
        TextView btRate = (TextView) dialog.findViewById(R.id.bt_rate);
        TextView btExit = (TextView) dialog.findViewById(R.id.bt_exit);

        btRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.cancel();
                    dialog.dismiss();
                }

                // Records rating_dialog, which handleBackPress reads, and isFirstRunExit in
                // PrefsAppExit before opening the store page.
                DataHelper.saveBoolean(MainActivity.this, "rating_dialog", true);
                SharedPreferences settings = getSharedPreferences("PrefsAppExit", 0);
                settings.edit().putBoolean("isFirstRunExit", false).apply();
                DataHelper.rateApp(MainActivity.this);
            }
        });

        btExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });
        if(!isFinishing()){
            dialog.show();
        }
    }

    /**
     * The final dialog once both flags are set: Yes finishes the activity and No only closes the
     * dialog, leaving the app open.
     */
    public void showExitDialog(){
        String message = getResources().getString(R.string.exit_confirmation);

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        //Set content to dialog
        TextView txtMessage = (TextView) dialog.findViewById(R.id.tvDescription);
        txtMessage.setText(message);

        //Initial two buttons
        TextView btYes = (TextView) dialog.findViewById(R.id.bt_yes);
        TextView btNo = (TextView) dialog.findViewById(R.id.bt_no);

        btYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });

        btNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(dialog!=null){
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });

        if(!isFinishing()){
            dialog.show();
        }
    }

    /**
     * Same banner setup as the result screen, but here a failed load is not retried, and the frame
     * stays hidden until a load succeeds.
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

        });
        if (adView != null)
            adView.loadAd(adRequest);
    }
    /**
     * An open drawer takes the back press. Only with it closed does the dialog sequence run, and
     * the activity never finishes here directly.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            handleBackPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupDrawer();
        // Using thread
        Thread loadingThread = new Thread() {
            @Override
            public void run() {
                MainActivity.this.loadQuestions();
            }
        };
        // Question files are read off the main thread so the first screen appears without waiting.
        // onCreate does not wait for the thread to end.
        loadingThread.start();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        if(DataHelper.adsEnabled) {
            setupAds();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy ads
        if (adView != null)
            adView.destroy();
        // Clears the static tense question list along with the activity, and leaves the grammar
        // and practice lists in place.
        DataHelper.tenseQuestions = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the rate action are handled here, and other items fall through to the default
        // handling.
        int id = item.getItemId();

        if (android.R.id.home == id) {
            onBackPressed();
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_rate) {
            DataHelper.rateApp(MainActivity.this);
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
