/*
 * Lifecycle calls (initialize, terminate), paired subscribe and unsubscribe methods for the three
 * listener kinds, and operations that each return an info entity.
 */
package com.jalvarel.rdservice.services;

import com.jalvarel.rdservice.entities.DeviceInfo;
import com.jalvarel.rdservice.entities.KeepAliveInfo;
import com.jalvarel.rdservice.entities.PidData;
import com.jalvarel.rdservice.entities.ReInitInfo;
import com.jalvarel.rdservice.entities.ResetInfo;
import com.jalvarel.rdservice.entities.RotateKeysInfo;
import com.jalvarel.uidai.NBUidaiStatus;
import com.jalvarel.uidai.event.NBUidaiCaptureFaceListener;
import com.jalvarel.uidai.event.NBUidaiEventListener;
import com.jalvarel.uidai.event.NBUidaiPreviewListener;

public interface IRDService {

    void initialize();

    void terminate();

    void subscribe(NBUidaiCaptureFaceListener listener);

    void unsubscribe(NBUidaiCaptureFaceListener listener);

    void subscribe(NBUidaiPreviewListener listener);

    void unsubscribe(NBUidaiPreviewListener listener);

    void subscribe(NBUidaiEventListener listener);

    void unsubscribe(NBUidaiEventListener listener);

    DeviceInfo getDeviceInfo();

    /**
     * Takes the PID options as an XML string and returns the resulting PidData.
     */
    PidData capture(String pidOptionsXml);

    /**
     * Status is reported as an NBUidaiStatus.
     */
    NBUidaiStatus getStatus();

    KeepAliveInfo keepAlive();

    ReInitInfo reInitialize();

    ResetInfo reset();

    RotateKeysInfo rotateKeys();
}
