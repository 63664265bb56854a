/*
 * Base for settings screens. It swaps the empty map from the constructor for the map held by the
 * Application in onCreate, so every settings fragment reads and writes the same shared map, and it
 * fetches the activity's toolbar on each resume.
 */
package com.fenlalor.client.ui.root;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fenlalor.client.Application;

import java.util.HashMap;

public class SettingFragment extends CoreFragment
{
	/**
	 * Declares its own toolbar, separate from CoreFragment's protected one, and it is only
	 * assigned in onResume.
	 */
	public Toolbar toolbar;
	public HashMap< Integer, Integer > registratorSettings;

	public SettingFragment ( )
	{
		registratorSettings = new HashMap<> ( );
	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		// After this, writes go to the Application-wide map, not to the one the constructor
		// created.
		registratorSettings = ( ( Application ) getMainActivity ( ).getApplicationContext ( ) ).registratorSettings;
	}

	@Override
	public void onResume ( )
	{
		super.onResume ( );
		if ( getMainActivity ( ) != null )
		{
			toolbar = getMainActivity ( ).getToolBar ( );
		}
	}
}
