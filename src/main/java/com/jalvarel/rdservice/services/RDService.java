/*
 * RDService connects the native NBUidai library to the rest of the app. initialize passes this
 * object as every listener argument of NBUidai.initialize, so native log, event, preview, face
 * capture, attestation and HTTP send/receive callbacks all land in the methods below. Device
 * commands forward to NBUidai, and capture turns a PID options XML string into an
 * NBUidaiCaptureInfo, runs the native capture and maps the returned XML to PidData. Event, preview
 * and face capture callbacks are passed on to subscribers. sendReceive performs the HTTP exchange
 * the native layer asks for, through an optional proxy and with the injected trust manager for
 * HTTPS.
 */
package com.jalvarel.rdservice.services;

import android.app.Application;
import android.util.Base64;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.entities.Demo;
import com.jalvarel.rdservice.entities.DeviceInfo;
import com.jalvarel.rdservice.entities.KeepAliveInfo;
import com.jalvarel.rdservice.entities.PidData;
import com.jalvarel.rdservice.entities.PidOptions;
import com.jalvarel.rdservice.entities.ReInitInfo;
import com.jalvarel.rdservice.entities.ResetInfo;
import com.jalvarel.rdservice.entities.RotateKeysInfo;
import com.jalvarel.rdservice.exceptions.RDServiceCaptureException;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.IntUtils;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.misc.ThreadUtils;
import com.jalvarel.rdservice.misc.XmlUtils;
import com.jalvarel.rdservice.settings.IAppSettings;
import com.jalvarel.uidai.NBUidai;
import com.jalvarel.uidai.NBUidaiBiometricPosition;
import com.jalvarel.uidai.NBUidaiBiometricTemplateFormat;
import com.jalvarel.uidai.NBUidaiCaptureInfo;
import com.jalvarel.uidai.NBUidaiDemographics;
import com.jalvarel.uidai.NBUidaiEnvironment;
import com.jalvarel.uidai.NBUidaiLibrary;
import com.jalvarel.uidai.NBUidaiPersonalAddress;
import com.jalvarel.uidai.NBUidaiPersonalFullAddress;
import com.jalvarel.uidai.NBUidaiPersonalInformation;
import com.jalvarel.uidai.NBUidaiPidFormat;
import com.jalvarel.uidai.NBUidaiReceivePacket;
import com.jalvarel.uidai.NBUidaiSendPacket;
import com.jalvarel.uidai.NBUidaiSendPacketHeader;
import com.jalvarel.uidai.NBUidaiSendPacketMethod;
import com.jalvarel.uidai.NBUidaiSendPacketProtocol;
import com.jalvarel.uidai.NBUidaiServiceInfo;
import com.jalvarel.uidai.NBUidaiStatus;
import com.jalvarel.uidai.event.NBUidaiCaptureFaceEvent;
import com.jalvarel.uidai.event.NBUidaiCaptureFaceListener;
import com.jalvarel.uidai.event.NBUidaiCheckSafetyNetEvent;
import com.jalvarel.uidai.event.NBUidaiCheckSafetyNetListener;
import com.jalvarel.uidai.event.NBUidaiEventEvent;
import com.jalvarel.uidai.event.NBUidaiEventListener;
import com.jalvarel.uidai.event.NBUidaiLogEvent;
import com.jalvarel.uidai.event.NBUidaiLogListener;
import com.jalvarel.uidai.event.NBUidaiPreviewEvent;
import com.jalvarel.uidai.event.NBUidaiPreviewListener;
import com.jalvarel.uidai.event.NBUidaiSendReceiveEvent;
import com.jalvarel.uidai.event.NBUidaiSendReceiveListener;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * Implements the public service interface and all six native listener interfaces on the same
 * object, which is what lets initialize hand itself to NBUidai for every callback.
 */
