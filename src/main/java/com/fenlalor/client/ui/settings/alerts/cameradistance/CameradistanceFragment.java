/*
 * Three radio buttons each stand for one ID_SCAM_LENGTH_ALARM_* value. onCreateView looks up the
 * buttons and calls initialize to check the one matching the cached value, then attaches a single
 * shared listener. A newly checked button sends its value through the DVR service. Success caches
 * the value and leaves only that button checked; failure reruns initialize to restore the cached
 * state. The listener is attached only after the first initialize, so showing the cached choice on
 * first creation sends nothing.
 */
package com.fenlalor.client.ui.settings.alerts.cameradistance;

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
 * Three-choice screen for the value cached under key ID_SCAM_LENGTH_ALARM. The button-to-value
 * mapping is written out by hand here.
 */
public class CameradistanceFragment extends SettingFragment {

    /**
     * These are kept as fields so the shared listener, its callbacks and initialize can all
     * compare and set the same three buttons.
     */
    private RadioButton notlong;
    private RadioButton normal;
    private RadioButton early;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_alerts_cameradistance, container, false);
        }
        notlong = view.findViewById(R.id.settings_typesalert_camera_distance_not_long);
        normal = view.findViewById(R.id.settings_typesalert_camera_distance_normal);
        early = view.findViewById(R.id.settings_typesalert_camera_distance_early);
        initialize();

        // One listener serves all three buttons. Calls with isChecked false, caused by unchecking,
        // are ignored.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            if (isChecked) {
                int value = 0;
                // Identity comparison picks which button fired. The listener is set only on these
                // three buttons, so one branch matches and overwrites the initial 0.
                if (notlong == buttonView) {
                    value = SettingsIds.ID_SCAM_LENGTH_ALARM_SHORTLY;
                }
                if (normal == buttonView) {
                    value = SettingsIds.ID_SCAM_LENGTH_ALARM_NORMAL;
                }
                if (early == buttonView) {
                    value = SettingsIds.ID_SCAM_LENGTH_ALARM_EARLY;
                }
                // This effectively final copy lets the success lambda capture the chosen value,
                // since value itself is reassigned above.
                int finalValue = value;
                disposable.add(
                        getDvrService().setSetting(value).subscribe(() -> {
                            // On success only the tapped button stays checked, and the value is
                            // cached under ID_SCAM_LENGTH_ALARM.
                            notlong.setChecked(notlong == buttonView);
                            normal.setChecked(normal == buttonView);
                            early.setChecked(early == buttonView);
                            registratorSettings.put(SettingsIds.ID_SCAM_LENGTH_ALARM, finalValue);

                        }, exception -> {
                            // By now the listener is attached. Rechecking the cached button here
                            // notifies it again and sends the cached value to the service.
                            initialize();
                        })
                );
            }
        };
        notlong.setOnCheckedChangeListener(listener);
        normal.setOnCheckedChangeListener(listener);
        early.setOnCheckedChangeListener(listener);

        return view;
    }

    void initialize() {
        // Any exception while reading the cache or setting a button is printed. The buttons not
        // yet reached keep their current state.
        try {
            int value = registratorSettings.get(SettingsIds.ID_SCAM_LENGTH_ALARM);
            // Each button is set to true or false, so a cached value equal to one of the three
            // leaves exactly that button checked. Any other value leaves none checked.
            notlong.setChecked(value == SettingsIds.ID_SCAM_LENGTH_ALARM_SHORTLY);
            normal.setChecked(value == SettingsIds.ID_SCAM_LENGTH_ALARM_NORMAL);
            early.setChecked(value == SettingsIds.ID_SCAM_LENGTH_ALARM_EARLY);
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
        return getResources().getString(R.string.settings_typesalert_camera_distance);
    }

}
