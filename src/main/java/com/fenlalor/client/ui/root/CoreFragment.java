/*
 * Base fragment for the screens that MainActivity hosts. It binds to that activity on attach,
 * styles the activity's shared toolbar and its toggle button, and gives helpers for Wi-Fi state,
 * the DvrService and navigation. mainActivity is set in onAttach and cleared in onDetach, so any
 * helper that dereferences it must run between those two calls. The toggle's alpha is a contract
 * with MainActivity.onClick: 0.9 means back and 1 means open the drawer. Subclasses supply a title
 * through getActionBarTitleId and add their Rx subscriptions to disposable, which onDestroy
 * clears.
 */
package com.fenlalor.client.ui.root;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.fenlalor.client.R;
import com.fenlalor.client.core.services.DvrService;
import com.fenlalor.client.util.FenlalorWiFiUtils;
import com.fenlalor.client.util.FontManager;

import io.reactivex.disposables.CompositeDisposable;

public class CoreFragment extends Fragment implements View.OnClickListener
{
	protected static final String SPEED_CAM_FILES = "speedCamFiles";
	private static String LOG_TAG = CoreFragment.class.getSimpleName();
	protected View view;
	protected CompositeDisposable disposable = new CompositeDisposable ( );
	protected Toolbar toolbar;
	private MainActivity mainActivity;

	@Override
	public void onAttach ( Context context )
	{
		super.onAttach ( context );
		Log.i ( LOG_TAG, "onAttach" );
		// Any other host makes attach fail at once, so code between attach and detach can use
		// mainActivity without its own type check.
		if ( context instanceof MainActivity )
		{
			mainActivity = ( MainActivity ) context;
		}
		else
		{
			throw new RuntimeException ( "Parent activity must be MainActivity." );
		}
	}

	@Override
	public void onDetach ( )
	{
		super.onDetach ( );
		Log.i ( LOG_TAG, "onDetach" );
		mainActivity = null;
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		// Runs after onAttach, so mainActivity is already set. The toolbar is looked up in the
		// activity's layout, not in the fragment's view, and the helpers below look it up again
		// before each use.
		mainActivity.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		setHasOptionsMenu ( true );
		toolbar = mainActivity.findViewById ( R.id.navigation_toolbar );
	}

	@Override
	public void onViewCreated ( View rootView, Bundle savedInstanceState )
	{
		super.onViewCreated ( rootView, savedInstanceState );
		// Setting a listener makes the root view clickable, so taps on empty parts of the screen
		// are consumed here and do not reach views underneath. The empty onClick then ignores
		// them.
		rootView.setOnClickListener ( this );
		mainActivity.setToolbarTitle ( "" );

		FontManager.getInstance ( getMainActivity ( ) ).apply ( rootView, FontManager.TYPEFACE.NORMAL );
	}

	@Override
	public void onCreateOptionsMenu ( Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu ( menu, inflater );
		// Each menu rebuild resets the toggle to the menu icon at alpha 1. A screen that wants the
		// back icon has to call setBackButton after this runs, or its setting is overwritten.
		setMenuButton ( );
		mainActivity.setActionBarTitle ( getActionBarTitle ( ) );
		// With a target fragment, the toolbar shows the target's title instead of this fragment's.
		// A target that is not a CoreFragment leaves the toolbar title unchanged.
		if ( getTargetFragment ( ) == null )
		{
			mainActivity.setToolbarTitle ( getActionBarTitle ( ) );
		}
		else if ( getTargetFragment ( ) instanceof CoreFragment )
		{
			CoreFragment targetFragment = ( CoreFragment ) getTargetFragment ( );
			mainActivity.setToolbarTitle ( targetFragment.getActionBarTitle ( ) );
		}
	}

	/**
	 * The action bar title is returned according to the target resId.
	 *
	 * @return actionBarTitle
	 */
	public String getActionBarTitle ( )
	{
		// There are three outcomes: an empty string while detached, null when the id is zero or
		// negative, and otherwise the resource string. With the default id R.string.app_name, the
		// app name is returned.
		String actionBarTitle = "";

		if ( mainActivity == null )
		{
			return actionBarTitle;
		}

		if ( getActionBarTitleId ( ) <= 0 )
		{
			actionBarTitle = null;
		}
		else
		{
			actionBarTitle = this.getResources ( ).getString ( getActionBarTitleId ( ) );
		}
		return actionBarTitle;
	}