public class RDService implements IRDService, NBUidaiSendReceiveListener, NBUidaiLogListener, NBUidaiEventListener, NBUidaiPreviewListener, NBUidaiCheckSafetyNetListener, NBUidaiCaptureFaceListener {
    /**
     * Receives every NBUidaiEventEvent after it has been logged; filled only through subscribe and
     * emptied only through unsubscribe.
     */
    private List<NBUidaiEventListener> eventListeners;
    private List<NBUidaiPreviewListener> previewListeners;
    private List<NBUidaiCaptureFaceListener> faceCaptureListeners;
    private Logger logger;
    private Application application;
    /**
     * Turns the raw PID options string into a PidOptions object before pidOptionsToCaptureInfo
     * reads it.
     */
    private IPidOptionsParser pidOptionsParser;
    private IPlatformService platformService;
    /**
     * Used as the only trust manager when createConnection sets up TLS for HTTPS requests made on
     * behalf of the native layer.
     */
    private X509TrustManager certificateValidation;
    /**
     * Supplies the service configuration at initialize and the proxy settings on every outgoing
     * connection.
     */
    private IAppSettings appSettings;
    private ISafetyNetService safetyNetService;

    /**
     * All dependencies arrive through injection. The three listener lists start empty, so
     * callbacks that arrive before anyone subscribes are only logged.
     */
    @Inject
    public RDService(Application application, IPidOptionsParser pidOptionsParser, IPlatformService platformService, ISafetyNetService safetyNetService, X509TrustManager certificateValidation, IAppSettings appSettings) {
        // Listeners run in the order they subscribed. A listener added twice is called twice, and
        // each unsubscribe removes a single occurrence. A delivery walks a snapshot, so listeners
        // may subscribe or unsubscribe from any thread, even while an event is delivered.
        eventListeners = new CopyOnWriteArrayList<NBUidaiEventListener>();
        previewListeners = new CopyOnWriteArrayList<NBUidaiPreviewListener>();
        faceCaptureListeners = new CopyOnWriteArrayList<NBUidaiCaptureFaceListener>();
        logger = Log4jHelper.getLogger(RDService.class);
        this.application = application;
        this.pidOptionsParser = pidOptionsParser;
        this.platformService = platformService;
        this.safetyNetService = safetyNetService;
        this.certificateValidation = certificateValidation;
        this.appSettings = appSettings;
    }

    /**
     * Synchronized on this object, as terminate is, so an initialize and a terminate cannot run at
     * the same time.
     */
    public synchronized void initialize() {
        NBUidaiServiceInfo serviceInfo = ServiceConfig.getServiceInfo(platformService, appSettings); // service configuration
        // The configuration is logged before the native call, so it stays in the log even if
        // NBUidai.initialize fails.
        logger.info(String.format("DP ID: %s", serviceInfo.getDpId()));
        logger.info(String.format("RDS ID: %s", serviceInfo.getRdsId()));
        logger.info(String.format("RDS version: %s", serviceInfo.getRdsVer()));
        logger.info(String.format("Native version: %s", NBUidaiLibrary.getVersion()));
        logger.info(String.format("Environment: %s", serviceInfo.getEnvironment()));
        logger.info(String.format("%s (%s/%s)", serviceInfo.getPlatformName(), serviceInfo.getPlatformVersion(), serviceInfo.getPlatformId()));
        logger.info(String.format("Info location: %s", serviceInfo.getPublicKeyFolder()));
        logger.info(String.format("InfoEx location: %s", serviceInfo.getPrivateKeyFolder()));
        logger.info(String.format("SPI enabled: %s", serviceInfo.isHasSpi()));
        logger.info(String.format("SPI settings: name=%s, awakePin=%d, resetPin=%d, csPin=%d, flags=%d", serviceInfo.getSpiName(), serviceInfo.getSpiAwakePin(), serviceInfo.getSpiResetPin(), serviceInfo.getSpiChipSelectPin(), serviceInfo.getSpiFlags()));
        logger.info(String.format("UART enabled: %s", serviceInfo.isHasUart()));
        logger.info(String.format("Bluetooth enabled: %s", serviceInfo.isHasBluetooth()));
        // This object is passed for each listener argument, so every native callback is handled by
        // the methods of this class.
        NBUidai.initialize(application, serviceInfo, this, this, this, this, this, this);
    }

