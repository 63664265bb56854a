/*
 * Shows the ID_SYSTEM_LANGUAGE setting as eight radio buttons and applies a new choice locally at
 * once. initialize() checks the button that matches the stored value. When a button becomes
 * checked, the shared listener maps it to a language id and makes it the only checked button. It
 * then stores the id, changes the app locale through LocaleHelper, and relaunches the main
 * activity with its own intent. A setSetting subscription reports the device's answer only to the
 * log.
 */
package com.fenlalor.client.ui.settings.language;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.SettingFragment;
import com.fenlalor.client.ui.settings.SettingsIds;

/**
 * Language screen with eight radio buttons. The choice is stored under key ID_SYSTEM_LANGUAGE,
 * applied to the app locale through LocaleHelper, and sent to the device, and then the activity is
 * restarted.
 */
public class LanguageFragment extends SettingFragment {

    /**
     * This is the log tag for the device's reply to the language change.
     */
    private static final String TAG = "LanguageFragment";
    /**
     * A spinner dialog shown while a change is applied. It is recreated on each onCreateView, with
     * the main activity as its context.
     */
    private ProgressDialog progressDialog;

    private RadioButton ru;
    private RadioButton en;
    private RadioButton de;
    private RadioButton es;
    private RadioButton ja;
    private RadioButton pl;
    private RadioButton uk;
    private RadioButton zh;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fragment_settings_language, viewGroup, false);
        }

        progressDialog = new ProgressDialog(getMainActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so a back press cannot dismiss it; only the listener's
        // dismiss() closes it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setTitle(getString(R.string.downloading));

        ru = view.findViewById(R.id.settings_language_ru);
        en = view.findViewById(R.id.settings_language_en);
        de = view.findViewById(R.id.settings_language_de);
        es = view.findViewById(R.id.settings_language_es);
        ja = view.findViewById(R.id.settings_language_ja);
        pl = view.findViewById(R.id.settings_language_pl);
        uk = view.findViewById(R.id.settings_language_uk);
        zh = view.findViewById(R.id.settings_language_zh);

        // This runs before the listeners are attached, so restoring the stored choice does not
        // trigger a language change or an activity restart.
        initialize();

        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                progressDialog.show();
                if (isChecked) {

                    // Each button maps to one id. setting stays 0 only if buttonView is none of
                    // the eight, which the listener registration rules out.
                    int setting = 0;

                    if (ru == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_RUS;
                    }

                    if (en == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_ENG;
                    }

                    if (de == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_GRM;
                    }

                    if (es == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_ESP;
                    }

                    if (ja == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_JAP;
                    }

                    if (pl == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_POL;
                    }

                    if (uk == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_UKR;
                    }

                    if (zh == buttonView) {
                        setting = SettingsIds.ID_SYSTEM_LANGUAGE_CHS;
                    }

                    getDvrService().setSetting(setting);

                    // Unchecking the other buttons fires this listener again with isChecked false,
                    // which skips the mapping and the restart.
                    ru.setChecked(ru == buttonView);
                    en.setChecked(en == buttonView);
                    de.setChecked(de == buttonView);
                    es.setChecked(es == buttonView);
                    ja.setChecked(ja == buttonView);
                    pl.setChecked(pl == buttonView);
                    uk.setChecked(uk == buttonView);
                    zh.setChecked(zh == buttonView);

                    // The new value is stored and the locale is changed before the activity is
                    // finished, so both are in place before it is relaunched.
                    registratorSettings.put(SettingsIds.ID_SYSTEM_LANGUAGE, setting);
                    LocaleHelper.setLocale(getMainActivity().getApplicationContext(), setting);
                    progressDialog.dismiss();
                    // Finishing and then starting the same intent recreates the main activity, so
                    // its screens are rebuilt under the changed locale.
                    getMainActivity().finish();
                    startActivity(getMainActivity().getIntent());

                    // The result of this call reaches only the log. The UI, the stored value and
                    // the locale have already changed and are not rolled back on error.
                    disposable.add(getDvrService().setSetting(setting)
                            .subscribe(() -> Log.d(TAG, "Locale has been changed on the DVR"),
                                    throwable -> Log.e(TAG, "Change locale error", throwable)));
                }
            }
        };

        ru.setOnCheckedChangeListener(onCheckedChangeListener);
        en.setOnCheckedChangeListener(onCheckedChangeListener);
        de.setOnCheckedChangeListener(onCheckedChangeListener);
        es.setOnCheckedChangeListener(onCheckedChangeListener);
        ja.setOnCheckedChangeListener(onCheckedChangeListener);
        pl.setOnCheckedChangeListener(onCheckedChangeListener);
        uk.setOnCheckedChangeListener(onCheckedChangeListener);
        zh.setOnCheckedChangeListener(onCheckedChangeListener);

        return view;
    }

    public void initialize() {
        try {
            // At most one button is checked, and a value that matches none of the eight ids clears
            // them all. Any exception while reading is printed and ignored.
            int language = registratorSettings.get(SettingsIds.ID_SYSTEM_LANGUAGE);

            ru.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_RUS);
            en.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_ENG);
            de.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_GRM);
            es.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_ESP);
            ja.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_JAP);
            pl.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_POL);
            uk.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_UKR);
            zh.setChecked(language == SettingsIds.ID_SYSTEM_LANGUAGE_CHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_language);
    }
}
