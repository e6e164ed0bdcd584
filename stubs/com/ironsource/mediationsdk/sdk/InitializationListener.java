/*
 * Stand-in for the IronSource SDK's InitializationListener, which is not part of this build.
 * Only the member that OfficialSeaAd implements is declared.
 */
package com.ironsource.mediationsdk.sdk;

/**
 * Told once the stand-in IronSource has finished initializing.
 */
public interface InitializationListener {

    void onInitializationComplete();
}