	protected void showToolbar ( )
	{
		toolbar = getMainActivity ( ).findViewById ( R.id.navigation_toolbar );
		toolbar.setVisibility ( View.VISIBLE );
	}

	public void setBackButton ( )
	{
		// Alpha 0.9 is the marker that MainActivity.onClick compares against exactly, so the float
		// literal here and the one there must stay equal.
		toolbar = mainActivity.findViewById ( R.id.navigation_toolbar );
		( ( ImageView ) toolbar.findViewById ( R.id.toolbar_menu_toggle ) ).setImageResource ( R.drawable.ic_back_button );
		toolbar.findViewById ( R.id.toolbar_menu_toggle ).setAlpha ( 0.9f );
	}

	private void setMenuButton ( )
	{
		toolbar = mainActivity.findViewById ( R.id.navigation_toolbar );
		( ( ImageView ) toolbar.findViewById ( R.id.toolbar_menu_toggle ) ).setImageResource ( R.drawable.ic_menu_nav );
		// Alpha 1 makes MainActivity.onClick open the drawer on a toggle tap.
		toolbar.findViewById ( R.id.toolbar_menu_toggle ).setAlpha ( 1 );
	}

	public int getActionBarTitleId ( )
	{
		return R.string.app_name;
	}

	public boolean isExtraPanelVisible ( )
	{
		return false;
	}

	public boolean isHomeAsUpEnabled ( )
	{
		return false;
	}

	public DvrService getDvrService ( )
	{
		return ( mainActivity != null ) ? mainActivity.getDvrService ( ) : null;
	}

	public boolean isConnectedToDvr ( )
	{
		// getWifiName returns null unless Wi-Fi is enabled and associated, and that null is passed
		// on to isSystemSSID.
		String SSID = getWifiName ( );
		return FenlalorWiFiUtils.isSystemSSID ( SSID );
	}

	protected boolean isNetworkAvailable ( )
	{
		ConnectivityManager connectivityManager = ( ConnectivityManager ) mainActivity.getSystemService ( Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo ( );
		// A network that is still connecting counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting ( );
	}

	private String getWifiName ( )
	{
		WifiManager manager = ( WifiManager ) mainActivity.getApplicationContext ( ).getSystemService ( Context.WIFI_SERVICE );
		if ( manager != null && manager.isWifiEnabled ( ) )
		{
			WifiInfo wifiInfo = manager.getConnectionInfo ( );
			if ( wifiInfo != null )
			{
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf ( wifiInfo.getSupplicantState ( ) );
				// OBTAINING_IPADDR counts as connected, so the SSID is reported before an address
				// has been assigned.
				if ( state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR )
				{
					return wifiInfo.getSSID ( );
				}
			}
		}
		return null;
	}

	protected NavController getNavController ( )
	{
		return NavHostFragment.findNavController ( this );
	}

	protected MainActivity getMainActivity ( )
	{
		return mainActivity;
	}

	@Override
	public void onClick ( View view )
	{

	}

	@Override
	public void onDestroy ( )
	{
		super.onDestroy ( );
		// clear disposes every subscription but leaves the container usable for new ones, which
		// dispose would not.
		disposable.clear ( );
	}

	protected void goToRealtimeFragment ( )
	{
		// Navigation is skipped when the current destination is already the target, so repeated
		// calls do not push duplicate copies. It is also skipped when there is no current
		// destination.
		if ( getNavController ( ).getCurrentDestination ( ) != null &&
				getNavController ( ).getCurrentDestination ( ).getId ( ) != R.id.realtimeFragment )
		{
			getNavController ( ).navigate ( R.id.realtimeFragment );
		}
	}

	protected void goConnectionErrorFragment ( )
	{
		if ( getNavController ( ).getCurrentDestination ( ) != null &&
				getNavController ( ).getCurrentDestination ( ).getId ( ) != R.id.connectionErrorFragment )
		{
			getNavController ( ).navigate ( R.id.connectionErrorFragment );
		}
	}

	protected void goToCheckUpdateFirmwareFragment ( )
	{
		// Unlike the two helpers above, this has no current-destination guard.
		getNavController ( ).navigate ( R.id.checkUpdateFirmwareFragment );
	}
}