    /**
     * If the library reports USED, waits once with ThreadUtils.sleep and then goes on. It does not
     * loop, so it still terminates when the status is USED after the wait, unless the status has
     * become NOT_INITIALIZED.
     */
    public synchronized void terminate() {
        if (getStatus() == NBUidaiStatus.USED) {
            ThreadUtils.sleep();
        }
        // Status is read again after the optional wait, and NBUidai.terminate is skipped when the
        // library was never initialized.
        if (getStatus() != NBUidaiStatus.NOT_INITIALIZED) {
            NBUidai.terminate();
        }
    }

    /**
     * Asks the native library on every call; no status is cached here.
     */
    public NBUidaiStatus getStatus() {
        return NBUidai.getStatus();
    }

    /**
     * A null listener is stored like any other and throws NullPointerException on the next
     * delivery, which stops delivery to the listeners after it.
     */
    public void subscribe(NBUidaiEventListener listener) {
        eventListeners.add(listener);
    }

    public void subscribe(NBUidaiPreviewListener listener) {
        previewListeners.add(listener);
    }

    public void subscribe(NBUidaiCaptureFaceListener listener) {
        faceCaptureListeners.add(listener);
    }

    /**
     * Removal goes by equals; a listener that was never subscribed is ignored.
     */
    public void unsubscribe(NBUidaiEventListener listener) {
        eventListeners.remove(listener);
    }

    public void unsubscribe(NBUidaiPreviewListener listener) {
        previewListeners.remove(listener);
    }

    public void unsubscribe(NBUidaiCaptureFaceListener listener) {
        faceCaptureListeners.remove(listener);
    }

    /**
     * Reset always runs before keep-alive. If reset throws, keep-alive is not sent and no
     * ReInitInfo is returned.
     */
    public ReInitInfo reInitialize() {
        logger.info("Re-initialize command received, issuing reset and keep-alive ...");
        ResetInfo resetInfo = reset();
        KeepAliveInfo keepAliveInfo = keepAlive();
        return new ReInitInfo(resetInfo, keepAliveInfo);
    }

    public ResetInfo reset() {
        logger.info("Reset command received");
        // Only the native call does any work; the ResetInfo returned is built without arguments
        // and carries nothing from it.
        NBUidai.reset();
        return new ResetInfo();
    }

    public RotateKeysInfo rotateKeys() {
        logger.info("RotateKeys command received");
        // As with reset, the returned RotateKeysInfo holds no data from the native call.
        NBUidai.rotateKeys();
        return new RotateKeysInfo();
    }

    public KeepAliveInfo keepAlive() {
        logger.info("Keep-alive command received");
        NBUidai.keepAlive(true);
        return new KeepAliveInfo();
    }

    public DeviceInfo getDeviceInfo() {
        // The native layer returns device information as XML, which XmlUtils maps onto DeviceInfo.
        return XmlUtils.deserialize(DeviceInfo.class, NBUidai.getDeviceInfo());
    }

    /**
     * Runs on the caller's thread: parse the options, convert them to capture info, run the native
     * capture and deserialize its XML into PidData. Errors from parsing, an unknown environment or
     * a bad finger name come out of this call before any capture starts.
     */
    public PidData capture(String pidOptions) {
        // Raises the calling thread to audio priority for the capture; the priority is not
        // restored afterwards, so it stays raised for whatever that thread runs next.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        return XmlUtils.deserialize(PidData.class, NBUidai.capture(pidOptionsToCaptureInfo(pidOptionsParser.parse(pidOptions))));
    }

