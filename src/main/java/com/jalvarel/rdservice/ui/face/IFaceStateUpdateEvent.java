package com.jalvarel.rdservice.ui.face;

/**
 * Receives the state of the tracked face.
 */
public interface IFaceStateUpdateEvent
{
    void onFaceStateUpdate(FaceState faceState);
}
