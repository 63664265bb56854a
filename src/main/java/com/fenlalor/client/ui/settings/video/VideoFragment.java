/*
 * Video settings menu: five text entries for resolution, quality, duration, data and speed each
 * open their own settings screen. The fragment registers itself as the click listener for all
 * five, and onClick maps each view ID to one navigation action through getNavController. The
 * options menu only adds a back button, and the action bar shows the video settings title.
 */
package com.fenlalor.client.ui.settings.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.settings.SettingsFragment;

public class VideoFragment extends SettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept and reused on later calls, and the entries are looked up and given
        // listeners again each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_video, container, false);
        }
        TextView resolution = view.findViewById(R.id.settings_resolution);
        TextView quality = view.findViewById(R.id.settings_quality);
        TextView duration = view.findViewById(R.id.settings_duration);
        TextView data = view.findViewById(R.id.settings_data);
        TextView speed = view.findViewById(R.id.settings_speed);

        // The fragment itself is the listener, so every tap on these entries reaches onClick
        // below.
        resolution.setOnClickListener(this);
        quality.setOnClickListener(this);
        duration.setOnClickListener(this);
        data.setOnClickListener(this);
        speed.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first, and then the ID chooses the destination.
        super.onClick(v);
        // Each entry's ID maps to exactly one navigation action, and IDs not listed fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.settings_resolution:
                getNavController().navigate(R.id.action_videoFragment_to_resolutionFragment);
                break;
            case R.id.settings_speed:
                getNavController().navigate(R.id.action_videoFragment_to_speedFragment);
                break;
            case R.id.settings_quality:
                getNavController().navigate(R.id.action_videoFragment_to_qualityFragment);
                break;
            case R.id.settings_data:
                getNavController().navigate(R.id.action_videoFragment_to_dataFragment);
                break;
            case R.id.settings_duration:
                getNavController().navigate(R.id.action_videoFragment_to_durationFragment);
                break;
        }
    }

    /**
     * The menu adds a back button, which returns to the previous settings screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_video);
    }
}