    /**
     * Codes must match exactly, with case: "P" gives PRODUCTION, "PP" PRE_PRODUCTION, "S" STAGING.
     * Any other value throws IllegalArgumentException, and a null value throws
     * NullPointerException from the string switch.
     */
    private static NBUidaiEnvironment parseEnvironment(String value) {
        switch (value) {
            case "P":
                return NBUidaiEnvironment.PRODUCTION;
            case "PP":
                return NBUidaiEnvironment.PRE_PRODUCTION;
            case "S":
                return NBUidaiEnvironment.STAGING;
        }
        throw new IllegalArgumentException("Unknown environment");
    }

    /**
     * Names are matched exactly and with case, so "left_index" or " LEFT_INDEX" fails. FACE is
     * returned, not rejected, so the caller can skip it. Every other name throws
     * RDServiceCaptureException with code 170.
     */
    private static NBUidaiBiometricPosition parseFingerPosition(String fingerName) {
        switch (fingerName) {
            case "UNKNOWN":
                return NBUidaiBiometricPosition.UNKNOWN;
            case "LEFT_INDEX":
                return NBUidaiBiometricPosition.LEFT_INDEX;
            case "LEFT_LITTLE":
                return NBUidaiBiometricPosition.LEFT_LITTLE;
            case "LEFT_MIDDLE":
                return NBUidaiBiometricPosition.LEFT_MIDDLE;
            case "LEFT_RING":
                return NBUidaiBiometricPosition.LEFT_RING;
            case "LEFT_THUMB":
                return NBUidaiBiometricPosition.LEFT_THUMB;
            case "RIGHT_INDEX":
                return NBUidaiBiometricPosition.RIGHT_INDEX;
            case "RIGHT_LITTLE":
                return NBUidaiBiometricPosition.RIGHT_LITTLE;
            case "RIGHT_MIDDLE":
                return NBUidaiBiometricPosition.RIGHT_MIDDLE;
            case "RIGHT_RING":
                return NBUidaiBiometricPosition.RIGHT_RING;
            case "RIGHT_THUMB":
                return NBUidaiBiometricPosition.RIGHT_THUMB;
            case "FACE":
                return NBUidaiBiometricPosition.FACE;
            default:
                throw new RDServiceCaptureException(170);
        }
    }

    /**
     * With no demographic block, all four parts are passed to the native side as null.
     */
    private static NBUidaiDemographics demoToDemographics(Demo demo) {
        if (demo == null) {
            return new NBUidaiDemographics(null, null, null, null);
        }
        // When demo is present, its Pi, Pa and Pfa parts must all be non-null, since each getter
        // result is dereferenced directly and a missing part throws NullPointerException.
        return new NBUidaiDemographics(
                demo.getLang(),
                new NBUidaiPersonalInformation(
                        demo.getPi().getMatchStrategy(),
                        demo.getPi().getName(),
                        demo.getPi().getMatchNamePercentage(),
                        demo.getPi().getLocalName(),
                        demo.getPi().getMatchLocalNamePercentage(),
                        demo.getPi().getGender(),
                        demo.getPi().getDob(),
                        demo.getPi().getDobt(),
                        demo.getPi().getAge(),
                        demo.getPi().getPhone(),
                        demo.getPi().getEmail()
                ),
                new NBUidaiPersonalAddress(
                        demo.getPa().getMatchStrategy(),
                        demo.getPa().getCareOf(),
                        demo.getPa().getHouse(),
                        demo.getPa().getStreet(),
                        demo.getPa().getLandmark(),
                        demo.getPa().getLocality(),
                        demo.getPa().getCity(),
                        demo.getPa().getPoName(),
                        demo.getPa().getSubDistrict(),
                        demo.getPa().getDistrict(),
                        demo.getPa().getState(),
                        demo.getPa().getPinCode(),
                        demo.getPa().getCountry()
                ),
                new NBUidaiPersonalFullAddress(
                        demo.getPfa().getMatchStrategy(),
                        demo.getPfa().getAddress(),
                        demo.getPfa().getMatchAddressPercentage(),
                        demo.getPfa().getLocalAddress(),
                        demo.getPfa().getMatchLocalAddressPercentage()
                )
        );
    }

