/*
 * Single host activity: it owns the navigation graph, the side drawer and the toolbar that
 * CoreFragment screens style, and it keeps the DvrService started and bound while visible. A
 * sticky EventBus message updates isConnectedToDvr, swaps the drawer menu between its connected
 * and disconnected variants, and on disconnection navigates to the connection screen unless the
 * archive is showing. Firmware version data lives in static fields: it is read as JSON from shared
 * preferences in onCreate and written back in onStop. The static accessors therefore return null
 * until an instance has run onCreate. Crash reporting, update checks and runtime permission
 * requests are also started from onCreate.
 */
package com.fenlalor.client.ui.root;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.events.DvrConnectionChangedMessage;
import com.fenlalor.client.core.models.Firmware;
import com.fenlalor.client.core.models.FirmwareAggregator;
import com.fenlalor.client.core.services.DvrService;
import com.fenlalor.client.ui.menu.MainMenuItem;
import com.fenlalor.client.ui.menu.MenuAdapter;
import com.fenlalor.client.ui.menu.MenuCategory;
import com.fenlalor.client.ui.menu.MenuItemFactory;
import com.fenlalor.client.ui.menu.OnMenuItemClickListener;
import com.fenlalor.client.ui.settings.language.LocaleHelper;
import com.fenlalor.client.util.FenlalorWiFiUtils;
import com.fenlalor.client.util.DividerItemDecoration;
import com.fenlalor.client.util.FontManager;
import com.fenlalor.client.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.metrics.MetricsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements
		View.OnClickListener, OnMenuItemClickListener,
		ActivityCompat.OnRequestPermissionsResultCallback
{
	private static final String LOG_TAG = MainActivity.class.getSimpleName ( );
	/**
	 * Static, so fragments and other classes reach the firmware data without an activity
	 * reference. A recreated activity reassigns both fields in onCreate.
	 */
	private static SharedPreferences firmwareSharedPreferences;
	private static FirmwareAggregator firmwareAggregator;
	public static final String VERSIONS = "VERSIONS";

	/**
	 * Set by connection events and by the SSID check in onResume. It chooses the drawer menu
	 * variant and which transitions trigger navigation.
	 */
	private boolean isConnectedToDvr = false;

	private DrawerLayout drawerLayout;
	private MenuAdapter menuAdapter;
	private NavController navController;
	private Toolbar toolbar;
	private DvrService dvrService;
	/**
	 * True from a successful bindService until onStop unbinds, or until the service disconnects
	 * unexpectedly.
	 */
	private boolean dvrServiceBound;

	private Intent dvrServiceIntent;

	public boolean isConnectedToDvr ( )
	{
		return isConnectedToDvr;
	}

	private ServiceConnection dvrServiceConnection = new ServiceConnection ( )
	{
		@Override
		public void onServiceDisconnected ( ComponentName name )
		{
			dvrServiceBound = false;
		}

		@Override
		public void onServiceConnected ( ComponentName name, IBinder service )
		{
			// The cast assumes the binder comes from DvrService in this process. Until this
			// callback runs, getDvrService returns null.
			DvrService.DvrServiceBinder binder = ( DvrService.DvrServiceBinder ) service;
			dvrService = binder.getService ( );
			dvrServiceBound = true;
		}
	};

	@Override
	public View onCreateView ( String name, Context context, AttributeSet attrs )
	{
		View rootView = super.onCreateView ( name, context, attrs );
		FontManager.getInstance ( this ).apply ( rootView, FontManager.TYPEFACE.NORMAL );
		return rootView;
	}

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.activity_main );
		setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_SENSOR );

		// The preferences have to be assigned before loadFirmwareAggregator, which reads them
		// through getFirmwareSharedPreferences.
		firmwareSharedPreferences = getSharedPreferences ( "firmwareSharedPreferences", MODE_PRIVATE );
		loadFirmwareAggregator ( );

		drawerLayout = findViewById ( R.id.navigation_drawer );

		toolbar = findViewById ( R.id.navigation_toolbar );
		setSupportActionBar ( toolbar );
		toolbar.getMenu ( ).clear ( );

		toolbar.setNavigationIcon ( null );
		findViewById ( R.id.toolbar_menu_toggle ).setOnClickListener ( this );

		// Requires the layout to contain a NavHostFragment with this id. Otherwise the cast or the
		// getNavController call fails.
		navController = ( ( NavHostFragment ) getSupportFragmentManager ( ).findFragmentById ( R.id.nav_host_fragment ) ).getNavController ( );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			getWindow ( ).setStatusBarColor ( Color.BLACK );
			getWindow ( ).setNavigationBarColor ( Color.BLACK );
		}

		// At this point the flag still holds its initial false, so the disconnected menu is built.
		// changeMenuState swaps it once a connection event arrives.
		List< MainMenuItem > menu = isConnectedToDvr ( )
				? MenuItemFactory.getConnectedMenu ( )
				: MenuItemFactory.getDisconnectedMenu ( );

		menuAdapter = new MenuAdapter ( menu, this );

		RecyclerView navigationRecyclerView = findViewById ( R.id.navigation_recycler_view );
		navigationRecyclerView.setHasFixedSize ( true );
		navigationRecyclerView.setLayoutManager ( new LinearLayoutManager ( this ) );
		navigationRecyclerView.addItemDecoration ( new DividerItemDecoration ( this ) );
		navigationRecyclerView.setAdapter ( menuAdapter );
		String[] permissionsToCheck = { Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.CHANGE_CONFIGURATION,
				Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Settings.ACTION_NETWORK_OPERATOR_SETTINGS

		};

		// Only entries not yet granted are kept. An empty result skips the request entirely.
		String[] permissionsToRequest = checkPermissions ( permissionsToCheck );

		if ( permissionsToRequest.length > 0 )
		{
			// Request code 0 is not inspected afterwards, because onRequestPermissionsResult only
			// delegates to the superclass.
			ActivityCompat.requestPermissions ( this, permissionsToRequest, 0 );
		}

		doCheckWritePermissions ( );

		MetricsManager.register ( getApplication ( ) );
		checkForUpdates ( );

		Fabric.with ( this, new Crashlytics ( ) );
	}

	private String[] checkPermissions ( String[] permissions )
	{
		List< String > permissionsToRequest = new ArrayList<> ( );
		for ( String permission : permissions )
		{
			if ( ActivityCompat.checkSelfPermission ( this, permission ) != PackageManager.PERMISSION_GRANTED )
			{
				permissionsToRequest.add ( permission );
			}
		}
		return permissionsToRequest.toArray ( new String[ permissionsToRequest.size ( ) ] );
	}

	private void doCheckWritePermissions ( )
	{
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
		{
			// the app is installed on SDK < 23
			// so permission has already been granted at installation time
			return;
		}

		// Write-settings access is a special permission that requestPermissions does not grant.
		// The user is sent to the system screen for this package instead.
		if ( ! Settings.System.canWrite ( getApplicationContext ( ) ) )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder ( this );
			runOnUiThread ( ( ) ->
			{
				AlertDialog alert = builder.create ( );
				alert.setButton ( AlertDialog.BUTTON_POSITIVE, getResources ( ).getText ( R.string.ok ),
						( dialog, which ) ->
						{
							Intent intent = new Intent ( android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS );
							// The package URI makes the settings screen open on this app's entry
							// rather than the full list.
							intent.setData ( Uri.parse ( "package:" + getApplicationContext ( ).getPackageName ( ) ) );
							startActivity ( intent );
						} );

				alert.setButton ( AlertDialog.BUTTON_NEGATIVE, getResources ( ).getText ( R.string.cancel1 ),
						( dialog, which ) ->
						{
							dialog.dismiss ( );
						} );

				alert.setMessage ( getResources ( ).getText ( R.string.permissions_missing ) );
				alert.setCancelable ( false );
				alert.show ( );
			} );
		}
	}

	@Override
	public void onRequestPermissionsResult ( int requestCode, String[] permissions, int[] grantResults )
	{
		super.onRequestPermissionsResult ( requestCode, permissions, grantResults );
	}

	public boolean isCurrentFragmentArchive ( )
	{
		// A null current destination counts as not being in the archive.
		return navController.getCurrentDestination ( ) != null &&
				navController.getCurrentDestination ( ).getId ( ) == R.id.archiveListFragment;
	}

	public void changeFragment ( MenuCategory menuCategory )
	{
		switch ( menuCategory )
		{
			case CONNECT:
				// CONNECT leads to the firmware-check screen, which is also where a lost
				// connection sends the user. Categories without a case here do nothing.
				navController.navigate ( R.id.checkUpdateFirmwareFragment );
				break;
			case REGISTRATOR:
				navController.navigate ( R.id.realtimeFragment );
				break;
			case ARCHIVE:
				navController.navigate ( R.id.archiveListFragment );
				break;
			case CLOSE:
				Utils.closeApp ( this );
				break;
			case SETTINGS:
				navController.navigate ( R.id.settingsFragment );
				break;
			case ABOUT:
				navController.navigate ( R.id.aboutFragment );
				break;
		}
	}

	public void setActionBarTitle ( String name )
	{
		TextView toolbarTitle = toolbar.findViewById ( R.id.toolbar_title );
		toolbarTitle.setText ( name );
	}

	@Override
	public void onBackPressed ( )
	{
		// Back first closes an open drawer. On realtimeFragment with the drawer closed, back does
		// nothing, so the app is not left from the live view.
		if ( drawerLayout.isDrawerOpen ( Gravity.LEFT ) )
		{
			drawerLayout.closeDrawer ( Gravity.LEFT );
		}
		else if ( navController.getCurrentDestination ( ) == null ||
				navController.getCurrentDestination ( ).getId ( ) != R.id.realtimeFragment )
		{
			super.onBackPressed ( );
		}
	}

	public void setToolbarTitle ( String name )
	{
		toolbar.setTitle ( name );
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{
		return super.onOptionsItemSelected ( item );
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu )
	{
		// Returning true without inflating anything keeps the toolbar's options menu empty.
		// Fragments only set titles and the toggle icon.
		return true;
	}


	@Override
	public void onClick ( View v )
	{
		if ( v.getId ( ) == R.id.toolbar_menu_toggle )
		{
			// The alpha set by CoreFragment.setBackButton (0.9) or setMenuButton (1) decides
			// whether the toggle means back or open the drawer.
			if ( v.getAlpha ( ) == 0.9f )
			{
				onBackPressed ( );
			}
			else
			{
				drawerLayout.openDrawer ( GravityCompat.START );
			}
		}
	}

	@Override
	public void onMenuItemClick ( MainMenuItem item, View view )
	{
		drawerLayout.closeDrawer ( GravityCompat.START );

		// Opening settings while recording asks for confirmation first. OK stops recording and
		// then navigates, Cancel stays on the current screen.
		if ( item.getMenuCategory ( ) == MenuCategory.SETTINGS && getDvrService ( ) != null && getDvrService ( ).isRecording ( ) )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder ( this );
			runOnUiThread ( ( ) ->
			{
				AlertDialog alert = builder.create ( );
				alert.setButton ( AlertDialog.BUTTON_POSITIVE, getResources ( ).getText ( R.string.ok ),
						( dialog, which ) ->
						{
							getDvrService ( ).stopRecording ( );
							dialog.dismiss ( );
							changeFragment ( item.getMenuCategory ( ) );
						} );

				alert.setButton ( AlertDialog.BUTTON_NEGATIVE, getResources ( ).getText ( R.string.cancel1 ),
						( dialog, which ) ->
						{
							dialog.dismiss ( );
						} );

				alert.setMessage ( getResources ( ).getText ( R.string.settings_while_recording ) );
				alert.setCancelable ( false );
				alert.show ( );
			} );
		}
		else
		{
			changeFragment ( item.getMenuCategory ( ) );
		}
	}

	@Subscribe( sticky = true, threadMode = ThreadMode.MAIN )
	public void onDvrConnectionChangedMessageEvent ( DvrConnectionChangedMessage event )
	{
		Log.d ( LOG_TAG, "DVR connection changed event message received" );
		// Only real transitions change the flag, and only the connected-to-disconnected transition
		// navigates. Because the event is sticky, the last one posted is delivered again each time
		// onStart registers.
		if ( event.isConnected ( ) && ! isConnectedToDvr )
		{
			isConnectedToDvr = true;
		}
		else if ( ! event.isConnected ( ) && isConnectedToDvr )
		{
			isConnectedToDvr = false;

			// The archive screen stays open after a disconnect. Any other screen is sent to the
			// CONNECT destination.
			if ( ! isCurrentFragmentArchive ( ) )
			{
				Log.d ( LOG_TAG, "Player about to be paused" );
				changeFragment ( MenuCategory.CONNECT );
			}
		}

		// Runs on every event, including ones that do not change the flag, so the drawer is
		// rebuilt each time.
		changeMenuState ( );

	}

	public void changeMenuState ( )
	{
		List< MainMenuItem > menu = isConnectedToDvr ( )
				? MenuItemFactory.getConnectedMenu ( )
				: MenuItemFactory.getDisconnectedMenu ( );
		// The whole list is replaced and fully redrawn, not diffed.
		menuAdapter.setItems ( menu );
		menuAdapter.notifyDataSetChanged ( );
		toolbar.invalidate ( );
	}

	@Override
	protected void onStart ( )
	{
		super.onStart ( );
		dvrServiceIntent = new Intent ( this, DvrService.class );
		// The service is started as well as bound, so it outlives the unbind in onStop. It is
		// stopped only in onDestroy, and not when the activity is only recreated for a configuration
		// change.
		startService ( dvrServiceIntent );
		// The result is stored directly, so a failed bind leaves dvrServiceBound false and onStop
		// skips the unbind.
		dvrServiceBound = bindService ( dvrServiceIntent, dvrServiceConnection, Context.BIND_AUTO_CREATE );
		// Registering here and unregistering in onStop limits event delivery to the visible
		// period. With ThreadMode.MAIN the handler can touch views directly.
		EventBus.getDefault ( ).register ( this );
	}

	@Override
	public void onResume ( )
	{
		super.onResume ( );

		// Only sets the flag to true; it is never cleared here. The drawer menu shows the new
		// state at the next changeMenuState call.
		if ( FenlalorWiFiUtils.isSystemSSID ( getWifiName ( this ) ) )
		{
			isConnectedToDvr = true;
		}

		checkForCrashes ( );

	}

	@Override
	protected void onPause ( )
	{
		super.onPause ( );
		// The update manager is unregistered both here and in onDestroy, while checkForUpdates
		// registers it only in onCreate.
		unregisterManagers ( );
	}

	@Override
	protected void onStop ( )
	{
		super.onStop ( );
		// Saving in onStop writes the firmware data each time the activity leaves the screen, not
		// only on destroy.
		saveFirmwareAggregator ( );
		EventBus.getDefault ( ).unregister ( this );
		// dvrServiceBound is true from a successful bindService on, whether or not the connection
		// has completed yet.
		if ( dvrServiceBound )
		{
			unbindService ( dvrServiceConnection );
			dvrServiceBound = false;
		}
	}

	@Override
	protected void onDestroy ( )
	{
		super.onDestroy ( );
		Log.d ( LOG_TAG, "onDestroy" );
		unregisterManagers ( );
		// During a configuration change the service is left running, so the recreated activity
		// binds to the same instance.
		if ( ! isChangingConfigurations ( ) )
		{
			stopService ( dvrServiceIntent );
		}
	}

	private String getWifiName ( Context context )
	{
		WifiManager manager = ( WifiManager ) context.getApplicationContext ( ).getSystemService ( Context.WIFI_SERVICE );
		if ( manager != null && manager.isWifiEnabled ( ) )
		{
			WifiInfo wifiInfo = manager.getConnectionInfo ( );
			if ( wifiInfo != null )
			{
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf ( wifiInfo.getSupplicantState ( ) );
				// Same rule as CoreFragment's helper: CONNECTED or OBTAINING_IPADDR gives the
				// SSID, any other state gives null.
				if ( state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR )
				{
					return wifiInfo.getSSID ( );
				}
			}
		}
		return null;
	}


	private void checkForCrashes ( )
	{
		CrashManager.register ( this );
	}

	private void checkForUpdates ( )
	{
		UpdateManager.register ( this );
	}

	private void unregisterManagers ( )
	{
		UpdateManager.unregister ( );
	}

	public DvrService getDvrService ( )
	{
		return dvrService;
	}

	@Override
	protected void attachBaseContext ( Context newBase )
	{
		// Only above API 25 is the base context passed through LocaleHelper.onAttach. Older
		// versions use it unchanged.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 )
		{
			super.attachBaseContext ( LocaleHelper.onAttach ( newBase ) );
		}
		else
		{
			super.attachBaseContext ( newBase );
		}
	}

	public Toolbar getToolBar ( )
	{
		return toolbar;
	}

	public static SharedPreferences getFirmwareSharedPreferences ( )
	{
		return firmwareSharedPreferences;
	}

	private static void loadFirmwareAggregator ( )
	{
		// Because the key is known to exist, the "{}" default is not used. Without the key, a new
		// empty aggregator is created instead of parsing anything.
		if ( getFirmwareSharedPreferences ( ).contains ( VERSIONS ) )
		{
			String json = getFirmwareSharedPreferences ( ).getString ( VERSIONS, "{}" );
			firmwareAggregator = new Gson ( ).fromJson ( json, FirmwareAggregator.class );
		}
		else
		{
			firmwareAggregator = new FirmwareAggregator ( );
		}
	}

	private static void saveFirmwareAggregator ( )
	{
		SharedPreferences.Editor editor = getFirmwareSharedPreferences ( ).edit ( );
		editor.putString ( VERSIONS, new Gson ( ).toJson ( firmwareAggregator ) );
		// commit writes synchronously on the calling thread, here the main thread during onStop,
		// and its success flag is only logged.
		boolean result = editor.commit ( );
		Log.d ( LOG_TAG, "Firmware save operation result " + result );
	}

	public static FirmwareAggregator getFirmwareAggregator ( )
	{
		return firmwareAggregator;
	}

	public static FirmwareAggregator setServerFirmware ( Firmware serverFirmware )
	{
		// Changes only the in-memory aggregator. The change reaches preferences at the next
		// onStop, and the same instance is returned for chaining.
		firmwareAggregator.setServerFirmware ( serverFirmware );
		return firmwareAggregator;
	}

	public static boolean checkAndSaveFirmwareVersionDvr ( int dvrVersion )
	{
		// Stores only a newer version. For example, with 5 stored, dvrVersion 7 stores 7 and
		// returns true, while dvrVersion 5 returns false.
		if ( dvrVersion > firmwareAggregator.getDvrFirmware ( ).getVersion ( ) )
		{
			firmwareAggregator.getDvrFirmware ( ).setVersion ( dvrVersion );
			return true;
		}
		return false;
	}
}
