package com.gn.codebase.datamonitor;

import android.app.Application;

import com.gn.codebase.datamonitor.provider.DataUsageProvider;
import com.gn.codebase.storage.ServiceLocator;

/**
 * Sets up the services and tells the usage code where the usage store is, before any screen,
 * service or receiver runs.
 */
public class DataMonitorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The locator must exist before the next lines use its key-value store.
        ServiceLocator.init(this);
        // These keys are plain strings, so code that reads them must spell them the same way.
        ServiceLocator.instance.getKeyValueStore().put("CONTENT_URI_KEY_APP_DATA_USAGE", DataUsageProvider.CONTENT_URI_APP_DATA_USAGE.toString());
        ServiceLocator.instance.getKeyValueStore().put("CONTENT_URI_KEY_APP_BASE_USAGE", DataUsageProvider.CONTENT_URI_APP_BASE_USAGE.toString());
    }
}
