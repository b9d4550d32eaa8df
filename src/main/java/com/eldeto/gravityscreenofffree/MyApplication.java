/*
 * Application subclass whose onCreate only calls the default implementation.
 */
package com.eldeto.gravityscreenofffree;

import android.app.Application;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
