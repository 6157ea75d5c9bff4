/*
 * Test application that creates and attaches the package's declared content providers before the
 * normal Application start-up runs.
 */
package com.quanoria.game;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The application that Robolectric runs (robolectric.properties). Robolectric installs none of the manifest's
 * content providers, which a device installs before the application starts: this installs them, so that
 * FirebaseInitProvider sets up Firebase as it does on a device.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        try {
            // Each provider is built from its class name with its no-argument constructor.
            // attachInfo then gives it this context and its info, and runs the provider's
            // onCreate.
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider class that cannot be loaded or built stops start-up here.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
