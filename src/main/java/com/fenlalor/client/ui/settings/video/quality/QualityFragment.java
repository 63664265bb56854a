/*
 * Lets the user switch the device's video quality among three radio buttons tied to the code
 * stored under ID_VIDEO_QUALITY. onCreateView looks up the buttons, shows the stored choice with
 * initialize(), and then attaches one listener shared by all three. A newly checked button is
 * turned into its code and sent with setSetting, and the outcome of that call either commits the
 * choice or restores the stored one.
 */
package com.fenlalor.client.ui.settings.video.quality;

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
 * Three exclusive options stored under ID_VIDEO_QUALITY, each with its own setting code.
 */
public class QualityFragment extends SettingFragment {

  private RadioButton low, normal, good;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    if (view == null) {
      view = inflater.inflate(R.layout.fragment_settings_video_quality, container, false);
    }
    low = view.findViewById(R.id.video_quality_low);
    good = view.findViewById(R.id.video_quality_good);
    normal = view.findViewById(R.id.video_quality_normal);
    // initialize() has to come before the listeners are attached, or its setChecked calls would be
    // sent to the device as new choices.
    initialize();
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, b) -> {
      // Only the button that became checked triggers a device call; the unchecks made in the
      // success callback are skipped here.
      if (b) {
        int number = 0;
        if (low == compoundButton) {
          number = SettingsIds.ID_VIDEO_QUALITY_ECONOMIC;
        }
        if (normal == compoundButton) {
          number = SettingsIds.ID_VIDEO_QUALITY_NORMAL;
        }
        if (good == compoundButton) {
          number = SettingsIds.ID_VIDEO_QUALITY_FINE;
        }
        // The lambda cannot capture number because it is reassigned above, so this final copy
        // carries the chosen code.
        final int selectedValue = number;
        // On success the other two buttons are unchecked and the code is stored under
        // ID_VIDEO_QUALITY; on error initialize() reverts to the stored choice.
        disposable.add(getDvrService().setSetting(number).subscribe(() -> {
          low.setChecked(low == compoundButton);
          normal.setChecked(normal == compoundButton);
          good.setChecked(good == compoundButton);
          registratorSettings.put(SettingsIds.ID_VIDEO_QUALITY, selectedValue);
        }, throwable -> {
          initialize();
        }));
      }
    };

    low.setOnCheckedChangeListener(onCheckedChangeListener);
    normal.setOnCheckedChangeListener(onCheckedChangeListener);
    good.setOnCheckedChangeListener(onCheckedChangeListener);

    return view;
  }

  @Override public void onClick(View v) {
    super.onClick(v);
    v.getId();
  }

  void initialize() {
    try {
      // An unknown stored code leaves all three buttons unchecked, and any exception is printed
      // and swallowed so the screen still opens.
      int intValue = registratorSettings.get(SettingsIds.ID_VIDEO_QUALITY);
      low.setChecked(intValue == SettingsIds.ID_VIDEO_QUALITY_ECONOMIC);
      normal.setChecked(intValue == SettingsIds.ID_VIDEO_QUALITY_NORMAL);
      good.setChecked(intValue == SettingsIds.ID_VIDEO_QUALITY_FINE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setBackButton();
  }

  @Override public String getActionBarTitle() {
    return getResources().getString(R.string.settings_quality);
  }
}
