// Stand-in for the Skobbler map SDK: told of navigation events (the methods every implementer in the app has).
package com.skobbler.ngx.navigation;

/**
 * SKNavigationManager calls only onSignalNewAdviceWithAudioFiles, once per startNavigation, when
 * both a listener and a current route are set.
 */
public interface SKNavigationListener {

    void onDestinationReached();

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

    void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded);

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onReRoutingStarted();

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType, double currentSpeed, double speedLimit);

    void onViaPointReached(int index);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged, SKNavigationState navigationState);

    void onTunnelEvent(boolean tunnelEntered);
}
