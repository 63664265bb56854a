/*
 * Keeps three radio buttons in step with both the device and the code stored under
 * ID_VIDEO_MAX_DURATION. onCreateView fills the buttons from the stored code with init() before
 * attaching one listener shared by all three. That listener maps the checked button to its code
 * and passes it to setSetting, and the result of that call decides whether the new choice is kept
 * or the stored one is restored.
 */
package com.fenlalor.client.ui.settings.video.duration;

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
 * Three exclusive options stored under ID_VIDEO_MAX_DURATION, each with its own setting code.
 */
public class DurationFragment extends SettingFragment {

  private RadioButton one, three, five;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    if (view == null) {
      // Inflated only when the inherited view is still null, so on a reused view the buttons are
      // simply looked up again.
      view = inflater.inflate(R.layout.fragment_settings_video_duration, container, false);
    }

    one = view.findViewById(R.id.settings_duration_1);
    three = view.findViewById(R.id.settings_duration_3);
    five = view.findViewById(R.id.settings_duration_5);
    // Called before the listeners exist, so checking the stored option here does not send it back
    // to the device.
    init();
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, b) -> {
      // Only a button turning checked acts; the false events raised while the success callback
      // clears the other buttons fall through.
      if (b) {
        // This stays 0 only for an event from some other button, and only these three are given
        // this listener.
        int number = 0;
        if (one == compoundButton) {
          number = SettingsIds.ID_VIDEO_MAX_DURATION_1MINUTE;
        }
        if (three == compoundButton) {
          number = SettingsIds.ID_VIDEO_MAX_DURATION_3MINUTE;
        }
        if (five == compoundButton) {
          number = SettingsIds.ID_VIDEO_MAX_DURATION_5MINUTE;
        }
        final int selectedValue = number;
        // The selection and the stored code change only once the device accepts the code; a
        // failure rereads ID_VIDEO_MAX_DURATION through init().
        disposable.add(getDvrService().setSetting(number).subscribe(() -> {
          one.setChecked(one == compoundButton);
          three.setChecked(three == compoundButton);
          five.setChecked(five == compoundButton);
          registratorSettings.put(SettingsIds.ID_VIDEO_MAX_DURATION, selectedValue);
        }, throwable -> init()));
      }
    };

    one.setOnCheckedChangeListener(onCheckedChangeListener);
    three.setOnCheckedChangeListener(onCheckedChangeListener);
    five.setOnCheckedChangeListener(onCheckedChangeListener);
    return view;
  }

  public void init() {
    try {
      // Each button's state is the comparison with its own code; for example, a stored
      // ID_VIDEO_MAX_DURATION_3MINUTE checks three and clears one and five.
      int intValue = registratorSettings.get(SettingsIds.ID_VIDEO_MAX_DURATION);
      one.setChecked(intValue == SettingsIds.ID_VIDEO_MAX_DURATION_1MINUTE);
      three.setChecked(intValue == SettingsIds.ID_VIDEO_MAX_DURATION_3MINUTE);
      five.setChecked(intValue == SettingsIds.ID_VIDEO_MAX_DURATION_5MINUTE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setBackButton();
  }

  @Override public String getActionBarTitle() {
    return getResources().getString(R.string.settings_duration);
  }
}