    /**
     * Reads every field from the Opts part of the options. Options must therefore carry an Opts
     * object, and the environment must be one of the codes parseEnvironment accepts.
     */
    private NBUidaiCaptureInfo pidOptionsToCaptureInfo(PidOptions options) {
        NBUidaiEnvironment environment = parseEnvironment(options.getOpts().getEnvironment());
        NBUidaiDemographics uidaiDemographics = demoToDemographics(options.getDemo());
        String pidVersion = options.getOpts().getPidVersion();
        NBUidaiPidFormat pidFormat = NBUidaiPidFormat.get(IntUtils.parse(options.getOpts().getFormat()));
        int timeout = IntUtils.parse(options.getOpts().getTimeout());
        int fingerCount = IntUtils.parse(options.getOpts().getFingerCount());
        NBUidaiBiometricTemplateFormat fingerType;
        // Finger type 2 selects FMRFIR and 1 selects FIR. Any other parsed value, 0 included,
        // falls back to FMR.
        int fingerTypeValue = IntUtils.parse(options.getOpts().getFingerType());
        if (fingerTypeValue == 2) {
            fingerType = NBUidaiBiometricTemplateFormat.FMRFIR;
        }
        else if (fingerTypeValue == 1) {
            fingerType = NBUidaiBiometricTemplateFormat.FIR;
        }
        else {
            fingerType = NBUidaiBiometricTemplateFormat.FMR;
        }
        // One slot per requested finger; a negative finger count makes this allocation throw
        // NegativeArraySizeException.
        NBUidaiBiometricPosition[] fingerPositions = new NBUidaiBiometricPosition[fingerCount];
        // set finger positions
        {
            int posh = 0;
            String[] poshStrings;
            // A missing or empty posh list leaves every finger slot UNKNOWN.
            if (StringUtils.isNullOrEmpty(options.getOpts().getPosh())) {
                poshStrings = new String[0];
            }
            else {
                // split drops trailing empty strings, but an empty entry in the middle, as in
                // "LEFT_INDEX,,RIGHT_INDEX", reaches parseFingerPosition as "" and throws code
                // 170.
                poshStrings = options.getOpts().getPosh().split(",");
            }
            for (int i = 0; i < fingerCount; i++) {
                NBUidaiBiometricPosition position;
                // FACE entries are consumed without filling a slot. Example with fingerCount 3 and
                // posh "FACE, LEFT_INDEX": slot 0 skips FACE and takes LEFT_INDEX, then slots 1
                // and 2 run past the list and get UNKNOWN. The loop always ends, because past the
                // list it yields UNKNOWN.
                do { // ignore any face positions provided
                    if (poshStrings.length > posh) {
                        // Only entries reached while filling slots are parsed, so entries beyond
                        // the finger count are never checked.
                        position = parseFingerPosition(poshStrings[posh].trim());
                    }
                    else {
                        position = NBUidaiBiometricPosition.UNKNOWN;
                    }
                    posh++;
                }
                while (position == NBUidaiBiometricPosition.FACE);
                fingerPositions[i] = position;
            }
        }
        int photoCount = IntUtils.parse(options.getOpts().getPhotoCount());
        NBUidaiBiometricTemplateFormat photoType;
        // Photo capture always uses FID, whatever the options say; only the photo count comes from
        // the options.
        photoType = NBUidaiBiometricTemplateFormat.FID;
        // Wadh and otp are passed through as the raw strings from the options.
        return new NBUidaiCaptureInfo(environment, uidaiDemographics, pidVersion, timeout, fingerPositions, fingerType, photoCount, photoType, pidFormat, options.getOpts().getWadh(), options.getOpts().getOtp());
    }

    /* implement NBUidaiLogListener interface */

