/*
 * Template for single-choice setting screens. Each subclass supplies a layout, the key under which
 * the chosen value is cached in registratorSettings, and a map from each setting value to its
 * radio button. onCreateView attaches this fragment as the checked-change listener of every
 * button, then initialize checks the button whose key matches the cached value. A newly checked
 * button leads to saveSettings, which sends its key through the DVR service. On success the cache
 * is updated; on failure initialize restores the cached choice. getRadioButtons reads views from
 * the view field, so it needs the layout inflated first.
 */
package com.fenlalor.client.ui.settings.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlalor.client.ui.root.SettingFragment;

import java.util.Map;

public abstract class BaseAlertFragment extends SettingFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        // Listeners are attached before initialize runs. Checking the cached button there
        // therefore also reaches onCheckedChanged and sends that value to the service.
        Map<Integer, RadioButton> radioButtons = getRadioButtons();
        for (Integer i : radioButtons.keySet()) {
            radioButtons.get(i).setOnCheckedChangeListener(this);
        }
        initialize();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract int getSelectedSettingId();

    protected abstract Map<Integer, RadioButton> getRadioButtons();

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a button notifies this listener too. Only the newly checked button is acted
        // on, so one tap leads to one save.
        if (!isChecked) {
            return;
        }
        Map<Integer, RadioButton> radioButtons = getRadioButtons();
        // Buttons are matched by identity. The matching map key is the setting value sent, and a
        // button missing from the map saves nothing.
        for (Integer i : radioButtons.keySet()) {
            if (radioButtons.get(i) == buttonView) {
                saveSettings(i);
                break;
            }
        }

    }

    private void saveSettings(int settingId) {
        disposable.add(getDvrService()
                .setSetting(settingId)
                .subscribe(() -> {
                            Map<Integer, RadioButton> radioButtons = getRadioButtons();
                            for (Integer i : radioButtons.keySet()) {
                                // Here i is an Integer and settingId an int, so == compares the
                                // unboxed values. For example, saving the ON key leaves only the
                                // ON button checked and clears every other one.
                                radioButtons.get(i).setChecked(i == settingId);
                            }
                            // The cache keeps the confirmed value under this screen's key, so a
                            // later initialize shows it.
                            registratorSettings.put(getSelectedSettingId(), settingId);
                        },
                        exception -> {
                            // On failure the buttons fall back to the last cached value rather
                            // than the attempted one.
                            initialize();
                        }));
    }

    private void initialize() {
        int setting = registratorSettings.get(getSelectedSettingId());
        Map<Integer, RadioButton> radioButtons = getRadioButtons();
        for (Integer i : radioButtons.keySet()) {
            // Only a matching button is set checked. The others are not touched here.
            if (i.equals(setting)) {
                radioButtons.get(i).setChecked(true);
            }
        }
    }


}
