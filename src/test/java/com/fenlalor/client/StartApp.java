package com.fenlalor.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.fenlalor.client.core.services.DvrService;
import com.fenlalor.client.stubs.RecorderStub;
import com.fenlalor.client.ui.root.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of a start, as the OS would do it: the recorder stand-in, the emulated Wi-Fi,
 * DvrService started and bound, MainActivity launched. Run by the README's start command
 * (mvn test -Dtest=StartApp); its name keeps it out of the plain test run. Tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static final String RECORDER_SSID = "FenlalorNX01";

    public static RecorderStub recorder;
    public static DvrService dvrService;
    private static ActivityController<MainActivity> launched;

    /** Starts a fresh recorder stand-in on dvr.host:8080 (127.0.0.1 unless set) and points the app and the internet check at it. */
    public static RecorderStub startRecorder() throws Exception {
        if (recorder != null) {
            recorder.stop();
        }
        String host = System.getProperty("dvr.host", "127.0.0.1");
        System.setProperty("dvr.host", host);
        System.setProperty("update.server.host", host + ":8080");
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", "8080");
        // HockeySDK's update and metrics calls go out over HTTPS: through the stand-in too, which refuses them.
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", "8080");
        recorder = new RecorderStub(8080);
        return recorder;
    }

    /** Joins the emulated Wi-Fi to the given SSID (null: Wi-Fi lost) and sends the broadcast. */
    public static void setWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        boolean connected = ssid != null;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(connected ? ssid : "<unknown ssid>");
        shadowOf(info).setSupplicantState(connected ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        idle();
    }

    /** Creates DvrService, runs its onStartCommand and hands its binder to bindService. */
    public static DvrService startDvrService() {
        Context app = RuntimeEnvironment.getApplication();
        dvrService = Robolectric.buildService(DvrService.class).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DvrService.class), dvrService.onBind(null));
        return dvrService;
    }

    /** The whole start: recorder, service, Wi-Fi (recorder's or another), activity, splash done. */
    public static ActivityController<MainActivity> launch(String ssid) throws Exception {
        // EventBus outlives a test: the last test's activity and sticky event must not see this one.
        if (launched != null && EventBus.getDefault().isRegistered(launched.get())) {
            EventBus.getDefault().unregister(launched.get());
        }
        EventBus.getDefault().removeAllStickyEvents();
        startRecorder();
        startDvrService();
        setWifi(ssid);
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> destination(launched.get()) != R.id.splashFragment);
        return launched;
    }

    public static NavController nav(MainActivity activity) {
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    public static int destination(MainActivity activity) {
        return nav(activity).getCurrentDestination().getId();
    }

    /** Runs the main looper (and its clock) for a moment, letting background calls answer. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** The texts a screen shows, in order. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            return text.isEmpty() ? "" : text + " | ";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    public static String screen(MainActivity activity) {
        return "screen: " + activity.getResources().getResourceEntryName(destination(activity))
                + "\ntoolbar: " + texts(activity.findViewById(R.id.navigation_toolbar))
                + "\nshows: " + texts(activity.findViewById(R.id.nav_host_fragment));
    }

    @Test
    public void start() throws Exception {
        String ssid = System.getProperty("ssid", RECORDER_SSID);
        startRecorder();
        startDvrService();
        setWifi(ssid);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        nav(activity).addOnDestinationChangedListener((navController, destination, arguments) ->
                System.out.println("Wi-Fi " + ssid + ", screen: " + activity.getResources().getResourceEntryName(destination.getId())));
        controller.start().postCreate(null).resume().visible();
        idleUntil(() -> destination(activity) == R.id.realtimeFragment || destination(activity) == R.id.connectionErrorFragment);
        System.out.println(screen(activity));
        recorder.stop();
    }
}
