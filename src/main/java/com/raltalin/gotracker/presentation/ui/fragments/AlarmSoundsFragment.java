/*
 * Lets the user pick one alarm sound from a fixed list, play a preview of it, and return the
 * choice to the host activity. onCreate reads the tag MAC, alarm type, location type and current
 * sound id from the activity's intent. populateSounds builds one wrapper per AlarmSound and gives
 * the list to the adapter. Row taps change alarmSoundId and the selected flags. The symbol button
 * toggles preview playback through the single shared MediaPlayer, using playSound and stopSound.
 * Save returns RESULT_OK with the sound id and both types; back returns RESULT_CANCELED with the
 * two types only.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.AlarmType;
import com.raltalin.gotracker.presentation.ui.utils.Extras;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * AlarmSoundsFragment — displays a list of selectable alarm sounds with preview playback.
 * The user selects a sound and presses SAVE to return the selected sound resource ID
 * to the hosting activity via setResult.
 */
public class AlarmSoundsFragment extends Fragment {

    private static final String TAG = "AlarmSoundsFragment";
    /**
     * Raw resource id of the chosen sound. It starts from the intent (beeps if the extra is
     * absent), changes on row taps, and is sent back on save.
     */
    private int alarmSoundId;
    private String macAddress;
    private AlarmType alarmType;
    private Extras.LocationType locationType;
    /**
     * The only preview player. It is null whenever nothing is playing, so at most one preview
     * sounds at a time.
     */
    private MediaPlayer player;
    private AlarmSoundsAdapter adapter;

    @BindView(R.id.alarm_sounds_view)
    TextView mTitle;

    @BindView(R.id.alarm_sounds_done_button)
    TextView mSaveBtn;

    /**
     * The cancel result carries only the alarm and location types, with no sound id.
     */
    @OnClick(R.id.alarm_sounds_done_back_button)
    void backPressed() {
        Intent data = new Intent();
        data.putExtra("com.raltalin.gotracker.TAG_ALARM_TYPE", alarmType.toString());
        data.putExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE", locationType.toString());

        getActivity().setResult(Activity.RESULT_CANCELED, data);
        getActivity().finish();
    }

