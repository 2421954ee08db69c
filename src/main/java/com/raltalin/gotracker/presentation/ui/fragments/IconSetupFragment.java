/*
 * Shows a titled three-column grid of tag icons. When the hosting activity was opened for a result
 * by TagSetupActivity, it returns the tapped icon's code as that result. onCreateView inflates the
 * layout, binds views through ButterKnife, sets the title font and fills the grid. The adapter
 * holds the list of icon codes, and each ItemHolder keeps the code it last displayed so its click
 * handler can report it. Clicks in any other launch context do nothing.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.TagSymbol;
import com.raltalin.gotracker.presentation.ui.activities.TagSetupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class IconSetupFragment extends Fragment {

    private static final String TAG = "IconSetupFragment";

    @BindView(R.id.icon_setup_title) TextView mTitle;

    private RecyclerView recyclerView;
    private RecycleViewAdapter adapter;

    public static IconSetupFragment newInstance() {
        return new IconSetupFragment();
    }

    public IconSetupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_icon_setup, container, false);
        ButterKnife.bind(this, rootView);
        // Loads the title font from app assets on every view creation; getActivity is non-null
        // here because the fragment is attached while its view is created.
        mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf"));

        recyclerView = rootView.findViewById(R.id.icon_setup_recycler_view);
        // Three columns, so the nine codes from populateIconList lay out as three rows of three.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        populateIconList();

        return rootView;
    }

    @OnClick(R.id.icon_setup_back_button)
    void backPressed(){
        getActivity().onBackPressed();
    }

    /**
     * Takes the codes of the first nine TagSymbol constants in declaration order. With fewer than
     * nine constants, values() indexing throws ArrayIndexOutOfBoundsException; any constants past
     * the ninth are not shown.
     */
    private void populateIconList() {
        final List<String> items = new ArrayList<String>(
                Arrays.asList(TagSymbol.values()[0].getCode(),
                              TagSymbol.values()[1].getCode(),
                              TagSymbol.values()[2].getCode(),
                              TagSymbol.values()[3].getCode(),
                              TagSymbol.values()[4].getCode(),
                              TagSymbol.values()[5].getCode(),
                              TagSymbol.values()[6].getCode(),
                              TagSymbol.values()[7].getCode(),
                              TagSymbol.values()[8].getCode()));

        // The first call creates the adapter and attaches it to the RecyclerView; later calls on
        // the same fragment swap in the new list and request a full redraw.
        if(adapter == null) {
            adapter = new RecycleViewAdapter(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * A non-static inner class, so the adapter and its holders can call the fragment's getActivity
     * for inflation and for returning results.
     */
    protected class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ItemHolder> {

        private List<String> mItems;

        public RecycleViewAdapter(final List<String> items) {
            mItems = items;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View itemView = inflater.inflate(R.layout.item_icon_setup, parent, false);
            return new ItemHolder(itemView);
        }

        public void bindItemHolder(ItemHolder holder, int position) {
            // position indexes straight into mItems; RecyclerView keeps it below getItemCount.
            holder.setSymbol(mItems.get(position));
        }


        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Replaces the list reference without notifying, so the caller must call
         * notifyDataSetChanged afterwards, as populateIconList does.
         */
        public void setItems(List<String> items) {
            mItems = items;
        }


        protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            @BindView(R.id.item_icon_setup_icon) TextView mTagSetupSymbol;

            /**
             * Code bound most recently; because holders are recycled, setSymbol overwrites it and
             * onClick reports the icon currently shown.
             */
            private String symbol;


            public ItemHolder(View itemView) {
                super(itemView);
                // The whole cell is the click target, not only the symbol label.
                itemView.setOnClickListener(this);
                ButterKnife.bind(this, itemView);
                // Each new holder loads the font asset again, and the symbol code text is drawn in
                // that font.
                mTagSetupSymbol.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "go-tracker.ttf"));
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
                mTagSetupSymbol.setText(this.symbol);
            }

            @Override
            public void onClick(View v) {
                // getCallingActivity is non-null only when the activity was started with
                // startActivityForResult. So a result is returned only in that case, and only when
                // the caller is TagSetupActivity.
                if(getActivity().getCallingActivity() != null &&
                        getActivity().getCallingActivity().getClassName().equals(TagSetupActivity.class.getName())) {
                    Timber.v("" + getActivity().getCallingActivity().getClassName().equals(TagSetupActivity.class.getName()));
                    Intent intent = new Intent();
                    Timber.v(symbol);
                    // The code goes back under this extra key with RESULT_OK, and finish closes
                    // the activity so the caller's onActivityResult receives it.
                    intent.putExtra("com.raltalin.gotracker.TAG_SYMBOL", symbol);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }
}
