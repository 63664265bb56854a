/*
 * Shows a multiple-choice list of countries that have speed-camera files, with the countries the
 * device reports as selected marked. onCreateView prepares a non-cancelable spinner dialog, then
 * zips two DVR service requests, one for the selected countries and one for the available
 * speed-cam files. The work runs on the io scheduler and the result is delivered on the main
 * thread. The result becomes one DataModel per country code, carrying a display name, a version
 * text and a selected flag. These rows go to CountryListAdapter together with the service and the
 * dialog, and the adapter also handles item clicks. Its disposable joins the fragment's, so
 * disposing the fragment's container disposes the adapter's subscriptions as well.
 */
package com.fenlalor.client.ui.settings.camCountries;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.DataModel;
import com.fenlalor.client.core.services.SpeedCamsService;
import com.fenlalor.client.ui.root.SettingFragment;
import com.fenlalor.client.ui.root.list.CountryListAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CamCountriesFragment extends SettingFragment {

    /**
     * The log tag used when loading the list fails.
     */
    private static final String TAG = "CamCountriesFragment";

    private ListView list;
    /**
     * This dialog is created in onCreateView and handed to the adapter. getProgressDialog also
     * returns it.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_cam_countries, container, false);
        }
        list = view.findViewById(R.id.settings_cam_languages_list);
        // Multiple-choice mode lets several country rows be checked at the same time.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A new dialog is built on every onCreateView call, even when the view itself is reused.
        // The main activity serves as its context.
        progressDialog = new ProgressDialog(getMainActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because the dialog is not cancelable, the user cannot dismiss it with back or by
        // touching outside it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.dialog_save));
        progressDialog.setTitle(getString(R.string.dialog_save));
        // zip emits only after both requests succeed. pair.first holds the selected list and
        // pair.second the available files. If either request fails, only the error branch runs and
        // no adapter is set.
        disposable.add(Single.zip(
                getDvrService().selectedCountries(),
                getDvrService().availableSpeedCamFiles(),
                Pair::create)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    // The keys of this map are used as country codes, and its Integer values
                    // become each row's version text. Rows follow this map's iteration order.
                    Map<String, Integer> cams = SpeedCamsService.getSpeedCamsAndVersions(pair.second);
                    Map<String, String> countriesMap = getCountriesMap();
                    List<DataModel> data = new ArrayList<>();
                    for (Map.Entry<String, Integer> entry : cams.entrySet()) {
                        String country = entry.getKey();
                        // A null selected list is treated as empty, so every row starts
                        // unselected. For example, with selected ["rus"] and cams {rus=3, fin=5},
                        // the rus row shows "3" as selected and the fin row shows "5" as
                        // unselected.
                        List<String> selectedList = pair.first;
                        if (selectedList == null) {
                            selectedList = Collections.emptyList();
                        }
                        // A code missing from countriesMap gets a null display name. Codes in the
                        // map that have no camera file produce no row.
                        data.add(new DataModel(country, countriesMap.get(country), Integer.toString(entry.getValue()), selectedList.contains(country)));
                    }
                    CountryListAdapter adapter = new CountryListAdapter(data, getContext(), getDvrService(), progressDialog);
                    // Adding the adapter's disposable here ties its subscriptions to the
                    // fragment's container.
                    disposable.add(adapter.disposable);
                    // The same adapter object is both the list's data source and its item click
                    // handler.
                    list.setOnItemClickListener(adapter);
                    list.setAdapter(adapter);
                }, e -> {
                    // The error is only logged with an empty message, and the list stays without
                    // an adapter.
                    Log.e(TAG, "", e);
                }));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_cam_countries);
    }

    /**
     * Builds a table from three-letter country codes to localized names from string resources. It
     * is rebuilt on every call. Because getString needs the fragment attached to a context, it is
     * called only from the delivered result.
     */
    private Map<String, String> getCountriesMap() {
        Map<String, String> map = new HashMap<>();
        map.put("rus", getString(R.string.country_rus));
        map.put("aut", getString(R.string.country_aut));
        map.put("bel", getString(R.string.country_bel));
        map.put("gbr", getString(R.string.country_gbr));
        map.put("deu", getString(R.string.country_deu));
        map.put("irl", getString(R.string.country_irl));
        map.put("lie", getString(R.string.country_lie));
        map.put("lux", getString(R.string.country_lux));
        map.put("mco", getString(R.string.country_mco));
        map.put("nld", getString(R.string.country_nld));
        map.put("fra", getString(R.string.country_fra));
        map.put("che", getString(R.string.country_che));
        map.put("blr", getString(R.string.country_blr));
        map.put("bgr", getString(R.string.country_bgr));
        map.put("hun", getString(R.string.country_hun));
        map.put("mda", getString(R.string.country_mda));
        map.put("pol", getString(R.string.country_pol));
        map.put("rou", getString(R.string.country_rou));
        map.put("svk", getString(R.string.country_svk));
        map.put("cze", getString(R.string.country_cze));
        map.put("ukr", getString(R.string.country_ukr));
        map.put("dnk", getString(R.string.country_dnk));
        map.put("isl", getString(R.string.country_isl));
        map.put("lva", getString(R.string.country_lva));
        map.put("ltu", getString(R.string.country_ltu));
        map.put("nor", getString(R.string.country_nor));
        map.put("fin", getString(R.string.country_fin));
        map.put("est", getString(R.string.country_est));
        map.put("swe", getString(R.string.country_swe));
        map.put("alb", getString(R.string.country_alb));
        map.put("and", getString(R.string.country_and));
        map.put("bih", getString(R.string.country_bih));
        map.put("vat", getString(R.string.country_vat));
        map.put("grc", getString(R.string.country_grc));
        map.put("esp", getString(R.string.country_esp));
        map.put("ita", getString(R.string.country_ita));
        map.put("mkd", getString(R.string.country_mkd));
        map.put("mlt", getString(R.string.country_mlt));
        map.put("prt", getString(R.string.country_prt));
        map.put("smr", getString(R.string.country_smr));
        map.put("srb", getString(R.string.country_srb));
        map.put("svn", getString(R.string.country_svn));
        map.put("hrv", getString(R.string.country_hrv));
        map.put("mne", getString(R.string.country_mne));
        map.put("kaz", getString(R.string.country_kaz));
        map.put("tur", getString(R.string.country_tur));
        map.put("geo", getString(R.string.country_geo));
        map.put("isr", getString(R.string.country_isr));
        map.put("ind", getString(R.string.country_ind));
        map.put("chn", getString(R.string.country_chn));
        map.put("jpn", getString(R.string.country_jpn));
        map.put("arg", getString(R.string.country_arg));
        return map;
    }

    /**
     * Returns the dialog from the latest onCreateView, or null before the first call.
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
