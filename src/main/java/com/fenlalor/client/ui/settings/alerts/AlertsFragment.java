/*
 * Shows three alert categories as tappable text rows and opens the matching sub-screen through the
 * navigation controller when one is tapped. onCreateView inflates the layout and makes this
 * fragment the click listener of each row, then onClick picks a navigation action by view id. The
 * options-menu hook adds a back button, and the action bar title comes from a string resource.
 */
package com.fenlalor.client.ui.settings.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.settings.SettingsFragment;

public class AlertsFragment extends SettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only while the view field is still null, so a later call reuses
        // the earlier hierarchy. The listeners below are attached again on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_alerts, container, false);
        }
        TextView speedCameras = view.findViewById(R.id.settings_typesalert_camera_speed);
        TextView alerts = view.findViewById(R.id.settings_typesalert_alert);
        TextView distance = view.findViewById(R.id.settings_typesalert_camera_distance);
        speedCameras.setOnClickListener(this);
        alerts.setOnClickListener(this);
        distance.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first. An id that matches none of the cases below causes
        // no navigation.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.settings_typesalert_camera_speed:
                getNavController().navigate(R.id.action_alertsFragment_to_cameraspeedFragment);
                break;
            case R.id.settings_typesalert_camera_distance:
                getNavController().navigate(R.id.action_alertsFragment_to_cameradistanceFragment);
                break;
            case R.id.settings_typesalert_alert:
                getNavController().navigate(R.id.action_alertsFragment_to_alertsAlertFragment);
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The back button is set after the superclass has built its menu.
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_typesalert);
    }
}
