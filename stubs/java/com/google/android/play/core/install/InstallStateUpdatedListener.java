/* App-store stand-in for Play in-app updates (not served here): it offers no update for the installed version. */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
