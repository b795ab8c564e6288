/*
 * Shows the history screen: a RecyclerView of entries, an empty-state layout, and a spinner that
 * sets the filter and reloads. The adapter is made in onCreate, so it exists before onCreateView
 * attaches it, and showEntries and showEmpty switch which of the two layouts is visible. Entry
 * taps go from EntryAdapter to entryClickListener and on to the host's HostListener, which
 * onAttach requires and onDetach clears. setPresenter must have run before reload or a spinner
 * selection, since both call the presenter directly.
 */
package com.gmail.bigmeapps.babywords.history;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.babywords.R;
import com.gmail.bigmeapps.babywords.data.Word;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment implements HistoryView {

    private HistoryPresenter presenter;
    private EntryAdapter adapter;
    private View noEntriesLayout;
    private View entriesLayout;

    /**
     * Set in onAttach from the host context; null after onDetach.
     */
    private HostListener listener;
    /**
     * Null-checked because onDetach() clears the host listener.
     */
    private EntryClickListener entryClickListener = new EntryClickListener() {
        @Override
        public void onEntryClicked(int id) {
            if(listener != null){
                listener.onEntrySelected(id);
            }
        }
    };


    public HistoryFragment() {
        // Required empty public constructor
    }

    public interface HostListener {
        void onEntrySelected(int id);
    }

    public interface EntryClickListener {
        void onEntryClicked(int id);
    }



    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Loads again with whatever filter, baby and birth date the presenter currently holds.
     */
    public void reload(){
       presenter.load();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_history, container, false);

        RecyclerView recyclerView = root.findViewById(R.id.history_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter comes from onCreate(Bundle), which creates it with an empty list.
        recyclerView.setAdapter(adapter);

        entriesLayout = root.findViewById(R.id.entries_layout);
        noEntriesLayout = root.findViewById(R.id.no_entries_layout);

        AppCompatSpinner filterSpinner = root.findViewById(R.id.filter_spinner);
        String[] filterArray = getResources()
                .getStringArray(R.array.filter_spinner_array);

        FilterSpinnerAdapter filterSpinnerAdapter = new FilterSpinnerAdapter
                (root.getContext(), filterArray);

        filterSpinner.setAdapter(filterSpinnerAdapter);


        filterSpinner.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions must match the order of filter_spinner_array: 0 all, 1 words, 2
                // phrases. Any other position keeps the old filter but still reloads.
                switch (position){
                    case 0:
                        presenter.setFilter(HistoryFilter.ALL_ENTRIES);
                        break;
                    case 1:
                        presenter.setFilter(HistoryFilter.WORDS);
                        break;
                    case 2:
                        presenter.setFilter(HistoryFilter.PHRASES);
                        break;
                }
                presenter.load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return root;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement HostListener, instead of on the
        // first tap.
        if (context instanceof HostListener) {
            listener = (HostListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void setPresenter(HistoryPresenter presenter) {
        // checkNotNull throws NullPointerException for a null presenter.
        this.presenter = com.google.common.base.Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showEntries(List<Word> words, String dateOfBirth) {
        // updateEntries also notifies the adapter, so every row rebinds with the new list and
        // birth date.
        adapter.updateEntries(words, dateOfBirth);
        entriesLayout.setVisibility(View.VISIBLE);
        noEntriesLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty, so getItemCount is 0 until the first showEntries. getContext() works here
        // because onAttach runs before onCreate.
        adapter = new EntryAdapter(new ArrayList<Word>(0),
                getContext(), entryClickListener);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void showEmpty() {
        entriesLayout.setVisibility(View.GONE);
        noEntriesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An ArrayAdapter that hands the drop-down theme to ThemedSpinnerAdapter.Helper, so drop-down
     * rows are inflated with the theme the spinner sets rather than the context's own.
     */
    private static class FilterSpinnerAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter{

        private final ThemedSpinnerAdapter.Helper helper;

        public FilterSpinnerAdapter(Context context, String[] items) {
            super(context, android.R.layout.simple_list_item_1, items);
            helper = new ThemedSpinnerAdapter.Helper(context);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Inflate the drop down using the helper's LayoutInflater
            LayoutInflater inflater = helper.getDropDownViewInflater();
            View view;
            // Reuses a recycled drop-down row when one is given; otherwise inflates a new one with
            // the themed inflater.
            if (convertView == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }

            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(getItem(position));
            return view;
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            return helper.getDropDownViewTheme();
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            helper.setDropDownViewTheme(theme);
        }
    }
}
