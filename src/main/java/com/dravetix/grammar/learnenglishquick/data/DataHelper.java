package com.dravetix.grammar.learnenglishquick.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dravetix.learnenglishquick.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The question lists read from the JSON assets, the app's saved scores and flags, and the store
 * pages.
 */
public class DataHelper {
    public static boolean adsEnabled = true;
    /** Grammar test part 1, from asset "medium". */
    public static ArrayList<Question> practiceQuestions = new ArrayList<>();
    /** Grammar test part 2, from asset "hard". */
    public static ArrayList<Question> grammarQuestions = new ArrayList<>();
    /** The tense test last loaded by loadPracticeTenses. */
    public static ArrayList<TenseQuestion> tenseQuestions = new ArrayList<>();

    private static final String PREFS = "PrefsApp";

    /** The questions of asset name + ".json"; empty when it is missing or unreadable. */
    public static ArrayList<Question> readQuestions(Context context, String name) {
        ArrayList<Question> questions = new ArrayList<>();
        try {
            JSONArray array = readAsset(context, name);
            for (int i = 0; i < array.length(); i++)
                questions.add(new Question(array.getJSONObject(i)));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return questions;
    }

    /** Sets tenseQuestions from asset name + ".json", "test1" for the first tense test. */
    public static void loadPracticeTenses(Context context, String name) {
        ArrayList<TenseQuestion> questions = new ArrayList<>();
        try {
            JSONArray array = readAsset(context, name);
            for (int i = 0; i < array.length(); i++)
                questions.add(new TenseQuestion(array.getJSONObject(i)));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        tenseQuestions = questions;
    }

    private static JSONArray readAsset(Context context, String name) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(name + ".json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** Best score key of grammar test part 1, number id. */
    public static String grammarTestKey(int id) {
        return "grammar_test_" + id;
    }

    /** Best score key of grammar test part 2, number id. */
    public static String grammarTestTwoKey(int id) {
        return "grammar_test_two_" + id;
    }

    /** Best score key of tense test id. */
    public static String tensesTestKey(int id) {
        return "tenses_test_" + id;
    }

    /** Saves how far tense test testIndex got, as a percent of its questions. */
    public static void saveTensePercent(Context context, int done, int total, int testIndex) {
        saveInt(context, "tense_percent_" + testIndex, total > 0 ? done * 100 / total : 0);
    }

    public static int getTensePercent(Context context, int testIndex) {
        return getInt(context, "tense_percent_" + testIndex);
    }

    public static void saveCompleted(Context context, int testIndex, boolean completed) {
        saveBoolean(context, "tense_completed_" + testIndex, completed);
    }

    public static boolean isCompleted(Context context, int testIndex) {
        return getBoolean(context, "tense_completed_" + testIndex);
    }

    /** Opens this app's page in the store. */
    public static void rateApp(Context context) {
        openStore(context, "market://details?id=" + context.getPackageName());
    }

    /** Opens the store's list of the maker's apps. */
    public static void showMoreApps(Context context) {
        openStore(context, context.getString(R.string.more_apps_url));
    }

    private static void openStore(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
