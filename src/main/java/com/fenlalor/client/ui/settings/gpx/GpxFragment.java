/*
 * Shows the ID_VIDEO_WRITE_GPX setting as a single switch. initialize() sets the switch from the
 * value in registratorSettings. Each toggle sends the ON or OFF value to the device through
 * getDvrService().setSetting and stores it on success. On failure, initialize() restores the
 * switch from the stored value.
 */
package com.fenlalor.client.ui.settings.gpx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.SettingFragment;
import com.fenlalor.client.ui.settings.SettingsIds;
import com.rey.material.widget.Switch;

/**
 * Settings screen with one switch for the device value stored under key ID_VIDEO_WRITE_GPX.
 */
public class GpxFragment extends SettingFragment {

    private Switch gpxSwitch;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_settings_gpx, viewGroup, false);
        }

        gpxSwitch = view.findViewById(R.id.settings_gpx);

        // This is called before the listener is attached, so applying the stored state does not
        // send it back to the device.
        initialize();

        Switch.OnCheckedChangeListener onCheckedChangeListener = (button, isChecked) -> {
            int setting;

            // The switch's current state picks the value: checked sends ID_VIDEO_WRITE_GPX_ON,
            // unchecked sends ID_VIDEO_WRITE_GPX_OFF.
            if (gpxSwitch.isChecked()) {
                setting = SettingsIds.ID_VIDEO_WRITE_GPX_ON;
            } else {
                setting = SettingsIds.ID_VIDEO_WRITE_GPX_OFF;
            }

            // setting is assigned exactly once on each branch, so the lambda can capture it
            // without a final copy.
            disposable.add(getDvrService().setSetting(setting).subscribe(() -> {
                gpxSwitch.setChecked(gpxSwitch.isChecked());
                registratorSettings.put(SettingsIds.ID_VIDEO_WRITE_GPX, setting);
            }, throwable -> initialize()));
        };

        gpxSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

        }
    }

    public void initialize() {
        try {
            // Only ID_VIDEO_WRITE_GPX_ON checks the switch, and any other stored value leaves it
            // unchecked. An exception while reading is printed, and the switch keeps its current
            // state.
            int gpxStatus = registratorSettings.get(SettingsIds.ID_VIDEO_WRITE_GPX);
            gpxSwitch.setChecked(gpxStatus == SettingsIds.ID_VIDEO_WRITE_GPX_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_gpx);
    }
}
