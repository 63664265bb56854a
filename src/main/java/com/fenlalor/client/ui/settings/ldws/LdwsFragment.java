/*
 * Binds one switch to the device's ID_LDEP_ENABLE setting. initialize shows the value cached in
 * registratorSettings, and each toggle sends ID_LDEP_ON or ID_LDEP_OFF through the DVR service.
 * The cache is written only after that call completes, and a failed call re-runs initialize so the
 * switch returns to the cached value.
 */
package com.fenlalor.client.ui.settings.ldws;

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

public class LdwsFragment extends SettingFragment {
    private Switch ldws;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and reused on later calls, but the switch is looked up again
        // each time so ldws always points into the current view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_ldws, container, false);
        }
        ldws = view.findViewById(R.id.settings_ldws);
        initialize();

        // ID_LDEP_ON / ID_LDEP_OFF are the device codes for LDWS on / off, stored under setting key
        // ID_LDEP_ENABLE
        Switch.OnCheckedChangeListener listener = (v, isChecked) -> {
            // The switch's own state is read, so a checked switch sends ID_LDEP_ON.
            int settingValue = ldws.isChecked() ? SettingsIds.ID_LDEP_ON : SettingsIds.ID_LDEP_OFF;
            // The subscription is added to disposable alongside the fragment's other
            // subscriptions.
            this.disposable.add(getDvrService().setSetting(settingValue).subscribe(() -> {
                ldws.setChecked(ldws.isChecked());
                // Writing the cache only on success means initialize later shows the value the
                // device accepted.
                registratorSettings.put(SettingsIds.ID_LDEP_ENABLE, settingValue);
            }, throwable -> initialize()));
        };
        ldws.setOnCheckedChangeListener(listener);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * The switch is checked only when the cached value equals ID_LDEP_ON, so any other stored code
     * shows as off; any exception is printed and the switch keeps its state.
     */
    public void initialize() {
        try {
            int ldwsSetting = registratorSettings.get(SettingsIds.ID_LDEP_ENABLE);
            ldws.setChecked(ldwsSetting == SettingsIds.ID_LDEP_ON);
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
        return getResources().getString(R.string.settings_ldws);
    }
}
