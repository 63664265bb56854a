/*
 * Binds one settings switch to the DVR's Wi-Fi setting: initialize sets the switch from the cached
 * value in registratorSettings, and each toggle sends the ON or OFF code through
 * getDvrService().setSetting. On success the chosen code is written back into registratorSettings.
 * On failure initialize reloads the switch from that cache, so it returns to the last confirmed
 * state. The layout is inflated only when view is still null and is reused otherwise.
 */
package com.fenlalor.client.ui.settings.wifi;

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

public class WiFiFragment extends SettingFragment {

    private Switch wifiSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_wifi, container, false);
        }

        wifiSwitch = view.findViewById(R.id.settings_wifi);

        // initialize runs before the listener is attached, so setting the starting state does not
        // send a command to the device.
        initialize();

        Switch.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            final int setting;
            if (wifiSwitch.isChecked()) {
                setting = SettingsIds.ID_SYSTEM_WIFI_ENABLE_ON;
            } else {
                setting = SettingsIds.ID_SYSTEM_WIFI_ENABLE_OFF;
            }
            disposable.add(getDvrService().setSetting(setting).subscribe(
                    () -> {
                        wifiSwitch.setChecked(wifiSwitch.isChecked());
                        registratorSettings.put(SettingsIds.ID_SYSTEM_WIFI_ENABLE, setting);
                    },
                    (exception) -> initialize()
            ));
        };

        wifiSwitch.setOnCheckedChangeListener(listener);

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
            // Any exception from this lookup is caught below and only printed, leaving the switch
            // as it was.
            final int wifiSetting = registratorSettings.get(SettingsIds.ID_SYSTEM_WIFI_ENABLE);
            wifiSwitch.setChecked(wifiSetting == SettingsIds.ID_SYSTEM_WIFI_ENABLE_ON);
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
        return getResources().getString(R.string.settings_wifi);
    }
}
