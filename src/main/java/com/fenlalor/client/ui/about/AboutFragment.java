/*
 * Shows the app version, firmware version, serial number, storage and battery level. onCreateView
 * binds the views into fields. Each onResume then asks the DVR service for a SystemInfo and, on
 * success, writes the app version from the package manager and the device values into those views.
 * The subscription goes into the inherited disposable container. A failure is only logged, so the
 * views keep their earlier text.
 */
package com.fenlalor.client.ui.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.SystemInfo;
import com.fenlalor.client.ui.root.CoreFragment;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class AboutFragment extends CoreFragment {

    private final static String TAG = AboutFragment.class.getSimpleName();

    private TextView appVersion;
    private TextView firmwareVersion;
    private TextView capacity;
    private TextView battery;
    private TextView sn;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The request runs on every resume rather than once in onCreate, so returning to the
        // screen refreshes the values. The fields it writes are already bound, because a
        // fragment's onCreateView runs before onResume.
        getDvrService()
                .getSystemInfo()
                .subscribe(new SingleObserver<SystemInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable.add(d);
                    }

                    @Override
                    public void onSuccess(SystemInfo info) {

                        final PackageManager pm = getMainActivity().getPackageManager();
                        // This stays "-" if the package lookup below fails.
                        String version = "-";
                        try {
                            PackageInfo pInfo = pm.getPackageInfo(getMainActivity().getPackageName(), 0);
                            // Joins the name and the code; for example, versionName "1.4" and
                            // versionCode 12 give "1.4.12".
                            version = pInfo.versionName + "." + pInfo.versionCode;

                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(TAG, "", e);
                        }

                        appVersion.setText(version);
                        firmwareVersion.setText(info.getVersion());
                        sn.setText(info.getSn());

                        // A zero total would divide by zero in the percentage below, so capacity
                        // and progress are set to 0 instead.
                        if (info.getTotalSpace() == 0) {
                            capacity.setText(getString(R.string.capacity_value, 0));
                            progressBar.setProgress(0);

                        } else {
                            // Free space is divided by 1024 before the capacity string is filled;
                            // for example, 3072 is shown as 3.
                            capacity.setText(getString(R.string.capacity_value, Math.round(info.getFreeSpace() / 1024)));

                            // Gives the percentage of space used; for example, 250 filled of 1000
                            // total gives 25.
                            progressBar.setProgress(Math.round(info.getFilledSpace() * 100 / info.getTotalSpace()));
                        }
                        battery.setText(getString(R.string.battery_level_value, info.getBatteryLevel()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged; no view is cleared or updated.
                        Log.e(TAG, "", e);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_about, container, false);

        appVersion = view.findViewById(R.id.about_program_version);
        firmwareVersion = view.findViewById(R.id.about_firmware_version);
        capacity = view.findViewById(R.id.about_capacity);
        battery = view.findViewById(R.id.about_battery_level);
        sn = view.findViewById(R.id.sn);
        progressBar = view.findViewById(R.id.progressBar2);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        showToolbar();
    }

    @Override
    public int getActionBarTitleId() {
        return R.string.about;
    }


}