    public void log(NBUidaiLogEvent event) {
        // Each native log level maps to the log4j level of the same meaning. UNKNOWN is logged as
        // an error so it stays visible at stricter log levels.
        switch (event.getLogType()) {
            case DEBUG:
                logger.debug(event.getLogMessage());
                break;
            case ERROR:
                logger.error(event.getLogMessage());
                break;
            case INFORMATION:
                logger.info(event.getLogMessage());
                break;
            case WARNING:
                logger.warn(event.getLogMessage());
                break;
            case UNKNOWN:
                logger.error(event.getLogMessage());
                break;
        }
    }

    /* implement NBUidaiCheckSafetyNetListener interface */

    @Override
    public void check(NBUidaiCheckSafetyNetEvent event) {
        // The native side hands over a Base64 token and waits for the attestation response stored
        // on the same event.
        logger.info(String.format("Check SafetyNet received: %s", event.getToken()));
        // Android Base64.decode throws IllegalArgumentException on malformed input, and that
        // exception reaches the native caller.
        byte[] token = Base64.decode(event.getToken(), Base64.DEFAULT);
        event.setResponse(safetyNetService.attest(token));
    }

    /* implement NBUidaiEventListener interface */

    public void event(NBUidaiEventEvent event) {
        logger.info(String.format("Event received: %s", event.getEventType()));
        // Delivery runs on the thread that made the native callback. A listener that throws stops
        // delivery to the rest and passes the exception back to the native side.
        for (NBUidaiEventListener listener : eventListeners) {
            listener.event(event);
        }
    }

    /* implement NBUidaiPreviewListener interface */

    public void preview(NBUidaiPreviewEvent event) {
        logger.info(String.format("Preview received"));
        // Same delivery rules as event: caller's thread, subscription order, stop at the first
        // exception.
        for (NBUidaiPreviewListener listener : previewListeners) {
            listener.preview(event);
        }
    }

    /* implement NBUidaiCaptureFaceListener interface */

    public void captureFace(NBUidaiCaptureFaceEvent event) {
        logger.info(String.format("Face capture request received"));
        // Each subscriber gets the same event object, so anything one listener sets on it is
        // visible to the listeners after it.
        for (NBUidaiCaptureFaceListener listener : faceCaptureListeners) {
            listener.captureFace(event);
        }
    }