    @OnClick(R.id.alarm_sounds_done_button)
    void onSaveButtonClick() {
        Intent data = new Intent();
        data.putExtra("com.raltalin.gotracker.TAG_ALARM_SOUND", alarmSoundId);
        data.putExtra("com.raltalin.gotracker.TAG_ALARM_TYPE", alarmType.toString());
        data.putExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE", locationType.toString());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @BindView(R.id.alarm_sounds_recycler_view)
    protected RecyclerView mRecyclerView;

    public static AlarmSoundsFragment newInstance() {
        AlarmSoundsFragment fragment = new AlarmSoundsFragment();
        return fragment;
    }

    public AlarmSoundsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        macAddress = getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_MAC");
        // valueOf throws if the extra is missing (NullPointerException) or names no constant
        // (IllegalArgumentException). The starting intent must therefore carry both type extras.
        alarmType = AlarmType.valueOf(getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_ALARM_TYPE"));
        locationType = Extras.LocationType.valueOf(getActivity().getIntent().getStringExtra("com.raltalin.gotracker.TAG_LOCATION_TYPE"));
        alarmSoundId = getActivity().getIntent().getIntExtra("com.raltalin.gotracker.TAG_ALARM_SOUND", R.raw.beeps);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alarm_sounds, container, false);
        ButterKnife.bind(this, root);

        mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf"));
        mSaveBtn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "DINPro-Medium.otf"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Runs after the layout manager is set, because the first call attaches the adapter to the
        // RecyclerView.
        populateSounds();

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops and releases any preview when the screen loses focus, so it does not keep playing
        // in the background. The rebuilt list shows every row as not playing.
        stopSound();
        populateSounds();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds fresh wrappers each time, so every playing flag resets to false and selection comes
     * only from alarmSoundId. For example, if alarmSoundId is R.raw.chime, only the CHIME row is
     * selected; an id that matches no sound leaves no row selected. The first call creates the
     * adapter, and later calls swap in the new list.
     */
    private void populateSounds() {
        List<AlarmSoundWrapper> list = new ArrayList<>();

        for (AlarmSound sound : AlarmSound.values()) {
            AlarmSoundWrapper wrapper = new AlarmSoundWrapper();
            wrapper.setSound(sound);

            if (sound.getRawRes() == alarmSoundId) {
                wrapper.setSelected(true);
            }

            list.add(wrapper);
        }


        if (adapter == null) {
            adapter = new AlarmSoundsAdapter(list);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner class so its holders can call the fragment's playSound, stopSound and getString, and
     * update alarmSoundId.
     */
    protected class AlarmSoundsAdapter extends RecyclerView.Adapter {

        private List<AlarmSoundWrapper> wrappers;

        public AlarmSoundsAdapter(List<AlarmSoundWrapper> wrappers) {
            this.wrappers = wrappers;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.item_sound_alarms, parent, false);

            return new ItemHolder(view);
        }

        public void bindItemHolder(ItemHolder itemHolder, int position) {
            AlarmSoundWrapper wrapper = wrappers.get(position);

            itemHolder.bind(wrapper);
        }

        @Override
        public int getItemCount() {
            return wrappers.size();
        }

        /**
         * Only replaces the list. The caller must notify the adapter, as populateSounds does.
         */
        public void setItems(List<AlarmSoundWrapper> wrappers) {
            this.wrappers = wrappers;
        }

        protected class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.alarm_sounds_item)
            RelativeLayout mRelativeLayout;

            @BindView(R.id.alarm_sounds_item_name)
            TextView mName;

            @BindView(R.id.alarm_sounds_item_check)
            TextView mCheck;

            @BindView(R.id.alarm_sounds_item_symbol)
            TextView mSymbol;

            private AlarmSoundWrapper wrapper;

            /**
             * Row indexes are matched against getLayoutPosition, which assumes the wrappers are in
             * the same order as the rows. Example: row 2 is playing and row 5's symbol is tapped.
             * Row 2's flag clears, the player stops, and row 5 starts. A second tap on row 5 stops
             * it.
             */
            @OnClick(R.id.alarm_sounds_item_symbol)
            protected void onSymbolClick() {
                for (int i = 0; i < wrappers.size(); i++) {
                    AlarmSoundWrapper other = wrappers.get(i);
                    if (i != getLayoutPosition()) {
                        other.setPlaying(false);
                        // stopSound does nothing once the player is null, so calling it once per
                        // other row is harmless.
                        stopSound();
                    }
                }

                if (wrapper.isPlaying()) {
                    wrapper.setPlaying(false);
                    stopSound();
                } else {
                    wrapper.setPlaying(true);
                    playSound(wrapper.getSound().getRawRes());
                }

                // Rebinds every row so the play and stop symbols match the new flags.
                notifyDataSetChanged();
            }

            public ItemHolder(View itemView) {
                super(itemView);

                // The whole row is its own click target, handled by onClick below. The symbol view
                // gets its own listener from the view binding.
                itemView.setOnClickListener(this);

                ButterKnife.bind(this, itemView);


                // The symbol and check texts are drawn in the go-tracker.ttf typeface, so the
                // letters set in showPlayIcon and showStopIcon appear as that font's glyphs.
                Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "go-tracker.ttf");
                mName.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "DINPro-Medium.otf"));
                mSymbol.setTypeface(typeface);
                mCheck.setTypeface(typeface);
            }

            /**
             * Sets both the selection look and the symbol on every bind, because recycled holders
             * still carry the previous row's state.
             */
            public void bind(AlarmSoundWrapper wrapper) {
                this.wrapper = wrapper;

                mName.setText(getString(wrapper.getSound().getStringRes()));

                if (wrapper.isSelected()) {
                    showSelected();
                } else {
                    showUnselected();
                }

                if (wrapper.isPlaying()) {
                    showStopIcon();
                } else {
                    showPlayIcon();
                }
            }

            @Override
            public void onClick(View v) {
                for (int i = 0; i < wrappers.size(); i++) {
                    AlarmSoundWrapper other = wrappers.get(i);
                    if (i != getLayoutPosition()) {
                        other.setSelected(false);
                        if (other.isPlaying())
                            stopSound();
                        other.setPlaying(false);
                    }
                }

                wrapper.setSelected(true);
                alarmSoundId = wrapper.getSound().getRawRes();

                notifyDataSetChanged();
            }

            private void showSelected() {
                // The selected background is taken from a color resource. Unselected rows use
                // background_settings_item instead.
                mRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.color.gray0));
                mCheck.setVisibility(View.VISIBLE);

                Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "go-tracker.ttf");
                mCheck.setTypeface(typeface);
            }

            private void showUnselected() {
                mRelativeLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.background_settings_item));
                mCheck.setVisibility(View.INVISIBLE);
            }

            private void showPlayIcon() {
                mSymbol.setText("t");
            }

            private void showStopIcon() {
                mSymbol.setText("u");
            }
        }
    }

    /**
     * Stops any current preview first, so only one MediaPlayer exists at a time. If prepare throws
     * IllegalStateException or IOException, the error is logged and start is still called.
     */
    private void playSound(int rawRes) {
        stopSound();
        player = MediaPlayer.create(getActivity().getApplication().getApplicationContext(), rawRes);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When a clip finishes, the list is rebuilt, so the playing row goes back to the play
        // symbol.
        player.setOnCompletionListener(mediaPlayer -> populateSounds());
        try {
            player.prepare();
        } catch (IllegalStateException e) {
            Timber.e(e, null);
        } catch (IOException e) {
            Timber.e(e, null);
        }
        player.start();
    }

    /**
     * Stops, releases and clears the player. It is a no-op when nothing is playing, so it can be
     * called any number of times.
     */
    private void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Pairs each sound's display string with its raw audio resource. Declaration order is the list
     * order, and rawRes is what gets compared with alarmSoundId.
     */
    public enum AlarmSound {
        BEEPS(R.string.sound_alarm_beeps, R.raw.beeps),
        BOUNCING(R.string.sound_alarm_bouncing, R.raw.bouncing),
        CHIME(R.string.sound_alarm_chime, R.raw.chime),
        COOCOO(R.string.sound_alarm_coo_coo, R.raw.coo_coo),
        FLUTTER_BY(R.string.sound_alarm_flutter_by, R.raw.flutter_by),
        HAPPY_CHIME(R.string.sound_alarm_happy_chime, R.raw.happy_chime),
        ON_POINT(R.string.sound_alarm_on_point, R.raw.on_point),
        ONE_TWO_THREE(R.string.sound_alarm_one_two_three, R.raw.one_two_three),
        OUTER_SPACE(R.string.sound_alarm_outer_space, R.raw.outer_space),
        PERCUSSIONS(R.string.sound_alarm_percussions, R.raw.percussions),
        RING(R.string.sound_alarm_ring, R.raw.ring),
        SQUELCH(R.string.sound_alarm_squelch, R.raw.squelch),
        TA_DA(R.string.sound_alarm_ta_da, R.raw.ta_da),
        TRAIN_STATION(R.string.sound_alarm_train_station, R.raw.train_station),
        VIBES(R.string.sound_alarm_vibes, R.raw.vibes),
        ;

        private int stringRes;
        private int rawRes;

        AlarmSound(int stringRes, int rawRes) {
            this.stringRes = stringRes;
            this.rawRes = rawRes;
        }

        public int getStringRes() {
            return stringRes;
        }

        public int getRawRes() {
            return rawRes;
        }
    }

    /**
     * Per-row state the adapter shows: which sound, whether it is the chosen one, and whether its
     * preview is playing. A new wrapper defaults to BEEPS, unselected and not playing.
     */
    private static class AlarmSoundWrapper {
        private AlarmSound sound = AlarmSound.BEEPS;
        private boolean selected = false;
        private boolean playing = false;

        public AlarmSoundWrapper() {
        }

        public AlarmSound getSound() {
            return sound;
        }

        public void setSound(AlarmSound sound) {
            this.sound = sound;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }
}
