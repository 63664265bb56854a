/*
 * Shows the ID_VIDEO_GSENSOR setting as four radio buttons, where low and middle map to
 * ID_VIDEO_GSENSOR_MIN and ID_VIDEO_GSENSOR_MID. initialize() checks the button that matches the
 * value in registratorSettings. A shared listener sends the newly checked button's value to the
 * device. Only after the device accepts it does the listener leave that button as the sole checked
 * one and store the value. On failure, initialize() re-checks the stored choice.
 */
package com.fenlalor.client.ui.settings.gsensor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.SettingFragment;
import com.fenlalor.client.ui.settings.SettingsIds;

/**
 * Settings screen with four radio buttons for the device value stored under key
 * ID_VIDEO_GSENSOR, from ID_VIDEO_GSENSOR_OFF for off to ID_VIDEO_GSENSOR_MAX for high.
 */
public class GsensorFragment extends SettingFragment {

    private RadioButton off;
    private RadioButton low;
    private RadioButton middle;
    private RadioButton high;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated only once and then reused, but the buttons and listeners are still
        // bound on every call.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_settings_gsensor, viewGroup, false);
        }

        off = view.findViewById(R.id.settings_gsensor_off);
        low = view.findViewById(R.id.settings_gsensor_low);
        middle = view.findViewById(R.id.settings_gsensor_middle);
        high = view.findViewById(R.id.settings_gsensor_high);

        // This runs before the listeners are attached, so the initial checks send nothing to the
        // device.
        initialize();

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
            // This ignores the unchecked events raised when other buttons are cleared, so only a
            // newly checked button triggers a device write.
            if (isChecked) {

                // setting stays 0 only if buttonView matched no field, which cannot happen because
                // the listener is attached to just these four buttons.
                int setting = 0;

                if (off == buttonView) {
                    setting = SettingsIds.ID_VIDEO_GSENSOR_OFF;
                }

                if (low == buttonView) {
                    setting = SettingsIds.ID_VIDEO_GSENSOR_MIN;
                }

                if (middle == buttonView) {
                    setting = SettingsIds.ID_VIDEO_GSENSOR_MID;
                }

                if (high == buttonView) {
                    setting = SettingsIds.ID_VIDEO_GSENSOR_MAX;
                }

                final int selectedValue = setting;

                // The buttons and the stored value change only after the device confirms. On
                // failure, initialize() re-applies the stored value. The listeners are attached by
                // then, so re-checking a button whose state changes fires the listener and sends
                // that stored value.
                disposable.add(getDvrService().setSetting(setting).subscribe(() -> {
                    off.setChecked(off == buttonView);
                    low.setChecked(low == buttonView);
                    middle.setChecked(middle == buttonView);
                    high.setChecked(high == buttonView);
                    registratorSettings.put(SettingsIds.ID_VIDEO_GSENSOR, selectedValue);
                }, throwable -> initialize()));

            }
        };

        off.setOnCheckedChangeListener(onCheckedChangeListener);
        low.setOnCheckedChangeListener(onCheckedChangeListener);
        middle.setOnCheckedChangeListener(onCheckedChangeListener);
        high.setOnCheckedChangeListener(onCheckedChangeListener);

        return view;
    }

    public void initialize() {
        try {
            // Exactly one button is checked when the stored value equals one of the four ids, and
            // otherwise all are cleared. Exceptions while reading are printed and ignored.
            int gSensor = registratorSettings.get(SettingsIds.ID_VIDEO_GSENSOR);
            off.setChecked(gSensor == SettingsIds.ID_VIDEO_GSENSOR_OFF);
            low.setChecked(gSensor == SettingsIds.ID_VIDEO_GSENSOR_MIN);
            middle.setChecked(gSensor == SettingsIds.ID_VIDEO_GSENSOR_MID);
            high.setChecked(gSensor == SettingsIds.ID_VIDEO_GSENSOR_MAX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_gsensor);
    }
}
