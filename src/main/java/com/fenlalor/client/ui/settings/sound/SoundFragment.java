/*
 * Binds the microphone switch to the device's ID_VIDEO_RECORD_MODE setting: checked means
 * ID_VIDEO_RECORD_MODE_NORMAL, unchecked means ID_VIDEO_RECORD_MODE_VIDEO_ONLY. init shows the
 * value cached in registratorSettings. Each toggle sends the new code through the DVR service and
 * stores it in the cache on success. A failure calls init so the switch returns to the last cached
 * value.
 */
package com.fenlalor.client.ui.settings.sound;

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

public class SoundFragment extends SettingFragment {
    Switch microphone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_sound, container, false);
        }
        // The view may be reused, so the switch is looked up on every call to keep microphone
        // pointing into the current view.
        microphone = view.findViewById(R.id.settings_microphone);

        // On first creation init runs before any listener is attached, so loading the cached state
        // does not call the device.
        init();

        // ID_VIDEO_RECORD_MODE_NORMAL / ID_VIDEO_RECORD_MODE_VIDEO_ONLY are the device codes for
        // microphone on / off, stored under setting key ID_VIDEO_RECORD_MODE
        Switch.OnCheckedChangeListener listener = (v, isChecked) -> {
            int settingValue = microphone.isChecked()
                    ? SettingsIds.ID_VIDEO_RECORD_MODE_NORMAL
                    : SettingsIds.ID_VIDEO_RECORD_MODE_VIDEO_ONLY;
            this.disposable.add(getDvrService().setSetting(settingValue).subscribe(() -> {
                microphone.setChecked(microphone.isChecked());
                // The cache changes only after the device call completes, which is what init
                // relies on to restore the switch after a failure.
                registratorSettings.put(SettingsIds.ID_VIDEO_RECORD_MODE, settingValue);
            }, throwable -> init()));
        };
        microphone.setOnCheckedChangeListener(listener);
        return view;
    }

    /**
     * Only ID_VIDEO_RECORD_MODE_NORMAL shows as checked, so any other stored code reads as
     * microphone off; any exception is printed and the switch is left as it was.
     */
    public void init() {
        try {
            int micSetting = registratorSettings.get(SettingsIds.ID_VIDEO_RECORD_MODE);
            microphone.setChecked(micSetting == SettingsIds.ID_VIDEO_RECORD_MODE_NORMAL);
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
