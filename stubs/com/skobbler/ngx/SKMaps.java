// Stand-in for the Skobbler map SDK: library initialisation, answered at once through the listener.
package com.skobbler.ngx;

import android.app.Application;

public class SKMaps {

    private static final SKMaps INSTANCE = new SKMaps();

    private boolean initialized;

    public static SKMaps getInstance() {
        return INSTANCE;
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    public void initializeSKMaps(Application application, SKMapsInitializationListener listener, SKMapsInitSettings settings) {
        if (initialized) {
            listener.onLibraryAlreadyInitialized();
            return;
        }
        initialized = true;
        listener.onLibraryInitialized(true);
    }
}
