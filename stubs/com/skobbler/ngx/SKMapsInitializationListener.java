// Stand-in for the Skobbler map SDK: told when the library is initialised.
package com.skobbler.ngx;

public interface SKMapsInitializationListener {

    void onLibraryInitialized(boolean success);

    void onLibraryAlreadyInitialized();
}