    private HttpURLConnection createConnection(URL url) {
        try {
            HttpURLConnection connection;
            // Proxy settings are read again for every connection, so a change in settings applies
            // to the next request.
            if (appSettings.getUseProxy()) {
                // proxy server with authentication?
                final String username = appSettings.getProxyUserName();
                final String password = appSettings.getProxyPassword();
                // Authenticator.setDefault is process-wide. With a user name set, it answers every
                // later authentication challenge in the process; with an empty name, any earlier
                // default stays in place.
                if (!StringUtils.isNullOrEmpty(username)) {
                    Authenticator.setDefault(new Authenticator() {
                        public PasswordAuthentication getPasswordAuthentication() {
                            // A null password is passed as a null character array, not as an empty
                            // one.
                            return new PasswordAuthentication(username, password != null ? password.toCharArray() : null);
                        }
                    });
                }
                // using proxy server
                Proxy proxy = new Proxy(appSettings.getProxyType(), new InetSocketAddress(appSettings.getProxyHost(), appSettings.getProxyPort()));
                connection = (HttpURLConnection) (url.openConnection(proxy));
            }
            else {
                // no proxy server
                connection = (HttpURLConnection) (url.openConnection());
            }
            // Only HTTPS connections get a socket factory. A new TLS context is built per
            // connection, with no client key managers and the default random source.
            if (connection instanceof HttpsURLConnection) {
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, getTrustManagers(certificateValidation), null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
            }
            return connection;
        }
        catch (Throwable ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    private NBUidaiReceivePacket sendReceive(HttpURLConnection connection) throws IOException {
        // send
        int statusCode = connection.getResponseCode();
        String statusMessage = connection.getResponseMessage();
        String contentType = connection.getContentType();
        InputStream inputStream;
        // Only status 200 reads the normal stream. Every other code, 201 and 204 included, reads
        // the error stream, which can be null and then gives an empty body.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            inputStream = connection.getInputStream();
        }
        else {
            inputStream = connection.getErrorStream();
        }
        // receive
        DataInputStream responseStream = null;
        try {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (inputStream != null) {
                responseStream = new DataInputStream(inputStream);
                // Reads in 4096-byte chunks until read returns -1 at end of stream, collecting the
                // whole body in memory.
                for (; ; ) {
                    int bytesRead = responseStream.read(buffer);
                    if (bytesRead <= 0) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            }
            // Status code, message and content type are returned with the body, so the native side
            // sees error responses as well as successes.
            return new NBUidaiReceivePacket(statusCode, statusMessage, contentType, byteArrayOutputStream.toByteArray());
        }
        finally {
            if (responseStream != null) {
                responseStream.close();
            }
        }
    }

    /**
     * Native callback for one HTTP exchange: build the URL, copy the headers, write the body for
     * POST or PUT, read the response into the event, and always disconnect at the end.
     */
    public void sendReceive(NBUidaiSendReceiveEvent event) {
        DataOutputStream requestStream = null;
        HttpURLConnection connection = null;
        try {
            // generate send protocol
            NBUidaiSendPacket sendPacket = event.getSendPacket();
            // Uses the URL constructor with protocol, host and file, so the default port for the
            // scheme is used.
            connection = createConnection(new URL((sendPacket.getProtocol() == NBUidaiSendPacketProtocol.HTTPS) ? "https" : "http", sendPacket.getHost(), sendPacket.getPath()));
            // add headers
            for (NBUidaiSendPacketHeader header : sendPacket.getHeaders()) {
                // Headers are applied before Content-Type is set below, so for POST and PUT the
                // packet's content type replaces any Content-Type header in the list.
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            // Turns off caches so every exchange reaches the server and not a stored response.
            connection.setUseCaches(false);
            // Only POST and PUT send a body; output on a GET would turn it into a POST.
            connection.setDoOutput(sendPacket.getMethod() != NBUidaiSendPacketMethod.GET);
            switch (sendPacket.getMethod()) {
                case POST:
                case PUT:
                    connection.setRequestMethod(sendPacket.getMethod() == NBUidaiSendPacketMethod.POST ? "POST" : "PUT");
                    connection.setRequestProperty("Content-Type", sendPacket.getContentType());
                    requestStream = new DataOutputStream(connection.getOutputStream());
                    // actual write data to server
                    if (sendPacket.getData() != null && sendPacket.getData().length > 0) {
                        requestStream.write(sendPacket.getData(), 0, sendPacket.getData().length);
                    }
                    requestStream.close();
                    // already closed, nothing left to release
                    requestStream = null;
                    break;
                case GET:
                    connection.setRequestMethod("GET");
                    break;
                default:
                    // Any other method ends up in the Throwable handler below and is rethrown as a
                    // RuntimeException.
                    throw new IllegalArgumentException();
            }
            // The native side reads the response from the event after this callback returns.
            event.setReceivePacket(sendReceive(connection));
        }
        catch (IOException ex) {
            logger.error(String.format("Send/Receive (IO): %s", ex.getMessage()), ex);
            // Network failures are reported with the app's localized no-internet message and keep
            // the IOException as the cause.
            throw new RuntimeException(application.getString(R.string.exception_no_internet), ex);
        }
        catch (Throwable ex) {
            logger.error(String.format("Send/Receive: %s", ex.getMessage()), ex);
            throw new RuntimeException(ex.getMessage(), ex);
        }
        finally {
            // Runs on success and on failure; disconnect releases the connection, and a failure
            // during cleanup replaces any exception already being thrown.
            try {
                if (requestStream != null) {
                    requestStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            catch (Throwable ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns a one-element array, so TLS certificate checks in createConnection rest only on the
     * injected trust manager.
     */
    private static TrustManager[] getTrustManagers(X509TrustManager certificateValidation) throws KeyStoreException, NoSuchAlgorithmException {
        return new TrustManager[]{certificateValidation};
    }
}
