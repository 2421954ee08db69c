/*
 * Turns a tag's settings into styled text for both location groups, with links that play the
 * matching alarm sound. buildDescription asks buildLocationDescription for each group, then
 * prefixes each non-empty section with a bold header. buildLocationDescription picks sentence
 * resources from the alarm flags and pin type and hands them to createSoundSpan, which makes the
 * link text clickable. All clicks share one static MediaPlayer: playSound stops and releases any
 * sound still playing before starting the next, and the player releases itself on completion.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.raltalin.gotracker.R;
import com.raltalin.gotracker.domain.model.PinType;
import com.raltalin.gotracker.domain.model.TagLocationSettingsModel;
import com.raltalin.gotracker.domain.model.TagSettingsModel;

import java.io.IOException;

import timber.log.Timber;

public class SpanDescriptionString {
    /**
     * The only live player, or null when nothing is playing; set by playSound and cleared by
     * stopSound.
     */
    private static MediaPlayer mediaPlayer;

    public static SpannableStringBuilder buildDescription(Context context, TagSettingsModel tagSettingsModel) {
        TagLocationSettingsModel outsideLocationSettings = tagSettingsModel.getSettingsOutsideLocation();
        TagLocationSettingsModel onMyLocationSettings = tagSettingsModel.getSettingsOnMyLocations();

        SpannableStringBuilder outsideLocationsDescription = buildLocationDescription(context, outsideLocationSettings);
        SpannableStringBuilder onMyLocationsDescription = buildLocationDescription(context, onMyLocationSettings);

        // An empty section gets no header or newline. When the outside section is empty, the
        // in-locations section is appended to the empty builder, so the text starts with that
        // header; when both are empty, the result is empty.
        if (outsideLocationsDescription.length() > 0) {
            SpannableString headerOutside = new SpannableString(context.getString(R.string.tag_setup_description_outside_locations) + " ");
            headerOutside.setSpan(new StyleSpan(Typeface.BOLD), 0, headerOutside.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            outsideLocationsDescription.insert(0, headerOutside);
            outsideLocationsDescription.append("\n");
        }

        if (onMyLocationsDescription.length() > 0) {
            SpannableString headerOnMyLocation = new SpannableString(context.getString(R.string.tag_setup_description_in_locations) + " ");
            headerOnMyLocation.setSpan(new StyleSpan(Typeface.BOLD), 0, headerOnMyLocation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            onMyLocationsDescription.insert(0, headerOnMyLocation);
            outsideLocationsDescription.append(onMyLocationsDescription);
        }

        return outsideLocationsDescription;
    }

    /**
     * The pattern is a regex, so each asterisk is escaped. Matches are taken left to right without
     * overlap: "a**b" gets the two-char surrogate pair in place of "**", and "***" becomes that
     * pair followed by one "*".
     */
    private static String replaceDoubleAsteriskWithNote(String s) {
        return s.replaceAll("\\*\\*", "\uD83C\uDFB5");
    }

    private static SpannableStringBuilder buildLocationDescription(final Context context, TagLocationSettingsModel locationSettings) {
        SpannableStringBuilder resultDescription = new SpannableStringBuilder();
        String bodySpan = context.getString(R.string.tag_setup_description_span_text);
        // The lost and found flags pick one of three sentence sets. With both set, two sentences
        // are added, each linking its own sound: the lost sound first, then the found sound. Every
        // appended piece is followed by a space.
        if (locationSettings.isSoundAlarmIfLost() && locationSettings.isSoundAlarmIfFound()) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_lost_and_found_1));
            final int sound = locationSettings.getSoundIfLost();
            resultDescription.append(createSoundSpan(context, description, bodySpan, sound));
            resultDescription.append(" ");
            description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_lost_and_found_2));
            final int soundIfFound = locationSettings.getSoundIfFound();
            resultDescription.append(createSoundSpan(context, description, bodySpan, soundIfFound));
            resultDescription.append(" ");
        } else if (locationSettings.isSoundAlarmIfLost()) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_lost));
            final int sound = locationSettings.getSoundIfLost();
            resultDescription.append(createSoundSpan(context, description, bodySpan, sound));
            resultDescription.append(" ");
        } else if (locationSettings.isSoundAlarmIfFound()) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_found));
            final int sound = locationSettings.getSoundIfFound();
            resultDescription.append(createSoundSpan(context, description, bodySpan, sound));
            resultDescription.append(" ");
        }

        // Pressed-with-LAST_PIN and pressed-with-EVERY_PIN are checked before plain pressed, so
        // the pin sentences win. Only the three pressed branches carry a sound link; the two
        // pin-only branches append plain text.
        if (locationSettings.isSoundAlarmIfPressed() && locationSettings.getPinType().equals(PinType.LAST_PIN)) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_press_button_pin_and_sound));
            final int sound = locationSettings.getSoundIfPressed();
            resultDescription.append(createSoundSpan(context, description, bodySpan, sound));
            resultDescription.append(" ");
        } else if (locationSettings.isSoundAlarmIfPressed() && locationSettings.getPinType().equals(PinType.EVERY_PIN)) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_press_button_every_pin_and_sound));
            final int sound = locationSettings.getSoundIfPressed();
            // The every-pin sentence uses its own link text, passed through the same asterisk
            // replacement so it can still match the replaced description.
            String bodySpanEveryPin=replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_every_pin_and_sound_span_text));
            resultDescription.append(createSoundSpan(context, description, bodySpanEveryPin, sound));
            resultDescription.append(" ");
        } else if (locationSettings.isSoundAlarmIfPressed()) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_press_button_alarm));
            final int sound = locationSettings.getSoundIfPressed();
            resultDescription.append(createSoundSpan(context, description, bodySpan, sound));
            resultDescription.append(" ");
        } else if (locationSettings.getPinType().equals(PinType.LAST_PIN)) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_press_button_pin));
            resultDescription.append(description);
            resultDescription.append(" ");
        } else if (locationSettings.getPinType().equals(PinType.EVERY_PIN)) {
            String description = replaceDoubleAsteriskWithNote(context.getString(R.string.tag_setup_description_press_button_every_pin));
            resultDescription.append(description);
            resultDescription.append(" ");
        }

        return resultDescription;
    }

    /**
     * Links only the first occurrence of span inside description. If span is absent, indexOf gives
     * -1; if span is empty, end equals start; either way the text comes back unstyled. Example:
     * description "tap here now" with span "here" gives start 4 and end 8.
     */
    private static SpannableString createSoundSpan(final Context context, String description, String span, final int sound) {
        SpannableString resultDescription = new SpannableString(description);
        int start = description.indexOf(span);
        int end = start + span.length();
        if (start != -1 && end > start) {
            // The click handler captures context and sound, and it fires only when the TextView
            // uses a movement method such as LinkMovementMethod. The blue colour and the underline
            // cover the same range.
            resultDescription.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    playSound(context, sound);
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            resultDescription.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, 0);
            resultDescription.setSpan(new UnderlineSpan(), start, end, 0);

        }
        return resultDescription;
    }

    private static void playSound(Context context, int sound) {
        stopSound();
        mediaPlayer = MediaPlayer.create(context.getApplicationContext(), sound);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Releasing on completion clears the static field, so the next click or stopSound finds
        // nothing to stop.
        mediaPlayer.setOnCompletionListener(player -> stopSound());
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            // An IllegalStateException or IOException from prepare is only logged, and start is
            // still called.
            Timber.e(e, null);
        }
        mediaPlayer.start();
    }

    private static void stopSound() {
        // The null check makes repeat calls harmless, and nulling the field afterwards keeps a
        // released player from being stopped or released again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
