/*
 * Holds one tense test question parsed from JSON, with a choice array sized to whatever the
 * choices field contains and the answer kept as text.
 */
package com.dravetix.grammar.learnenglishquick.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tense test question with 2 to 5 choices and the answer "1".."5".
 */
public class TenseQuestion {
    private final String question;
    private final String[] choices;
    private final String answer;

    public TenseQuestion(JSONObject json) throws JSONException {
        question = json.getString("question");
        JSONArray choiceArray = json.getJSONArray("choices");
        // Sized from the JSON array, so the count varies per question and getChoiceCount reports
        // it.
        choices = new String[choiceArray.length()];
        for (int i = 0; i < choices.length; i++)
            choices[i] = choiceArray.getString(i);
        answer = json.getString("answer");
    }

    public String getQuestion() {
        return question;
    }

    /** The choice at a 0-based position, or "" past the last one. */
    public String getChoice(int position) {
        // Positions past the end yield "" instead of an exception, which lets a fixed row of five
        // buttons ask for all five.
        return position < choices.length ? choices[position] : "";
    }

    /**
     * getChoiceA to getChoiceE map to positions 0 to 4 through getChoice.
     */
    public String getChoiceA() {
        return getChoice(0);
    }

    public String getChoiceB() {
        return getChoice(1);
    }

    public String getChoiceC() {
        return getChoice(2);
    }

    public String getChoiceD() {
        return getChoice(3);
    }

    public String getChoiceE() {
        return getChoice(4);
    }

    public int getChoiceCount() {
        return choices.length;
    }

    public String getAnswer() {
        return answer;
    }
}
