/*
 * Supplies BaseAlertFragment with the alert layout and a two-entry map. The "always" button stands
 * for ID_SCAM_SPEED_NOTNEEDED_OFF and the "speed over" button for ID_SCAM_SPEED_NOTNEEDED_ON. The
 * base class does the loading, saving and reverting.
 */
package com.fenlalor.client.ui.settings.alerts.alert;

import android.view.Menu;
import android.view.MenuInflater;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.settings.SettingsIds;
import com.fenlalor.client.ui.settings.alerts.BaseAlertFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Alert mode screen with two choices, cached under setting key ID_SCAM_SPEED_NOTNEEDED.
 */
public class AlertsAlertFragment extends BaseAlertFragment {

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_alerts_alert;
    }

    @Override
    protected int getSelectedSettingId() {
        return SettingsIds.ID_SCAM_SPEED_NOTNEEDED;
    }

    @Override
    protected Map<Integer, RadioButton> getRadioButtons() {
        // A new map is built on each call, so the buttons are looked up in the current view. The
        // view must already be inflated.
        Map<Integer, RadioButton> map = new HashMap<>();
        map.put(SettingsIds.ID_SCAM_SPEED_NOTNEEDED_OFF, view.findViewById(R.id.settings_typesalert_alert_always));
        map.put(SettingsIds.ID_SCAM_SPEED_NOTNEEDED_ON, view.findViewById(R.id.settings_typesalert_alert_speed_over));
        return map;
    }

    @Override
    public String getActionBarTitle() {
        // The title string resource for this screen.
        return getResources().getString(R.string.settings_typesalert_alert);
    }

}
