/*
 * Checks whether the connected DVR needs newer firmware and offers to install it. When connected,
 * onStart shows an indeterminate progress bar and a status line, then fetches system info from the
 * DVR service. It stores the DVR's minor version in MainActivity's static firmware aggregator and
 * turns the aggregator's verdict into a version pair, with both halves null when no update is
 * needed. On the main thread, a non-null pair shows both versions with install and cancel buttons;
 * otherwise, or on error, checkAndGo moves on. Both navigation overrides act only while this
 * fragment is the current destination.
 */
package com.fenlalor.client.ui.connect;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.SystemInfo;
import com.fenlalor.client.ui.root.CoreFragment;
import com.fenlalor.client.ui.root.MainActivity;
import com.rey.material.widget.Button;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class UpdateFirmwareFragment extends CoreFragment {

    private static final String LOG_TAG = UpdateFirmwareFragment.class.getSimpleName();
    private ProgressBar progressBar;
    private LinearLayout buttons;
    private LinearLayout info;
    private TextView status;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An already inflated view is reused, but the child lookups below run again on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_update, container, false);
        }

        progressBar = view.findViewById(R.id.progressBar2);
        buttons = view.findViewById(R.id.buttons_update);
        info = view.findViewById(R.id.layout_update);

        Button install = view.findViewById(R.id.imageButton2);
        install.setText(R.string.install);

        Button cancel = view.findViewById(R.id.imageButton);
        cancel.setText(R.string.cancel);

        install.setOnClickListener(this);
        cancel.setOnClickListener(this);

        status = view.findViewById(R.id.textView_status);

        // Hidden on every call to onCreateView, including when the existing view is reused.
        getMainActivity().getToolBar().setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // If either check fails, the DVR is never queried and the fragment goes straight to the
        // connection error screen.
        if (isConnectedToDvr() && getMainActivity() != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            info.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.update_search);
            disposable.add(getDvrService()
                    .getSystemInfo()
                    .flatMap((SystemInfo systemInfo) -> {
                        Pair pairVersions;
                        // Stores the reported minor version first; the update check and both
                        // version reads below go through the same static aggregator.
                        MainActivity.checkAndSaveFirmwareVersionDvr(systemInfo.getMinorVersion());

                        if (MainActivity.getFirmwareAggregator().isFirmwareNeedToBeUpdated()) {
                            pairVersions = new Pair(
                                    MainActivity.getFirmwareAggregator().getDvrFirmware().getVersion(),
                                    MainActivity.getFirmwareAggregator().getServerFirmware().getVersion()
                            );
                        } else {
                            // A pair of nulls means no update is needed; the subscriber tests only
                            // first.
                            pairVersions = new Pair(null, null);
                        }

                        // Single.just wraps a pair that is already computed, so this flatMap works
                        // like a map, and the aggregator calls run upstream of observeOn, not on
                        // the main thread.
                        return Single.just(pairVersions);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pairVersions -> {
                                // String.valueOf formats whatever version objects the aggregator
                                // returned; for example, versions 12 and 14 produce the
                                // current-version text plus 12, a newline, then the last-version
                                // text plus 14.
                                if (pairVersions.first != null) {
                                    //Firmwre update required
                                    status.setText(
                                            getUpdateVersionMessage(
                                                    String.valueOf(pairVersions.first),
                                                    String.valueOf(pairVersions.second))
                                    );
                                    // The bar stays visible but leaves indeterminate mode while
                                    // the user picks install or cancel.
                                    progressBar.setIndeterminate(false);
                                    buttons.setVisibility(View.VISIBLE);
                                } else {
                                    // Firmware already up to date
                                    checkAndGo();
                                }
                            },
                            e -> {
                                // A failed check is only logged and then handled exactly like an
                                // up-to-date device.
                                Log.e(LOG_TAG, "", e);
                                checkAndGo();
                            }));
        } else {
            goConnectionErrorFragment();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imageButton) {
            // Cancel
            checkAndGo();
        } else if (v.getId() == R.id.imageButton2) {
            // Install
            progressBar.setIndeterminate(true);
            // Buttons are hidden during the upload so that install can't be started twice.
            buttons.setVisibility(View.GONE);
            // Success leads to the connection error screen, not to the realtime view. An upload
            // error is logged and routed through checkAndGo.
            disposable.add(getDvrService().uploadFirmware()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::goConnectionErrorFragment,
                            e -> {
                                Log.e(LOG_TAG, "", e);
                                checkAndGo();
                            }));
        }
    }

    /**
     * Checks the connection again at the time of the call instead of relying on the result from
     * onStart.
     */
    private void checkAndGo() {
        if (isConnectedToDvr()) {
            goToRealtimeFragment();
        } else {
            goConnectionErrorFragment();
        }
    }

    /**
     * The labels and versions are joined directly, with no space between a label and its version.
     */
    private String getUpdateVersionMessage(String currentVersion, String newVersion) {
        return getString(R.string.current_version) + currentVersion + "\n" + getString(R.string.last_version) + newVersion;
    }

    @Override
    protected void goToRealtimeFragment() {
        // Navigates only while the current destination is this fragment, so a callback that
        // arrives after the user has moved elsewhere does nothing. A null destination is skipped
        // rather than dereferenced.
        if (getNavController().getCurrentDestination() != null && getNavController().getCurrentDestination().getId() == R.id.checkUpdateFirmwareFragment) {
            getNavController().navigate(R.id.action_checkUpdateFirmwareFragment_to_realtimeFragment);
        }
    }

    @Override
    protected void goConnectionErrorFragment() {
        // Same guard as goToRealtimeFragment, so a late upload or check result can't navigate from
        // another screen.
        if (getNavController().getCurrentDestination() != null && getNavController().getCurrentDestination().getId() == R.id.checkUpdateFirmwareFragment) {
            getNavController().navigate(R.id.action_checkUpdateFirmwareFragment_to_connectionErrorFragment);
        }
    }
}
