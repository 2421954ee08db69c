/*
 * Reads tagMac from the hosting activity's intent and opens the default Realm in onStart. It loads
 * that tag's events through the interactor and copies them into a RecyclerView adapter, then
 * closes the Realm in onStop. Each row shows the alarm type's name, a relative time and the notes.
 * The adapter and its rows are inner classes, so they reach the fragment's activity for fonts and
 * date formatting; rows can therefore be created and bound only while the fragment is attached.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.interactors.HistoryEventInteractor;
import com.raltalin.gotracker.domain.interactors.impl.HistoryEventInteractorImpl;
import com.raltalin.gotracker.domain.model.HistoryEventModel;
import com.raltalin.gotracker.presentation.ui.utils.Util;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one tag's history events, newest first, with their notes.
 */
public class TagHistoryFragment extends Fragment {

    private static final String TAG = "TagHistoryFragment";

    @BindView(R.id.tag_history_title)
    protected TextView mTitle;
    @BindView(R.id.tag_history_recycler_view)
    protected RecyclerView mRecyclerView;

    /**
     * This is null when the activity was started without the TAG_MAC extra, and it is then handed
     * to getAllByMac as it is.
     */
    private String tagMac;
    /**
     * Open only between onStart and onStop. Each onStart opens a new instance and gives it to the
     * interactor before any query runs.
     */
    private Realm realm;
    private HistoryEventInteractor historyEventInteractor;
    /**
     * Created with the view in onCreateView, which runs before onStart, so onStart always has an
     * adapter to fill.
     */
    private HistoryAdapter adapter;

    public static TagHistoryFragment newInstance() {
        return new TagHistoryFragment();
    }

    @OnClick(R.id.tag_history_back_button)
    protected void backPressed() {
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagMac = getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_MAC");
        historyEventInteractor = new HistoryEventInteractorImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_history, container, false);
        ButterKnife.bind(this, view);
        mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryAdapter();
        mRecyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        realm = Realm.getDefaultInstance();
        // setRealm comes before the query, so the interactor reads through the instance opened
        // here, the same one that onStop closes.
        historyEventInteractor.setRealm(realm);
        // getAllByMac sorts newest first and gives null for a tag without events.
        List<HistoryEventModel> events = historyEventInteractor.getAllByMac(tagMac);
        // A null result becomes an empty list, because setEvents iterates its argument. The list
        // is reloaded on every onStart, so events added while the screen was stopped show up on
        // return.
        adapter.setEvents(events != null ? events : new ArrayList<>());
        // A full refresh, because setEvents replaces every element and records no changes per
        // item.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        realm.close();
    }

    protected class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ItemHolder> {

        private List<HistoryEventModel> events = new ArrayList<>();

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent without attaching it, so the row gets the RecyclerView's
            // layout params; the RecyclerView attaches it itself.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_history, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(events.get(position));
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        /**
         * Copies the elements, so the adapter keeps its own list.
         */
        public void setEvents(List<HistoryEventModel> events) {
            this.events.clear();
            this.events.addAll(events);
        }

        protected class ItemHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.item_tag_history_name)
            protected TextView mName;
            @BindView(R.id.item_tag_history_time)
            protected TextView mTime;
            @BindView(R.id.item_tag_history_notes)
            protected TextView mNotes;

            public ItemHolder(View itemView) {
                super(itemView);
                // Fonts are loaded from assets once for each holder, when the RecyclerView creates
                // it, not on every bind.
                ButterKnife.bind(this, itemView);
                mName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf"));
                Typeface medium = Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf");
                mTime.setTypeface(medium);
                mNotes.setTypeface(medium);
            }

            public void bind(HistoryEventModel event) {
                // getNameRes gives a string resource id, so setText(int) looks up the localized
                // text.
                mName.setText(event.getAlarmType().getNameRes());
                mTime.setText(Util.formatRelativeDateTime(getActivity(), event.getDate()));
                mNotes.setText(event.getNotes());
            }
        }
    }
}
