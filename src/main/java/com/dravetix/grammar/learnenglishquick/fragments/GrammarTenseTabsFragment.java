/*
 * Shows an expandable list of lesson groups under two tabs, Tenses and Grammar in use. showLessons
 * builds group rows from a title array and child rows from the string array at the same position
 * in TENSE_LESSONS or GRAMMAR_LESSONS. It replaces the adapter each time a tab is selected. A
 * child click passes the group and child positions to the detail activity of the current tab.
 */
package com.dravetix.grammar.learnenglishquick.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.dravetix.grammar.learnenglishquick.activities.GrammarInUseDetail;
import com.dravetix.grammar.learnenglishquick.activities.GrammarTensesDetail;
import com.dravetix.learnenglishquick.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Tabs Tenses and Grammar in use: lesson groups whose lessons open the detail screens.
 */
public class GrammarTenseTabsFragment extends Fragment {
    /** The lessons of each group of list_tense_title, as GrammarTensesDetail reads them. */
    private static final int[] TENSE_LESSONS = {R.array.past_tense, R.array.present_tense, R.array.future_tense};
    /** The lessons of each group of list_grammar_title, in the order of GrammarInUseDetail's switch. */
    private static final int[] GRAMMAR_LESSONS = {R.array.articles, R.array.idioms, R.array.phrases,
            R.array.plural, R.array.infinitive, R.array.conditional, R.array.active_voice,
            R.array.question_tag, R.array.relative_clauses, R.array.common_mistakes, R.array.other_gram};

    private TabLayout tabs;
    private ExpandableListView lessons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grammar_tabs, container, false);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        lessons = (ExpandableListView) view.findViewById(R.id.lessons);
        tabs.addTab(tabs.newTab().setText(R.string.tenses));
        tabs.addTab(tabs.newTab().setText(R.string.grammar_in_use));
        // Added after the tabs so adding them triggers no rebuild; the explicit showLessons call
        // below fills the list for the default first tab.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showLessons();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        lessons.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tab is read at click time, which matches the adapter because showLessons
                // rebuilds it on every tab change.
                Intent intent = new Intent(getActivity(), isTenses() ? GrammarTensesDetail.class : GrammarInUseDetail.class);
                intent.putExtra("id_group_position", groupPosition);
                intent.putExtra("id_child_position", childPosition);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
        showLessons();
        return view;
    }

    private boolean isTenses() {
        return tabs.getSelectedTabPosition() == 0;
    }

    private void showLessons() {
        // Each call reads the title array again, so switching tabs always shows the current tab's
        // groups.
        String[] groups = getResources().getStringArray(isTenses() ? R.array.list_tense_title : R.array.list_grammar_title);
        int[] lessonArrays = isTenses() ? TENSE_LESSONS : GRAMMAR_LESSONS;
        List<Map<String, String>> groupRows = new ArrayList<>();
        List<List<Map<String, String>>> lessonRows = new ArrayList<>();
        // Groups pair with lesson arrays by index, so group 2 of list_tense_title takes
        // R.array.future_tense. The title array must have no more entries than the matching table,
        // or lessonArrays[i] runs out of range.
        for (int i = 0; i < groups.length; i++) {
            groupRows.add(Collections.singletonMap("title", groups[i]));
            List<Map<String, String>> rows = new ArrayList<>();
            for (String lesson : getResources().getStringArray(lessonArrays[i]))
                rows.add(Collections.singletonMap("title", lesson));
            lessonRows.add(rows);
        }
        // One key, "title", feeds text1 in both the group and child layouts, so each singleton map
        // supplies exactly the text its row shows.
        String[] from = {"title"};
        int[] to = {android.R.id.text1};
        lessons.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                groupRows, android.R.layout.simple_expandable_list_item_1, from, to,
                lessonRows, android.R.layout.simple_list_item_1, from, to));
    }
}
