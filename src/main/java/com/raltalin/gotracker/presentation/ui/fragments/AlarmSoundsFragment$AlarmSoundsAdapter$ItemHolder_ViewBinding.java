/*
 * Finds an alarm-sound row's name, container, symbol and check views and stores them in the
 * ItemHolder's fields. Taps on the symbol view go to onSymbolClick through a debouncing listener.
 * The row's own click handling is set by ItemHolder itself, not here. unbind nulls the four fields
 * and the stored target, and a second call to unbind throws IllegalStateException.
 */
package com.raltalin.gotracker.presentation.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotracker.R;

/**
 * AlarmSoundsFragment$AlarmSoundsAdapter$ItemHolder_ViewBinding — View binding for the inner
 * ItemHolder ViewHolder class inside AlarmSoundsAdapter within AlarmSoundsFragment.
 *
 * Binds alarm_sounds_item (RelativeLayout), alarm_sounds_item_name, alarm_sounds_item_check,
 * alarm_sounds_item_symbol.
 */
public class AlarmSoundsFragment$AlarmSoundsAdapter$ItemHolder_ViewBinding implements Unbinder {

    private AlarmSoundsFragment.AlarmSoundsAdapter.ItemHolder target;
    private View viewSymbol;

    public AlarmSoundsFragment$AlarmSoundsAdapter$ItemHolder_ViewBinding(
            AlarmSoundsFragment.AlarmSoundsAdapter.ItemHolder target, View source) {
        this.target = target;

        target.mName = Utils.findRequiredViewAsType(source, R.id.alarm_sounds_item_name, "field 'mName'", TextView.class);
        target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.alarm_sounds_item, "field 'mRelativeLayout'", RelativeLayout.class);
        // The symbol view is looked up once and both cast into mSymbol and kept in viewSymbol,
        // because it also needs the click listener.
        View view = Utils.findRequiredView(source, R.id.alarm_sounds_item_symbol, "field 'mSymbol' and method 'onSymbolClick'");
        target.mSymbol = Utils.castView(view, R.id.alarm_sounds_item_symbol, "field 'mSymbol'", TextView.class);
        viewSymbol = view;
        viewSymbol.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Reaches the holder through the constructor's parameter, so the call does not
                // depend on this.target still being set.
                target.onSymbolClick();
            }
        });
        target.mCheck = Utils.findRequiredViewAsType(source, R.id.alarm_sounds_item_check, "field 'mCheck'", TextView.class);
    }

    @Override
    public void unbind() {
        AlarmSoundsFragment.AlarmSoundsAdapter.ItemHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the stored target before the fields turns a repeated unbind into an
        // IllegalStateException rather than a silent second pass.
        this.target = null;

        target.mName = null;
        target.mRelativeLayout = null;
        target.mSymbol = null;
        target.mCheck = null;
    }
}
