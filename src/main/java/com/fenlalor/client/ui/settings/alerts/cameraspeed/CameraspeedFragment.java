/*
 * Three radio buttons each stand for one speed-camera mode value, ID_SCAM_OFF, ID_SCAM_ON or
 * ID_SCAM_ON_VOICE. onCreateView finds the buttons and shows the cached choice through initialize
 * before attaching one shared listener. When a button becomes checked, its value is sent through
 * the DVR service. On success the value is cached under ID_SCAM_ENABLE and the other buttons are
 * cleared; on error initialize puts the cached choice back. Because the listener is attached after
 * the first initialize, opening the screen does not resend the cached value.
 */
package com.fenlalor.client.ui.settings.alerts.cameraspeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.SettingFragment;
import com.fenlalor.client.ui.settings.SettingsIds;

/**
 * Three-choice screen for the value cached under key ID_SCAM_ENABLE. The button-to-value mapping
 * is written out by hand here.
 */
public class CameraspeedFragment extends SettingFragment {

    /**
     * These are fields so the listener, its callbacks and initialize all work on the same three
     * buttons.
     */
    private RadioButton off;
    private RadioButton signal;
    private RadioButton voice;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_alerts_cameraspeed, container, false);
        }
        off = view.findViewById(R.id.settings_typesalert_camera_speed_off);
        signal = view.findViewById(R.id.settings_typesalert_camera_speed_signal);
        voice = view.findViewById(R.id.settings_typesalert_camera_speed_voice);
        initialize();

        // The shared listener handles only the newly checked button. The unchecking calls that
        // accompany a switch do nothing.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            if (isChecked) {
                int value = 0;
                // The button that fired is matched by identity against the three fields. Since
                // only these buttons carry the listener, one branch always replaces the starting
                // 0.
                if (off == buttonView) {
                    value = SettingsIds.ID_SCAM_OFF;
                }
                if (signal == buttonView) {
                    value = SettingsIds.ID_SCAM_ON;
                }
                if (voice == buttonView) {
                    value = SettingsIds.ID_SCAM_ON_VOICE;
                }
                // The success lambda needs an effectively final copy, because value is reassigned
                // above.
                int finalValue = value;
                disposable.add(
                        getDvrService().setSetting(value).subscribe(() -> {
                            // On success only the tapped button stays checked, and the value is
                            // cached under ID_SCAM_ENABLE.
                            off.setChecked(off == buttonView);
                            signal.setChecked(signal == buttonView);
                            voice.setChecked(voice == buttonView);
                            registratorSettings.put(SettingsIds.ID_SCAM_ENABLE, finalValue);
                        }, exception -> {
                            // The listener is attached at this point. Restoring the cached button
                            // therefore triggers it and sends the cached value once more.
                            initialize();
                        })
                );
            }
        };
        off.setOnCheckedChangeListener(listener);
        signal.setOnCheckedChangeListener(listener);
        voice.setOnCheckedChangeListener(listener);

        return view;
    }

    /**
     * Unlike the other screens, this method is public. It reads the cached value and sets each
     * button explicitly, so a value outside the three modes leaves no button checked.
     */
    public void initialize() {
        try {
            int value = registratorSettings.get(SettingsIds.ID_SCAM_ENABLE);
            off.setChecked(value == SettingsIds.ID_SCAM_OFF);
            signal.setChecked(value == SettingsIds.ID_SCAM_ON);
            voice.setChecked(value == SettingsIds.ID_SCAM_ON_VOICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        // The title string resource for this screen.
        return getResources().getString(R.string.settings_typesalert_camera_speed);
    }

}
