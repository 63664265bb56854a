/*
 * Keeps three radio buttons in step with the speed stamp code stored under
 * ID_VIDEO_SPEEDSTAMP_MODE. init() checks the button matching the stored code before the shared
 * listener is attached. After that, a newly checked button sends its code through setSetting. Only
 * when that call completes are the other buttons cleared and the code stored, while an error makes
 * init() restore the stored choice.
 */
package com.fenlalor.client.ui.settings.video.data;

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
 * One setting code per option, stored under ID_VIDEO_SPEEDSTAMP_MODE.
 */
public class SpeedFragment extends SettingFragment{

  private RadioButton off, kmph, mlph;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_settings_video_speed, container, false);
    }

    off = view.findViewById(R.id.settings_speed_off);
    kmph = view.findViewById(R.id.settings_speed_kmph);
    mlph = view.findViewById(R.id.settings_speed_mlph);
    // This runs before the listener is set, so restoring the stored choice sends nothing to the
    // device.
    init();
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, b) -> {
      // Unchecks are ignored, including those made by the success callback below, so only the
      // newly checked button sends a code.
      if (b) {
        int number = 0;
        if (off == compoundButton) {
          number = SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE_OFF;
        }
        if (kmph == compoundButton) {
          number = SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE_KMPH;
        }
        if (mlph == compoundButton) {
          number = SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE_MLPH;
        }
        // A final copy is needed because number is reassigned above and the lambda may capture
        // only effectively final locals.
        final int selectedValue = number;
        disposable.add(getDvrService().setSetting(number).subscribe(() -> {
          off.setChecked(off == compoundButton);
          kmph.setChecked(kmph == compoundButton);
          mlph.setChecked(mlph == compoundButton);
          registratorSettings.put(SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE, selectedValue);
        }, throwable -> init()));
      }
    };

    off.setOnCheckedChangeListener(onCheckedChangeListener);
    kmph.setOnCheckedChangeListener(onCheckedChangeListener);
    mlph.setOnCheckedChangeListener(onCheckedChangeListener);
    return view;
  }

  public void init() {
    try {
      // Each button is checked exactly when its code equals the stored one, so an unknown code
      // leaves all three unchecked.
      int intValue = registratorSettings.get(SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE);
      off.setChecked(intValue == SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE_OFF);
      kmph.setChecked(intValue == SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE_KMPH);
      mlph.setChecked(intValue == SettingsIds.ID_VIDEO_SPEEDSTAMP_MODE_MLPH);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setBackButton();
  }

  @Override public String getActionBarTitle() {
    return getResources().getString(R.string.settings_speed);
  }

}
