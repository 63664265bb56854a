/*
 * Shows two switches, date and position, whose combination selects one video timestamp mode on the
 * device. onCreateView loads the stored mode into the switches through init() and only then
 * attaches a single listener shared by both. Each later toggle turns the pair into one code, sends
 * it with setSetting, and writes it under ID_VIDEO_TIMESTAMP_MODE once the call completes; an
 * error makes init() reread the stored mode.
 */
package com.fenlalor.client.ui.settings.video.data;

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

public class DataFragment extends SettingFragment {

  private Switch date, position;
  private int id;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    // The layout is inflated only while the inherited view is still null, so a later call reuses
    // the earlier view and looks its switches up again.
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_settings_video_data, container, false);
    }
    date = view.findViewById(R.id.settings_data_date);
    position = view.findViewById(R.id.settings_data_position);
    // init() must run before the listeners are set, since any switch it changes would otherwise
    // fire a setSetting call to the device.
    init();
    // Each date/position switch combination maps to its own device setting code
    Switch.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, b) -> {
      // Both switches are read when the event fires, so the same listener serves either toggle;
      // for example, date on and position off gives ID_VIDEO_TIMESTAMP_MODE_DATETIME.
      int number;
      if (!date.isChecked() && !position.isChecked()) {
        number = SettingsIds.ID_VIDEO_TIMESTAMP_MODE_OFF;
      } else if (date.isChecked() && !position.isChecked()) {
        number = SettingsIds.ID_VIDEO_TIMESTAMP_MODE_DATETIME;
      } else if (!date.isChecked() && position.isChecked()) {
        number = SettingsIds.ID_VIDEO_TIMESTAMP_MODE_GPS;
      } else if (date.isChecked() && position.isChecked()) {
        number = SettingsIds.ID_VIDEO_TIMESTAMP_MODE_DATETIMEGPS;
      } else {
        number = 0;
      }
      // The stored mode changes only after the device call completes, and the subscription is kept
      // in the inherited disposable; on an error init() sets the switches back from the stored
      // mode.
      disposable.add(getDvrService().setSetting(number).subscribe(() -> {
        registratorSettings.put(SettingsIds.ID_VIDEO_TIMESTAMP_MODE, number);
      }, throwable -> init()));
    };
    position.setOnCheckedChangeListener(onCheckedChangeListener);
    date.setOnCheckedChangeListener(onCheckedChangeListener);
    return view;
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    v.getId();
  }

  /**
   * Reads the code stored under ID_VIDEO_TIMESTAMP_MODE. An unmatched code leaves both switches
   * unchanged, and exceptions are printed, not rethrown.
   */
  public void init() {
    try {
      id = registratorSettings.get(SettingsIds.ID_VIDEO_TIMESTAMP_MODE);
      if (id == SettingsIds.ID_VIDEO_TIMESTAMP_MODE_OFF) {
        date.setChecked(false);
        position.setChecked(false);
      }
      else  if (id == SettingsIds.ID_VIDEO_TIMESTAMP_MODE_DATETIME) {
        date.setChecked(true);
        position.setChecked(false);
      }
      else if (id == SettingsIds.ID_VIDEO_TIMESTAMP_MODE_GPS) {
        date.setChecked(false);
        position.setChecked(true);
      }
      else if (id == SettingsIds.ID_VIDEO_TIMESTAMP_MODE_DATETIMEGPS) {
        date.setChecked(true);
        position.setChecked(true);
      }
      id = registratorSettings.get(SettingsIds.ID_SYSTEM_SCREEN_NOTIFICATIONS);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setBackButton();
  }

  @Override public String getActionBarTitle() {
    return getResources().getString(R.string.settings_data);
  }
}
