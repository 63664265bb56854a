/*
 * Shows the ID_FCWS_ENABLE setting as three radio buttons. initialize() checks the button that
 * matches the value held in registratorSettings. A shared listener maps the newly checked button
 * to a value and sends it through getDvrService().setSetting. If that call fails, initialize()
 * restores the buttons from the stored value.
 */
package com.fenlalor.client.ui.settings.fcws;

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
 * Settings screen with three radio buttons for the device value stored under key ID_FCWS_ENABLE.
 * The device is written first, and the local copy changes only after the device confirms.
 */
public class FcwsFragment extends SettingFragment {

    private RadioButton off;
    private RadioButton low;
    private RadioButton high;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view is kept in the inherited view field and reused, so later calls skip
        // inflation but still look up the buttons and attach the listeners again.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_settings_fcws, viewGroup, false);
        }

        off = view.findViewById(R.id.settings_fcws_off);
        low = view.findViewById(R.id.settings_fcws_low);
        high = view.findViewById(R.id.settings_fcws_high);

        // This runs before the listeners are attached, so checking the stored choice here sends
        // nothing to the device.
        initialize();

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
            // Unchecking a button also fires this listener, and those events are ignored, so only
            // the newly checked button causes a device write.
            if (isChecked) {

                int setting = 0;

                if (off == buttonView) {
                    setting = SettingsIds.ID_FCWS_OFF;
                }

                if (low == buttonView) {
                    setting = SettingsIds.ID_FCWS_ON;
                }

                if (high == buttonView) {
                    setting = SettingsIds.ID_FCWS_2XON;
                }

                // A final copy is needed because setting is reassigned above and so cannot be
                // captured by the lambda.
                final int selectedValue = setting;

                disposable.add(getDvrService().setSetting(setting).subscribe(() -> {
                    // Only the tapped button stays checked. Unchecking the others fires the
                    // listener with isChecked false, which is ignored.
                    off.setChecked(off == buttonView);
                    low.setChecked(low == buttonView);
                    high.setChecked(high == buttonView);
                    registratorSettings.put(SettingsIds.ID_FCWS_ENABLE, selectedValue);
                }, throwable -> initialize()));

            }
        };

        off.setOnCheckedChangeListener(onCheckedChangeListener);
        low.setOnCheckedChangeListener(onCheckedChangeListener);
        high.setOnCheckedChangeListener(onCheckedChangeListener);

        return view;
    }

    public void initialize() {
        try {
            int fcwsSetting = registratorSettings.get(SettingsIds.ID_FCWS_ENABLE);
            off.setChecked(fcwsSetting == SettingsIds.ID_FCWS_OFF);
            low.setChecked(fcwsSetting == SettingsIds.ID_FCWS_ON);
            high.setChecked(fcwsSetting == SettingsIds.ID_FCWS_2XON);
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
        return getResources().getString(R.string.settings_fcws);
    }
}
