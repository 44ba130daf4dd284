/*
 * Lists the grammar tests of one of two question sets, chosen by a Part 1 / Part 2 tab: the first
 * tab reads DataHelper.practiceQuestions and the second DataHelper.grammarQuestions. The rows are
 * rebuilt whenever a tab is selected and on each resume. A click starts the matching test screen
 * with the row's 0-based position.
 */
package com.dravetix.grammar.learnenglishquick.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravetix.grammar.learnenglishquick.activities.GrammarTestActivity;
import com.dravetix.grammar.learnenglishquick.activities.GrammarTestTwoActivity;
import com.dravetix.grammar.learnenglishquick.data.Config;
import com.dravetix.grammar.learnenglishquick.data.DataHelper;
import com.dravetix.learnenglishquick.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs Part 1 and Part 2, each listing its grammar tests of Config.questionsPerTest questions.
 */
public class GrammarPartTabsFragment extends ListFragment {
    private TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_list, container, false);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.part_1));
        tabs.addTab(tabs.newTab().setText(R.string.part_2));
        // Registered after both tabs are added, so adding them fires no callback; the first added
        // tab is selected by default, and onResume fills the list.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTests();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The question lists load in the background, so the rows are counted again here.
        showTests();
    }

    /**
     * Valid only after onCreateView has set tabs.
     */
    private boolean isPartOne() {
        return tabs.getSelectedTabPosition() == 0;
    }

    private void showTests() {
        // Integer division drops a partial test: 25 questions make 2 tests, and fewer than 10 make
        // none.
        int testCount = (isPartOne() ? DataHelper.practiceQuestions : DataHelper.grammarQuestions).size() / Config.questionsPerTest;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < testCount; i++)
            rows.add(getString(R.string.grammar_test) + " " + (i + 1));
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), isPartOne() ? GrammarTestActivity.class : GrammarTestTwoActivity.class);
        // The position is 0-based while the label shows position + 1, so the row "Grammar Test 2"
        // sends 1.
        intent.putExtra("id_practice", position);
        startActivity(intent);
    }
}
