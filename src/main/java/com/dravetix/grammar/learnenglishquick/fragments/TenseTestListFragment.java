/*
 * Builds a two-line row for each consecutively numbered tense test asset, showing its saved
 * percent and, when flagged, a completed mark from DataHelper. A click opens TensesTestActivity
 * with the row's 0-based position, the same index the saved progress keys use.
 */
package com.dravetix.grammar.learnenglishquick.fragments;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravetix.grammar.learnenglishquick.activities.TensesTestActivity;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per tense test asset (test1.json, test2.json, ...) with its saved progress.
 */
public class TenseTestListFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so coming back from a test shows its new progress.
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < countTests(); i++) {
            Map<String, String> row = new HashMap<>();
            row.put("title", getString(R.string.tenses_test) + " " + (i + 1));
            // The stored value is done * 100 / total from saveTensePercent, so 7 of 20 answered
            // shows 35; a test never saved reads 0.
            String progress = getString(R.string.progress, DataHelper.getTensePercent(getActivity(), i));
            if (DataHelper.isCompleted(getActivity(), i))
                progress += " - " + getString(R.string.completed);
            row.put("progress", progress);
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "progress"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private int countTests() {
        int count = 0;
        try {
            List<String> assets = Arrays.asList(getActivity().getAssets().list(""));
            // Counting stops at the first gap: with test1, test2 and test4 present the count is 2,
            // and test4 gets no row.
            while (assets.contains("test" + (count + 1) + ".json"))
                count++;
        } catch (IOException e) {
            // A failed listing leaves count at 0, giving an empty list.
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TensesTestActivity.class);
        intent.putExtra("curr_tense_test", position);
        startActivity(intent);
    }
}
