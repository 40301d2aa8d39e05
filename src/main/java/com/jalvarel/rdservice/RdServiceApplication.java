package com.jalvarel.rdservice;

import android.Manifest;
import android.app.Application;

import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.PermissionUtils;
import com.jalvarel.rdservice.settings.IAppSettings;

import javax.inject.Inject;

public class RdServiceApplication extends Application
{
  /**
   * Static, so it lasts for the process and starts out false again when the process restarts.
   */
  public static boolean isRootCheckDone = false;

	@Inject
	private IAppSettings appSettings;

	@Override
	public void onCreate()
	{
		// The container must be initialized before inject(this), and injection must come before
		// any use of appSettings below, or the settings field is still null.
		super.onCreate();

    /* Initialize ioc container */
		Injector.initialize(this);

    /* Inject current object into ioc container */
		Injector.inject(this);

		// While the storage permission still has to be requested, logging starts with the log
		// level alone, without public storage.
		if (PermissionUtils.shouldAskPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			/* Initialize log4j without public storage */
			Log4jHelper.initialize(appSettings.getLogLevel());

    }
		else
		{
			/* Apply settings
			 * Use public storage if storage permission is granted */
			Log4jHelper.initialize(this, appSettings.getLogLevel(),
			                       appSettings.getLogToFile(), true);
		}
	}

	/**
	 * Refreshes application settings.
	 */
	public void refresh()
	{
    appSettings.refresh();
	}
}
