/*
 * Lets the user choose between two system sound levels with the off and max radio buttons, mapped
 * to ID_SYSTEM_VOLUME_OFF and ID_SYSTEM_VOLUME_NORMAL under the ID_SYSTEM_VOLUME setting. init
 * marks the button matching the value cached in registratorSettings. Both buttons share one
 * listener, which sends the chosen code through the DVR service, sets both buttons and updates the
 * cache on success. A failure calls init to restore the cached choice.
 */
package com.fenlalor.client.ui.settings.systems.sound;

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

public class SoundFragment extends SettingFragment {
    private RadioButton off;
    private RadioButton max;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_system_sound, container, false);
        }
        off = view.findViewById(R.id.settings_sound_off);
        max = view.findViewById(R.id.settings_sounds_max);
        // On first creation this runs before the shared listener is attached, so showing the
        // cached value does not send anything to the device.
        init();
        // ID_SYSTEM_VOLUME_OFF / ID_SYSTEM_VOLUME_NORMAL are the device codes for sound off / max,
        // stored under setting key ID_SYSTEM_VOLUME
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            // Unchecking events are ignored, so only a button that becomes checked sends a
            // setting.
            if (isChecked) {
                // Stays 0 only if the event came from neither button, but the listener is attached
                // to off and max alone.
                int settingValue = 0;
                if (off == buttonView) {
                    settingValue = SettingsIds.ID_SYSTEM_VOLUME_OFF;
                }
                if (max == buttonView) {
                    settingValue = SettingsIds.ID_SYSTEM_VOLUME_NORMAL;
                }
                // The lambda below needs an effectively final value, and settingValue is
                // reassigned above.
                int finalSettingValue = settingValue;
                this.disposable.add(getDvrService().setSetting(settingValue).subscribe(() -> {
                    // Both buttons are set explicitly, so exactly the one that fired ends up
                    // checked.
                    off.setChecked(off == buttonView);
                    max.setChecked(max == buttonView);
                    registratorSettings.put(SettingsIds.ID_SYSTEM_VOLUME, finalSettingValue);
                }, throwable -> init()));
            }
        };
        off.setOnCheckedChangeListener(listener);
        max.setOnCheckedChangeListener(listener);
        return view;
    }

    /**
     * Each button is checked only if the cached value matches its code, so an unknown value leaves
     * both unchecked; exceptions are printed and the buttons keep their state.
     */
    public void init() {
        try {
            int setting = registratorSettings.get(SettingsIds.ID_SYSTEM_VOLUME);
            off.setChecked(setting == SettingsIds.ID_SYSTEM_VOLUME_OFF);
            max.setChecked(setting == SettingsIds.ID_SYSTEM_VOLUME_NORMAL);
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
        return getResources().getString(R.string.settings_sound);
    }
}
