package com.fenlalor.client.ui.root;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.fenlalor.client.core.log.LOG;

/**
 * Caches the last result in data so a restart can deliver it again without reloading. Subclasses
 * free per-result resources by overriding onReleaseResources, and the base version clears data
 * when the result released is the cached one.
 */
public abstract class CoreAsyncTaskLoader<E> extends AsyncTaskLoader<E>
{
	public E data;

	/**
	 * Stores away the application context associated with context.
	 * Since Loaders can be used across multiple activities it's important that
	 * the context used is the same as the one used to retrieve the default
	 * LoaderManager.
	 *
	 * @param context used to retrieve the application context.
	 */
	public CoreAsyncTaskLoader ( Context context )
	{
		super ( context );
	}

	@Override
	public void deliverResult ( E data )
	{
		LOG.d ( this, "deliverResult()" );
		if ( isReset ( ) )
		{
			// An async query came in while the loader is reset: it is released, not cached
			if ( data != null )
			{
				onReleaseResources ( data );
			}
			return;
		}
		E oldData = this.data;
		this.data = data;

		if ( isStarted ( ) )
		{
			// A result is handed to the LoaderManager only while the loader is started; otherwise
			// it stays cached until onStartLoading delivers it.
			super.deliverResult ( data );
		}
		// The result it replaces is released once the new one is delivered.
		if ( oldData != null && oldData != data )
		{
			onReleaseResources ( oldData );
		}
	}

	@Override
	protected void onStartLoading ( )
	{
		LOG.d ( this, "onStartLoading()" );

		if ( data != null )
		{
			deliverResult ( data );
		}
		// A cached result is delivered first, then reloaded only when a content change was flagged
		// or nothing is cached yet.
		if ( takeContentChanged ( ) || data == null )
		{
			forceLoad ( );
		}
	}

	@Override
	protected void onStopLoading ( )
	{
		LOG.d ( this, "onStopLoading()" );
		cancelLoad ( );
	}

	@Override
	public void onCanceled ( E data )
	{
		LOG.d ( this, "onCanceled()" );
		super.onCanceled ( data );
		// A cancelled result is never delivered, so its resources are released here.
		onReleaseResources ( data );
	}

	@Override
	protected void onReset ( )
	{
		LOG.d ( this, "onReset()" );
		super.onReset ( );
		onStopLoading ( );

		if ( data != null )
		{
			onReleaseResources ( data );
		}
	}

	/**
	 * Helper function to take care of releasing resources associated
	 * with an actively loaded data set.
	 */
	protected void onReleaseResources ( E data )
	{
		LOG.d ( this, "onReleaseResources()" );

		// Only the cached result's release clears the cache; a cancelled or replaced one leaves it.
		if ( this.data == data )
		{
			this.data = null;
		}
	}
}
