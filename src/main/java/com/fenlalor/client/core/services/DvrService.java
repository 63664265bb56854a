/*
 * Keeps the app in contact with the DVR over Wi-Fi and wraps its HTTP API. onStartCommand
 * registers a receiver that marks the DVR connected when Wi-Fi connects to an SSID accepted by
 * FenlalorWiFiUtils.isSystemSSID, binds the process to that Wi-Fi network and announces the change
 * by broadcast and a sticky EventBus message. Losing the link reverses each of these steps. While
 * connected, a main-thread handler polls system info every second, caches it and broadcasts
 * recording transitions. Bound clients reach the instance through DvrServiceBinder and call the Rx
 * wrappers, which run the API calls on the io scheduler.
 */
package com.fenlalor.client.core.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenlalor.client.core.api.ApiService;
import com.fenlalor.client.core.events.DvrConnectionChangedMessage;
import com.fenlalor.client.core.models.Archive;
import com.fenlalor.client.core.models.SystemInfo;
import com.fenlalor.client.util.FenlalorWiFiUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class DvrService extends Service {

    public static final String NOTIFICATION = "com.fenlalor.client.core.services.dvr";
    public static final String DATA_STATUS = "status";
    public static final String DATA_OBJECT = "data";

    private static final String LOG_TAG = DvrService.class.getSimpleName();
    private Handler statusRefreshHandler;

    public enum STATUS {CONNECTED, DISCONNECTED, RECORDING_STARTED, RECORDING_STOPPED, SYSTEM_INFO_UPDATED}

    private ApiService api;
    /**
     * Written by the Wi-Fi receiver and read by the polling runnable. The receiver's checks make
     * each connect or disconnect announce only once per transition.
     */
    private volatile AtomicBoolean connectedToDvr = new AtomicBoolean(false);
    /**
     * Last snapshot seen by updateSystemStatus. It starts as an empty SystemInfo so that
     * comparisons work before the first poll.
     */
    private SystemInfo dvrSystemInfo = new SystemInfo();
    /**
     * Collects the subscriptions the service starts itself; onDestroy clears it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Tracks the latest poll so that updateSystemStatus can drop the previous one from the
     * composite.
     */
    private Disposable statusDisposable;
    /**
     * Non-null only while a Wi-Fi request from doSetupDefaultNetwork is registered.
     * releaseDefaultNetwork uses it as the marker.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * This is a fresh field in each instance, so the time sync in onCreate runs once for each
     * created service.
     */
    private AtomicBoolean firstRun = new AtomicBoolean(true);
    private IBinder mBinder = new DvrServiceBinder();

    public class DvrServiceBinder extends Binder {
        public DvrService getService() {
            // Return this instance so clients can call public methods
            return DvrService.this;
        }
    }

    /**
     * Reschedules itself unconditionally, so polling resumes by itself after a reconnect. Only the
     * removeCallbacks in onDestroy ends the loop.
     */
    private final Runnable statusRefreshRunner = new Runnable() {
        @Override
        public void run() {
            if (connectedToDvr.get()) {
                updateSystemStatus();
            }
            statusRefreshHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(LOG_TAG, "in onCreate");
        api = RetrofitApiFactory.getDvrApi();
        // Created on the thread that calls onCreate, which is the main thread for a service, so
        // the runner and its callbacks execute there.
        statusRefreshHandler = new Handler();
        statusRefreshHandler.postDelayed(statusRefreshRunner, 1000);

        if (firstRun.getAndSet(false)) {
            // Sends the phone's clock to the DVR at startup, whether or not the DVR is reachable
            // yet. A failure is only logged.
            disposable.add(setTimeOnDvr()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            aBoolean -> Log.d(LOG_TAG, "Updating time done"),
                            throwable -> Log.e(LOG_TAG, "Updating time error", throwable)
                    )
            );
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        // The receiver is registered here rather than in onCreate, so a service that is only bound
        // does not watch Wi-Fi.
        int startStatus = super.onStartCommand(intent, flags, startId);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(wifiConnectionReceiver, filter);

        return startStatus;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(LOG_TAG, "in onBind");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v(LOG_TAG, "in onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(LOG_TAG, "in onUnbind");
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "in onDestroy");
        // Stops the polling loop before the rest of teardown, so no new request starts.
        statusRefreshHandler.removeCallbacks(statusRefreshRunner);
        // unregisterReceiver throws when the receiver was never registered, which happens when the
        // service was only bound.
        try {
            unregisterReceiver(wifiConnectionReceiver);
        } catch (Exception e) {
            Log.e(LOG_TAG, "OnDestroy error happened");
        }
        // Also releases the process binding when the service is destroyed while still connected.
        releaseDefaultNetwork();
        disposable.clear();
    }

    private BroadcastReceiver wifiConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(LOG_TAG, String.format("Wifi Connection Receiver received action - %s", action));
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) {
                    Log.d(LOG_TAG, "WiFi state is null");
                    return;
                }
                WifiManager wifiManager = getWifiManager();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                Log.d(LOG_TAG, String.format("Wifi network info state %s, wifi info %s", info.getState(), wifiInfo.getSupplicantState()));
                Log.d(LOG_TAG, "connectedToDvr = " + connectedToDvr + ", info.isConnected() = " + info.isConnected() + ", wifiInfo.getSSID() = " + wifiInfo.getSSID());
                // Connects only on a fresh transition: an already-connected state is ignored, and
                // the SSID must be one that isSystemSSID accepts.
                if (!connectedToDvr.get() && info.isConnected() && FenlalorWiFiUtils.isSystemSSID(wifiInfo.getSSID())) {
                    Log.i(LOG_TAG, "Wifi connected");
                    connectedToDvr.set(true);
                    // The binding is requested before the broadcasts go out, but the bind itself
                    // completes later in the network callback.
                    doSetupDefaultNetwork();
                    publishStatus(STATUS.CONNECTED);
                    EventBus.getDefault().postSticky(new DvrConnectionChangedMessage(true));
                } else if (connectedToDvr.get() && !info.isConnectedOrConnecting()) {
                    Log.i(LOG_TAG, "Wifi connection lost");
                    connectedToDvr.set(false);
                    releaseDefaultNetwork();
                    publishStatus(STATUS.DISCONNECTED);
                    EventBus.getDefault().postSticky(new DvrConnectionChangedMessage(false));
                }
            } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
                // A missing extra is treated as lost, since the default is false.
                boolean isConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                if (connectedToDvr.get() && !isConnected) {
                    Log.i(LOG_TAG, "Wifi connection lost supplicant");
                    connectedToDvr.set(false);
                    releaseDefaultNetwork();
                    publishStatus(STATUS.DISCONNECTED);
                    EventBus.getDefault().postSticky(new DvrConnectionChangedMessage(false));
                }
            }
        }
    };

    /**
     * The call runs on the io scheduler and results are delivered on the main thread. Each
     * subscription issues a new request.
     */
    public Single<SystemInfo> getSystemInfo() {
        return api
                .systemInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Blocks the calling thread. Returns the empty list when the call throws before the
     * assignment, but a null body is returned as null.
     */
    public List<Archive> getArchiveSync() {
        List<Archive> archive = new ArrayList<>();
        try {
            archive = api.getArchiveItemsListSync().execute().body();
            if (archive != null) {
                for (Archive archiveItem : archive) {
                    enhanceArchiveData(archiveItem);
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Could not get archive data", e);
        }
        return archive;
    }

    /**
     * Each item gets its local path and local-copy flag before delivery. There is no observeOn
     * here, so subscribers choose the thread that receives results.
     */
    public Single<List<Archive>> getArchive() {
        return api
                .getArchiveItemsList()
                .subscribeOn(Schedulers.io())
                .map(archiveItems -> {
                    for (Archive archiveItem : archiveItems) {
                        enhanceArchiveData(archiveItem);
                    }
                    return archiveItems;
                });
    }

    /**
     * These wrappers return unsubscribed Rx types, so nothing is sent until a caller subscribes.
     * Some add observeOn to the main thread; others leave that to the caller.
     */
    public Completable deleteArchiveFileByNames(List<String> names) {
        return api
                .delete(names)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public Completable makePhoto() {
        return api
                .makePhoto()
                .subscribeOn(Schedulers.io());
    }

    public Completable markEmergencyRealTime() {
        return api
                .markEmergencyRealtime()
                .subscribeOn(Schedulers.io());
    }

    public Completable markEmergency(List<String> names) {
        return api
                .markEmergency(names)
                .subscribeOn(Schedulers.io());
    }

    public Completable unMarkEmergency(List<String> names) {
        return api
                .unmarkEmergency(names)
                .subscribeOn(Schedulers.io());
    }

    public Single<List<Integer>> getSettings() {
        return api
                .active()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public Completable setSetting(int setting) {
        return api
                .action(setting)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public Completable clearGpsCache() {
        return api
                .clearGpsCache()
                .subscribeOn(Schedulers.io());
    }

    public Completable formatSdCard() {
        return api
                .formatSdCard()
                .subscribeOn(Schedulers.io());
    }

    public Single<List<String>> selectedCountries() {
        return api
                .selectedCountries()
                .subscribeOn(Schedulers.io());
    }

    public Single<List<String>> availableSpeedCamFiles() {
        return api
                .availableSpeedCamFiles()
                .subscribeOn(Schedulers.io());
    }

    public Completable changeCountries(List<String> countries) {
        return api
                .changeCountries(countries)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public Completable setTimeSetting(long timestamp, String timezone) {
        return api.setTime(timestamp, timezone).subscribeOn(Schedulers.io());
    }

    public Completable uploadFirmware() {
        // The local zip is sent as the request body with content type application/zip.
        RequestBody requestFile = RequestBody.create(SystemUpdateService.localUpdateZipFile(getApplicationContext()), MediaType.parse("application/zip"));
        return api.update(requestFile).subscribeOn(Schedulers.io());
    }

    /**
     * Both methods read the cached snapshot, which can be up to about a second old. A progress of
     * -1 means there is no snapshot.
     */
    public boolean isRecording() {
        return dvrSystemInfo != null && dvrSystemInfo.isRecording();
    }

    public int getRecordingProgress() {
        return dvrSystemInfo != null ? dvrSystemInfo.getRecordingProgress() : -1;
    }

    /**
     * The API only toggles, so the cached state is checked first to avoid starting a recording.
     */
    public void stopRecording() {
        if (!isRecording()) {
            return;
        }
        toggleRecording();
    }

    public void toggleRecording() {
        // Fire-and-forget: the result is not awaited, and the next poll picks up the new state.
        disposable.add(
                api.toggleRecording()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                        }, e -> Log.e(LOG_TAG, "error toggling dvrIsRecording", e))
        );
    }

    private void updateSystemStatus() {
        Log.v(LOG_TAG, "updateSystemStatus");
        // The last poll's call has answered by now, or is superseded: the composite keeps only this one.
        if (statusDisposable != null) {
            disposable.delete(statusDisposable);
        }
        disposable.add(statusDisposable =
                getSystemInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(systemInfo -> {
                                    // Relies on SystemInfo.equals, so an unchanged snapshot
                                    // produces no broadcast.
                                    if (systemInfo.equals(dvrSystemInfo)) {
                                        // Equal
                                        return;
                                    }
                                    // Compares against the cached snapshot before replacing it.
                                    // For example, a cached snapshot that is recording followed by
                                    // a new one that is not gives RECORDING_STOPPED, then
                                    // SYSTEM_INFO_UPDATED with the new snapshot.
                                    if (!systemInfo.isRecording() && dvrSystemInfo.isRecording()) {
                                        publishStatus(STATUS.RECORDING_STOPPED);
                                    } else if (systemInfo.isRecording() && !dvrSystemInfo.isRecording()) {
                                        publishStatus(STATUS.RECORDING_STARTED, systemInfo.getRecordingProgress());
                                    }
                                    dvrSystemInfo = systemInfo;
                                    publishStatus(STATUS.SYSTEM_INFO_UPDATED, systemInfo);
                                },
                                throwable -> {
                                    Log.e(LOG_TAG, "error updating status", throwable);
                                    // A failed poll while the cache says recording is treated as
                                    // the recording having stopped, so listeners are not left
                                    // showing it as running.
                                    if (dvrSystemInfo.isRecording()) {
                                        dvrSystemInfo.setRecording(false);
                                        publishStatus(STATUS.RECORDING_STOPPED);
                                    }
                                })
        );
    }

    /**
     * The local folder is a sibling of DCIM on external storage, named Fenlalor, and is created on
     * first use.
     */
    private void enhanceArchiveData(Archive archiveItem) {
        // Local file availability
        File fenlalorDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile(), "/Fenlalor/");
        if (!fenlalorDir.exists()) {
            boolean wasDirectoryCreated = fenlalorDir.mkdirs();
            Log.d(LOG_TAG, "Fenlalor directory created " + wasDirectoryCreated);
        }
        // Removing "Emergency/" maps emergency items into the same flat folder as the others.
        String localFile = fenlalorDir.getAbsolutePath() + "/" + archiveItem.getName().replace("Emergency/", "");
        archiveItem.setLocalFilePath(localFile);
        File localArchiveFile = new File(localFile);
        // Uses integer division into KB: a 5,242,880-byte file is 5120 KB and matches a size of
        // 5120. A mismatched or missing file leaves the flag as it was.
        long fileSizeInKB = localArchiveFile.length() / 1024;
        if (localArchiveFile.exists() && fileSizeInKB == archiveItem.size) {
            archiveItem.setHasLocalFile(true);
        }
    }

    private void publishStatus(STATUS status) {
        publishStatus(status, null);
    }

    /**
     * Receivers read the status extra and, for SYSTEM_INFO_UPDATED or RECORDING_STARTED, the
     * object extra. The single-argument overload sends null as the object.
     */
    private void publishStatus(STATUS status, Serializable object) {
        Intent intent = new Intent(NOTIFICATION);
        intent.setAction(NOTIFICATION);
        intent.putExtra(DATA_STATUS, status);
        intent.putExtra(DATA_OBJECT, object);
        sendBroadcast(intent);
    }

    private WifiManager getWifiManager() {
        return (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void doSetupDefaultNetwork() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectionManager == null) {
            Log.e(LOG_TAG, "connectionManager is null");
            return;
        }

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // The callback is kept in networkCallback so that releaseDefaultNetwork can unregister it.
        connectionManager.requestNetwork(builder.build(), networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (!connectionManager.bindProcessToNetwork(network)) {
                    Log.e(LOG_TAG, "Unable to bind to network");
                }
            }
        });
    }

    /** Undoes doSetupDefaultNetwork once the recorder's Wi-Fi is gone, so other networks carry the app again. */
    @TargetApi(Build.VERSION_CODES.M)
    private void releaseDefaultNetwork() {
        // Null means nothing was requested or it was already released, so repeated calls and pre-M
        // devices do nothing.
        if (networkCallback == null) {
            return;
        }
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null clears the binding, so new connections use the default network again.
        connectionManager.bindProcessToNetwork(null);
        connectionManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    private Single<Boolean> setTimeOnDvr() {
        // Sends epoch seconds and the zone ID separately; for example, 12,345 ms becomes 12 s. The
        // Completable becomes a Single that emits true on success.
        return setTimeSetting(Calendar.getInstance(TimeZone.getDefault(),
                Locale.getDefault()).getTimeInMillis() / 1000, TimeZone.getDefault().getID())
                .toSingle(() -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
