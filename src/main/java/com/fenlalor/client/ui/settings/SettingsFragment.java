/*
 * Shows the recorder's root settings menu and routes taps on its twelve rows to their sub-screens
 * through the navigation controller. On creation it subscribes to the DVR service's list of active
 * setting values and rebuilds registratorSettings from it, so each setting id maps to its current
 * value id. onCreateView inflates the layout only when no view is cached, then wires every row to
 * this fragment's onClick. onClick lets the superclass handle the click before choosing a
 * destination.
 */
package com.fenlalor.client.ui.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.SettingFragment;

import java.util.List;

public class SettingsFragment extends SettingFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposable.add(getDvrService().getSettings()
                .subscribe(
                        (List<Integer> activeSettingsIds) -> {
                            // Cleared on each delivery so that values from an earlier fetch, which
                            // the device no longer reports, do not linger.
                            registratorSettings.clear();
                            // Keyed by the setting id without its value byte
                            for (Integer settingsID: activeSettingsIds) {
                                // Each entry is a value id whose low byte is the chosen option.
                                // For example, 16908801 >> 8 is 0x010202, which is
                                // ID_VIDEO_QUALITY, so that setting is stored with its full value
                                // 16908801.
                                registratorSettings.put(settingsID >> 8, settingsID);
                            }
                        }, (Throwable t) -> Log.e(SettingsFragment.class.getSimpleName(),
                                "Getting active settings problem", t)
                )
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the fragment and reused on later calls, so the layout is
        // built only once. The click listeners are still set on every call.
        if (view == null) {
            // Not attached here; the fragment framework adds the returned view to the container
            // itself.
            view = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        view.findViewById(R.id.settings_video).setOnClickListener(this);
        view.findViewById(R.id.settings_audio).setOnClickListener(this);
        view.findViewById(R.id.settings_gsensor).setOnClickListener(this);
        view.findViewById(R.id.settings_alerts).setOnClickListener(this);
        view.findViewById(R.id.settings_ldws).setOnClickListener(this);
        view.findViewById(R.id.settings_fcws).setOnClickListener(this);
        view.findViewById(R.id.settings_gpx).setOnClickListener(this);
        view.findViewById(R.id.settings_sound).setOnClickListener(this);
        view.findViewById(R.id.settings_language).setOnClickListener(this);
        view.findViewById(R.id.settings_date).setOnClickListener(this);
        view.findViewById(R.id.settings_cam_countries).setOnClickListener(this);
        view.findViewById(R.id.settings_wifi).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first. Ids with no case here are handled only there.
        super.onClick(v);
        // The two audio rows lead to different actions: settings_audio goes to soundFragment and
        // settings_sound goes to soundFragment2.
        switch (v.getId()) {
            case R.id.settings_video: {
                getNavController().navigate(R.id.action_settingsFragment_to_videoFragment);
                break;
            }
            case R.id.settings_audio: {
                getNavController().navigate(R.id.action_settingsFragment_to_soundFragment);
                break;
            }
            case R.id.settings_gsensor: {
                getNavController().navigate(R.id.action_settingsFragment_to_gsensorFragment);
                break;
            }
            case R.id.settings_alerts: {
                getNavController().navigate(R.id.action_settingsFragment_to_alertsFragment);
                break;
            }
            case R.id.settings_ldws: {
                getNavController().navigate(R.id.action_settingsFragment_to_ldwsFragment);
                break;
            }
            case R.id.settings_fcws: {
                getNavController().navigate(R.id.action_settingsFragment_to_fcwsFragment);
                break;
            }
            case R.id.settings_gpx: {
                getNavController().navigate(R.id.action_settingsFragment_to_gpxFragment);
                break;
            }
            case R.id.settings_sound: {
                getNavController().navigate(R.id.action_settingsFragment_to_soundFragment2);
                break;
            }
            case R.id.settings_date: {
                getNavController().navigate(R.id.action_settingsFragment_to_timeFragment);
                break;
            }
            case R.id.settings_language: {
                getNavController().navigate(R.id.action_settingsFragment_to_languageFragment);
                break;
            }
            case R.id.settings_cam_countries: {
                getNavController().navigate(R.id.action_settingsFragment_to_camCountriesFragment);
                break;
            }
            case R.id.settings_wifi: {
                getNavController().navigate(R.id.action_settingsFragment_to_wiFiFragment2);
                break;
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        // Needs the fragment attached to a context, because getResources reads from it.
        return getResources().getString(R.string.settings);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs after the superclass has built the menu, so the toolbar is shown each time this
        // screen's options menu is created.
        showToolbar();
    }
}
