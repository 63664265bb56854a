/*
 * Splash step run on every onStart. It checks internet reachability and, when online, fetches
 * firmware versions from the update server. If the result differs from the stored one, it is
 * recorded in MainActivity, and firmware is downloaded when the aggregator reports that an update
 * is needed. The chain runs on an io thread and delivers on the main thread. There doNextStep
 * hides the progress views and goes to the realtime screen if a DVR is connected, or to the
 * firmware check screen otherwise. Errors are logged and still lead to doNextStep, so a network
 * failure never leaves the splash on screen.
 */
package com.fenlalor.client.ui.splash;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.api.UpdateServerApiService;
import com.fenlalor.client.core.models.Firmware;
import com.fenlalor.client.core.services.RetrofitApiFactory;
import com.fenlalor.client.core.services.SystemUpdateService;
import com.fenlalor.client.ui.root.CoreFragment;
import com.fenlalor.client.ui.root.MainActivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fragment doing some updating.
 */
public class SplashFragment extends CoreFragment {
    private static final String LOG_TAG = SplashFragment.class.getSimpleName();

    private final UpdateServerApiService updateServerApi = RetrofitApiFactory.getUpdateServerApi();
    private LinearLayout buttons;
    private LinearLayout info;
    private ProgressBar progressBar;
    private TextView status;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns Wi-Fi on through the application context if it is off; a null manager is skipped.
        final WifiManager wifiManager = (WifiManager) getMainActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_update, container, false);

        progressBar = view.findViewById(R.id.progressBar2);
        buttons = view.findViewById(R.id.buttons_update);
        info = view.findViewById(R.id.layout_update);
        status = view.findViewById(R.id.textView_status);

        // The toolbar is hidden for the splash screen; nothing in this fragment shows it again.
        getMainActivity().getToolBar().setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views are reset to the searching state on every start, because the chain below is
        // started again each time.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        info.setVisibility(View.GONE);
        buttons.setVisibility(View.GONE);
        status.setVisibility(View.VISIBLE);
        status.setText(R.string.update_search);
        disposable.add(ReactiveNetwork.checkInternetConnectivity()
                // if ok get version from server
                .flatMap(network -> {
                    if (network) {
                        return updateServerApi.getFirmwareVersions()
                                .subscribeOn(Schedulers.io());
                    } else {
                        // When offline, a new Firmware object is passed on so the chain still
                        // reaches doNextStep; the next step stores it only if its version is above
                        // 0.
                        return Single.just(new Firmware());
                    }
                })
                // if new version is updated set it
                .flatMap(newFirmware -> {
                    // A version of 0 or less counts as no data, and an equal firmware is not
                    // stored again, so the server firmware changes only on a real, different
                    // answer.
                    if (newFirmware.getVersion() > 0 && !newFirmware.equals(
                            MainActivity.getFirmwareAggregator().getServerFirmware())) {
                        MainActivity.setServerFirmware(newFirmware);
                    }
                    return Single.just(true);
                })
                // if there is new version download it!
                .flatMap(o -> {
                    // This check sees the aggregator after the previous step, so a server firmware
                    // stored just now can start a download; the true value passed in is ignored.
                    if (MainActivity.getFirmwareAggregator().isFirmwareNeedToBeUpdated()) {
                        return SystemUpdateService.downloadFirmware(getMainActivity());
                    } else {
                        return Single.just(false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloaded -> {
                            // The downloaded flag is not examined; a download and no download both
                            // go on to the next screen.
                            doNextStep();
                        },
                        exception -> {
                            Log.e(LOG_TAG, "", exception);
                            doNextStep();
                        })
        );
    }

    private void doNextStep() {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        if (isConnectedToDvr()) {
            goToRealtimeFragment();
        } else {
            goToCheckUpdateFirmwareFragment();
        }
    }
}
