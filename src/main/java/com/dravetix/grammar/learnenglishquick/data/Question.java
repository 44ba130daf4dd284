/*
 * Holds one grammar test question parsed from a JSON object with question, options, answer and
 * solution fields; the constructor throws JSONException when any of them is missing.
 */
package com.dravetix.grammar.learnenglishquick.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A grammar test question: four options, the answer "1".."4" and a short solution.
 */
public class Question {
    private final String question;
    /**
     * Fixed at four slots: only the first four entries of the options array are read, and an array
     * with fewer than four makes getString throw.
     */
    private final String[] options = new String[4];
    private final String answer;
    private final String solution;

    public Question(JSONObject json) throws JSONException {
        question = json.getString("question");
        JSONArray optionArray = json.getJSONArray("options");
        for (int i = 0; i < options.length; i++)
            options[i] = optionArray.getString(i);
        // Kept as text; the tests parse it and subtract one to get the option index, so "3"
        // selects getOptionC.
        answer = json.getString("answer");
        solution = json.getString("solution");
    }

    public String getQuestion() {
        return question;
    }

    public String getOptionA() {
        return options[0];
    }

    public String getOptionB() {
        return options[1];
    }

    public String getOptionC() {
        return options[2];
    }

    public String getOptionD() {
        return options[3];
    }

    public String getAnswer() {
        return answer;
    }

    public String getSolution() {
        return solution;
    }
}
