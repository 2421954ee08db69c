/*
 * Reads the tag's MAC from the hosting activity's intent and shows a list with one row per
 * TagFunction. The adapter maps each list position straight to the enum's ordinal, and each holder
 * keeps the function it was last bound to, so a tap passes exactly that function to openTagSetup.
 * openTagSetup starts TagSetupActivity with the MAC and the function's constant name. It then
 * finishes the current activity, so back from the setup screen does not return here.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.TagFunction;
import com.raltalin.gotracker.presentation.ui.activities.TagSetupActivity;

/**
 * Lists the tag functions. Choosing one opens TagSetupActivity for the tag with that function and
 * closes this screen.
 */
public class TagFunctionSetupFragment extends Fragment {

    private static final String TAG = "TagFunctionSetupFragment";

    @BindView(R.id.tag_function_setup_title)
    protected TextView mTitle;
    @BindView(R.id.tag_function_setup_recycler_view)
    protected RecyclerView mRecyclerView;

    /**
     * Set in onCreate before any row exists; if the intent has no TAG_MAC extra it is null and is
     * passed on as null.
     */
    private String tagMac;

    public static TagFunctionSetupFragment newInstance() {
        return new TagFunctionSetupFragment();
    }

    @OnClick(R.id.tag_function_setup_back_button)
    protected void backPressed() {
        // Leaves without starting setup.
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagMac = getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_MAC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_function_setup, container, false);
        ButterKnife.bind(this, view);
        mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf"));
        // Shows the rows as a vertical list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads only the enum, so it needs no data and no refresh.
        mRecyclerView.setAdapter(new TagFunctionsAdapter());
        return view;
    }

    private void openTagSetup(TagFunction tagFunction) {
        Intent intent = new Intent(getActivity(), TagSetupActivity.class);
        intent.putExtra("com.raltalin.gotracker.TAG_MAC", tagMac);
        // Read back with TagFunction.valueOf, so the constant's name is passed.
        intent.putExtra("com.raltalin.gotracker.TAG_FUNCTION", tagFunction.name());
        // finish follows the start, so back from setup does not land on this list.
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * One row per TagFunction, in declaration order.
     */
    protected class TagFunctionsAdapter extends RecyclerView.Adapter<TagFunctionsAdapter.ItemHolder> {

        /**
         * Inflates the row without attaching it to the parent; the holder sets its own fonts once,
         * when it is created.
         */
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_function_setup, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // The position is the ordinal, so position 0 binds the first declared constant; adding
            // or reordering constants changes the rows to match.
            holder.bind(TagFunction.values()[position]);
        }

        @Override
        public int getItemCount() {
            // The row count follows the enum, so a new constant adds a row with no change here.
            return TagFunction.values().length;
        }

        /**
         * Holds the function of its current row; recycling rebinds it, so a click always opens the
         * function now shown.
         */
        protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.item_tag_function_setup_icon)
            protected ImageView mIcon;
            @BindView(R.id.item_tag_function_setup_symbol)
            protected TextView mSymbol;
            @BindView(R.id.item_tag_function_setup_name)
            protected TextView mName;

            private TagFunction tagFunction;

            public ItemHolder(View itemView) {
                super(itemView);
                // The whole row takes the click, not just one of its views.
                itemView.setOnClickListener(this);
                ButterKnife.bind(this, itemView);
                // Fonts load once per holder rather than on every bind, since holders are reused
                // across rows.
                mSymbol.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "go-tracker.ttf"));
                mName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Bold.otf"));
            }

            public void bind(TagFunction tagFunction) {
                // Stored so onClick knows which function this row now shows.
                this.tagFunction = tagFunction;
                // mutate() keeps the tint on this row's copy of the shared drawable.
                Drawable drawable = ContextCompat.getDrawable(getActivity(), tagFunction.getIconRes());
                // mutate() gives this row its own copy of the drawable, so tinting it with the
                // function's color leaves other rows untouched.
                drawable.mutate().setColorFilter(ContextCompat.getColor(getActivity(), tagFunction.getColorRes()), PorterDuff.Mode.SRC_ATOP);
                mIcon.setImageDrawable(drawable);
                // The code is drawn in the symbol font loaded in the constructor.
                mSymbol.setText(tagFunction.getCode());
                mName.setText(tagFunction.getNameRes());
            }

            @Override
            public void onClick(View v) {
                openTagSetup(tagFunction);
            }
        }
    }
}
