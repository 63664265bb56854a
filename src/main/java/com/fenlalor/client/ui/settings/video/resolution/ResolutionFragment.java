/*
 * Selects the device's video resolution with three radio buttons mirroring the code stored under
 * ID_VIDEO_RESOLUTION. init() shows the stored choice before the shared listener is attached, so
 * opening the screen sends nothing. A newly checked button becomes one resolution code passed to
 * setSetting. On completion the other buttons are cleared and the code is stored; on an error
 * init() puts back the stored choice.
 */
package com.fenlalor.client.ui.settings.video.resolution;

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
 * Three exclusive options stored under ID_VIDEO_RESOLUTION, each with its own setting code.
 */
public class ResolutionFragment extends SettingFragment {

  RadioButton fullHd, hd, sd;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_settings_video_resolution, container, false);
    }

    fullHd = view.findViewById(R.id.video_fullHD);
    hd = view.findViewById(R.id.video_HD);
    sd = view.findViewById(R.id.video_SD);

    // This must precede the listener setup, or restoring the stored resolution would be sent back
    // to the device.
    init();

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, b) -> {
      // False events are ignored, which covers the two buttons cleared by the success callback
      // after a choice is accepted.
      if (b) {
        int number = 0;
        if (fullHd == compoundButton) {
          number = SettingsIds.ID_VIDEO_RESOLUTION_1920X1080;
        }
        if (hd == compoundButton) {
          number = SettingsIds.ID_VIDEO_RESOLUTION_1280X720P60;
        }
        if (sd == compoundButton) {
          number = SettingsIds.ID_VIDEO_RESOLUTION_720X480;
        }
        // A final copy lets the callbacks capture the code, since number itself is reassigned.
        final int selectedValue = number;
        disposable.add(getDvrService().setSetting(number).subscribe(() -> {
          fullHd.setChecked(fullHd == compoundButton);
          hd.setChecked(hd == compoundButton);
          sd.setChecked(sd == compoundButton);
          registratorSettings.put(SettingsIds.ID_VIDEO_RESOLUTION, selectedValue);
        }, throwable -> {
          init();
        }));
      }
    };
    fullHd.setOnCheckedChangeListener(onCheckedChangeListener);
    hd.setOnCheckedChangeListener(onCheckedChangeListener);
    sd.setOnCheckedChangeListener(onCheckedChangeListener);
    return view;
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    v.getId();
  }

  public void init() {
    try {
      // Each button is checked exactly when its code equals the stored value; an unknown code
      // clears all three, and any exception is only printed.
      int intValue = registratorSettings.get(SettingsIds.ID_VIDEO_RESOLUTION);
      fullHd.setChecked(intValue == SettingsIds.ID_VIDEO_RESOLUTION_1920X1080);
      hd.setChecked(intValue == SettingsIds.ID_VIDEO_RESOLUTION_1280X720P60);
      sd.setChecked(intValue == SettingsIds.ID_VIDEO_RESOLUTION_720X480);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setBackButton();
  }

  @Override public String getActionBarTitle() {
    return getResources().getString(R.string.settings_resolution);
  }
}
