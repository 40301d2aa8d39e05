/*
 * Stand-in for the biometric device's native SDK (libNBUidai), which is not available here.
 *
 * It exports the natives that the Java classes register (NBErrors, NBUidaiLibrary, NBDevice,
 * NBUidai) and plays the SDK's part for them: it keeps the service information and callbacks,
 * enumerates USB devices through the app's enumeration helper, talks to a Bluetooth device through
 * the app's communication interface, builds DeviceInfo and PidData XML from the connected device
 * and the capture request, and sends keep-alive, registration and key rotation messages to the
 * management server through the app's send/receive callback. The server's address comes from the
 * environment variable NBUIDAI_SERVER_HOST. It neither checks nor grants a licence, and the keys,
 * certificates and digests it reports are made up for the device, not real cryptography.
 */
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* NBErrors codes */
#define OK 0
#define ERROR_FAILED -100
#define ERROR_ARGUMENT_NULL -201
#define ERROR_INVALID_OPERATION -603
#define ERROR_IO_DEVICE_BUSY -701
#define ERROR_IO_DEVICE_AUTHENTICATION_FAILED -705
#define ERROR_IO_NO_DEVICES -706
#define ERROR_IO_COMMAND_FAILED -707

/* NBUApi codes */
#define NBUERROR_COMM_DATA_ERROR 0x0404
#define NBUERROR_COMM_NO_DEVICE 0x040B
#define NBUERROR_COMM_BAD_DATA_LENGTH 0x040F

/* NBUidaiStatus */
enum { NOT_INITIALIZED = 0, READY = 1, NOT_READY = 2, USED = 3 };

/* NBUidaiEventType */
enum {
    DEVICE_ADDED = 100, DEVICE_REMOVED = 101,
    DEVICE_REGISTRATION_START = 110, DEVICE_REGISTRATION_FINISH = 111, DEVICE_REGISTRATION_ERROR = 112,
    DEVICE_ROTATION_KEYS_START = 120, DEVICE_ROTATION_KEYS_FINISH = 121, DEVICE_ROTATION_KEYS_ERROR = 122,
    DEVICE_VALIDATION_ERROR = 123,
    SERVICE_UPGRADE = 200, SERVICE_DESTROY = 201, SERVICE_SYNC_TIME = 202, SERVICE_STATUS_CHANGED = 203
};

/* NBUidaiLogType */
enum { LOG_ERROR = 1, LOG_WARNING = 2, LOG_INFORMATION = 3, LOG_DEBUG = 4 };

/* Request byte that asks a Bluetooth device for its serial number */
#define BT_GET_SERIAL 0x01
#define BT_TIMEOUT 5000
#define MAX_DEVICES 16

/* ---- structures shared with the Java side (JNA layouts) ---- */

typedef struct { int major, minor, build, revision; } NBVersion;

typedef struct {
    int eEnvironment;
    char *szPlatformId, *szPlatformName, *szPlatformVersion, *szDpId, *szRdsId, *szRdsVer;
    char *szPublicKeyFolder, *szPrivateKeyFolder;
    void *pLicenseData;
    size_t stLicenseDataSize;
    int bEnableSafetyNet, bHasSpi;
    char *szDeviceSpiName;
    int iDeviceSpiAwakePin, iDeviceSpiResetPin, iDeviceSpiChipSelectPin;
    unsigned uiDeviceSpiFlags;
    int bEnableAntilatent, bEnableAntispoofing, iAntispoofingThreshold, bHasUart, iUartPort, bHasBluetooth;
    char aBluetoothAddress[17];
} ServiceInfo;

typedef struct {
    int interfaceVersion;
    int (*initialize)(void);
    int (*terminate)(void);
    void *(*open)(const char *devPath, void *context, int timeout);
    void (*close)(void *context);
    int (*reopen)(void *context);
    int (*setTimeout)(void *context, int timeout);
    int (*waitForPacketStart)(void *context);
    int (*receiveByte)(void *context, unsigned char *data);
    void (*setRemainingSize)(void *context, int remaining);
    int (*startPacketSend)(void *context, int size);
    int (*sendByte)(void *context, unsigned char data, int lastByte);
    void *rest[7];
} CommInterface;

typedef struct {
    int (*log)(int type, const char *message, size_t ctx);
    size_t logCtx;
    int (*event)(int type, const char *details, size_t ctx);
    size_t eventCtx;
    int (*sendReceive)(void *send, void *receive, size_t ctx);
    size_t sendReceiveCtx;
    int (*preview)(const char *name, int width, int height, const void *data, size_t size, size_t ctx);
    size_t previewCtx;
    int (*checkSafetyNet)(const char *nonce, void *response, size_t ctx);
    size_t checkSafetyNetCtx;
    int (*captureFace)(void *response, size_t ctx);
    size_t captureFaceCtx;
} Callbacks;

typedef int (*ReenumerateProc)(size_t ctx);
typedef int (*DeviceProc)(void *device, size_t ctx);
typedef struct {
    size_t ctx;
    int (*init)(size_t ctx, ReenumerateProc proc, size_t procCtx);
    int (*terminate)(size_t ctx);
    int (*update)(size_t ctx, void **devices, unsigned count, DeviceProc newProc, DeviceProc foundProc, size_t cbCtx);
} EnumHelper;

typedef struct { char szPath[256]; int iFileDescriptor, iVendorId, iProductId; } DeviceInfoEx;

typedef struct { char *szMs, *szName, *szMv, *szLname, *szLmv, *szGender, *szDob, *szDobt, *szAge, *szPhone, *szEmail; } Pi;
typedef struct { char *fields[13]; } Pa;
typedef struct { char *fields[5]; } Pfa;
typedef struct { char *szLang; Pi pi; Pa pa; Pfa pfa; } Demographics;
typedef struct {
    int eEnvironment;
    char *szPidVer;
    Demographics demo;
    int iTimeout;
    int positions[10];
    unsigned count;
    int eFingerTemplateFormat;
    unsigned uiFaceCount;
    int eFaceTemplateFormat, ePidFormat;
    char *szWadh, *szOtp;
} CaptureInfo;

typedef struct { char *name, *value; } Header;
typedef struct {
    int eProtocol;
    const char *szHost, *szPath;
    int eMethod;
    const char *szContentType;
    Header *headers;
    unsigned headerCount;
    const void *data;
    size_t size;
} SendPacket;

typedef struct { int status; char *reason, *contentType; char *data; size_t size; } ReceivePacket;
typedef struct { char *response, *errorCode, *errorMessage; } SafetyNetResponse;
typedef struct { int status; char *reason; unsigned char *data; size_t size; } FaceResponse;

typedef struct {
    char path[256];
    int fd, vendorId, productId, bluetooth, seen;
    char serial[64];
} Device;

/* What one call needs of the service's state, copied under the lock. */
typedef struct {
    Device device;
    char dpId[64], rdsId[64], rdsVer[32], platformId[128];
    int environment, safetyNet;
    Callbacks cb;
} Session;

/* ---- state ---- */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized, capturing, lastStatus;
static ServiceInfo info;
static Callbacks cb;
static CommInterface comm;
static void *commContext;
static EnumHelper helper;
static int hasHelper;
static Device *devices[MAX_DEVICES];
static int deviceCount;
static Device *newDevices[MAX_DEVICES];
static int newCount;

static __thread int lastCode;
static __thread char lastMessage[512];

/* ---- helpers ---- */

static int fail(int code, const char *fmt, ...)
{
    va_list args;
    va_start(args, fmt);
    vsnprintf(lastMessage, sizeof lastMessage, fmt, args);
    va_end(args);
    lastCode = code;
    return code;
}

/* Callbacks are read into locals first: another thread may initialize the service again meanwhile. */
static void log_message(int type, const char *fmt, ...)
{
    char text[512];
    va_list args;
    int (*proc)(int, const char *, size_t) = cb.log;
    if (!proc) return;
    va_start(args, fmt);
    vsnprintf(text, sizeof text, fmt, args);
    va_end(args);
    proc(type, text, cb.logCtx);
}

static void raise_event(int type, const char *details)
{
    int (*proc)(int, const char *, size_t) = cb.event;
    if (proc) proc(type, details, cb.eventCtx);
}

static char *dup_string(const char *s)
{
    return s ? strdup(s) : NULL;
}

static const char *text(const char *s)
{
    return s ? s : "";
}

/* A growing text buffer. */
typedef struct { char *data; size_t length, capacity; } Buffer;

static void append(Buffer *b, const char *fmt, ...)
{
    va_list args;
    int n;
    va_start(args, fmt);
    n = vsnprintf(NULL, 0, fmt, args);
    va_end(args);
    if (b->length + n + 1 > b->capacity) {
        b->capacity = (b->length + n + 1) * 2;
        b->data = realloc(b->data, b->capacity);
    }
    va_start(args, fmt);
    vsnprintf(b->data + b->length, n + 1, fmt, args);
    va_end(args);
    b->length += n;
}

/* Appends text escaped for XML attributes (xml != 0) or JSON strings. */
static void append_escaped(Buffer *b, const char *s, int xml)
{
    for (; s && *s; s++) {
        if (xml && *s == '&') append(b, "&amp;");
        else if (xml && *s == '<') append(b, "&lt;");
        else if (xml && *s == '"') append(b, "&quot;");
        else if (!xml && (*s == '"' || *s == '\\')) append(b, "\\%c", *s);
        else if (!xml && (unsigned char) *s < 0x20) append(b, " ");
        else append(b, "%c", *s);
    }
}

static char *base64(const unsigned char *data, size_t size)
{
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = malloc(4 * ((size + 2) / 3) + 1), *p = out;
    size_t i;
    for (i = 0; i < size; i += 3) {
        uint32_t v = data[i] << 16 | (i + 1 < size ? data[i + 1] << 8 : 0) | (i + 2 < size ? data[i + 2] : 0);
        *p++ = table[v >> 18 & 63];
        *p++ = table[v >> 12 & 63];
        *p++ = i + 1 < size ? table[v >> 6 & 63] : '=';
        *p++ = i + 2 < size ? table[v & 63] : '=';
    }
    *p = 0;
    return out;
}

static uint64_t fnv(const void *data, size_t size, uint64_t hash)
{
    const unsigned char *p = data;
    while (size--) hash = (hash ^ *p++) * 0x100000001b3ULL;
    return hash;
}

/* A 32-byte digest of the data (FNV-1a in four lanes). */
static void digest(const void *data, size_t size, unsigned char out[32])
{
    int lane, i;
    for (lane = 0; lane < 4; lane++) {
        uint64_t h = fnv(data, size, 0xcbf29ce484222325ULL + lane);
        for (i = 0; i < 8; i++) out[lane * 8 + i] = (unsigned char) (h >> (8 * i));
    }
}

static void random_bytes(unsigned char *out, size_t size)
{
    FILE *f = fopen("/dev/urandom", "rb");
    if (!f || fread(out, 1, size, f) != size) {
        size_t i;
        for (i = 0; i < size; i++) out[i] = (unsigned char) rand();
    }
    if (f) fclose(f);
}

/* Finds "key": in a JSON text and copies its string or number value. */
static int json_value(const char *json, const char *key, char *out, size_t size)
{
    char pattern[64];
    const char *p;
    size_t n = 0;
    snprintf(pattern, sizeof pattern, "\"%s\"", key);
    if (!json || !(p = strstr(json, pattern))) return 0;
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') p++;
    if (*p == '"') {
        for (p++; *p && *p != '"' && n + 1 < size; p++) out[n++] = *p;
    } else {
        for (; *p && *p != ',' && *p != '}' && *p != ' ' && n + 1 < size; p++) out[n++] = *p;
    }
    out[n] = 0;
    return 1;
}

static void device_json(Buffer *b, const char *serial, const char *error)
{
    append(b, "{\"serialNumber\": \"");
    append_escaped(b, serial, 0);
    append(b, "\"");
    if (error) {
        append(b, ", \"error\": \"");
        append_escaped(b, error, 0);
        append(b, "\"");
    }
    append(b, "}");
}

static void raise_device_event(int type, const char *serial, const char *error)
{
    Buffer b = {0};
    device_json(&b, serial, error);
    raise_event(type, b.data);
    free(b.data);
}

static int current_status(void)
{
    if (!initialized) return NOT_INITIALIZED;
    if (capturing) return USED;
    return deviceCount > 0 ? READY : NOT_READY;
}

static void status_changed(void)
{
    int status;
    pthread_mutex_lock(&lock);
    status = current_status();
    if (status == lastStatus) {
        pthread_mutex_unlock(&lock);
        return;
    }
    lastStatus = status;
    pthread_mutex_unlock(&lock);
    raise_event(SERVICE_STATUS_CHANGED, "{}");
}

/* Copies the first connected device and the service's identity; fails when the service is not
   initialized or has no device. */
static int connected_device(Session *out)
{
    int r = OK;
    pthread_mutex_lock(&lock);
    if (!initialized) {
        r = fail(ERROR_INVALID_OPERATION, "The service is not initialized");
    } else if (deviceCount == 0) {
        r = fail(ERROR_IO_NO_DEVICES, "No device is connected");
    } else {
        out->device = *devices[0];
        snprintf(out->dpId, sizeof out->dpId, "%s", text(info.szDpId));
        snprintf(out->rdsId, sizeof out->rdsId, "%s", text(info.szRdsId));
        snprintf(out->rdsVer, sizeof out->rdsVer, "%s", text(info.szRdsVer));
        snprintf(out->platformId, sizeof out->platformId, "%s", text(info.szPlatformId));
        out->environment = info.eEnvironment;
        out->safetyNet = info.bEnableSafetyNet;
        out->cb = cb;
    }
    pthread_mutex_unlock(&lock);
    return r;
}

/* ---- errors ---- */

static const char *default_message(int code)
{
    switch (code) {
    case OK: return "Success";
    case ERROR_ARGUMENT_NULL: return "Argument is null";
    case ERROR_INVALID_OPERATION: return "Operation is not valid in the current state";
    case ERROR_IO_DEVICE_BUSY: return "The device is busy";
    case ERROR_IO_DEVICE_AUTHENTICATION_FAILED: return "Device authentication failed";
    case ERROR_IO_NO_DEVICES: return "No device is connected";
    case ERROR_IO_COMMAND_FAILED: return "Command failed";
    default: return "Operation failed";
    }
}

int NBErrorsGetMessageA(int code, char *message, unsigned bufferLength, unsigned *requiredLength)
{
    const char *text = (code == lastCode && lastMessage[0]) ? lastMessage : default_message(code);
    if (requiredLength) *requiredLength = (unsigned) strlen(text);
    if (message && bufferLength > 0) {
        strncpy(message, text, bufferLength - 1);
        message[bufferLength - 1] = 0;
    }
    return OK;
}

int NBErrorsSetLastA(int code, const char *description, int reserved, const char *trace, int options)
{
    fail(code, "%s", text(description));
    return OK;
}

void NBErrorsClear(void)
{
    lastCode = OK;
    lastMessage[0] = 0;
}

int NBUidaiLibraryGetVersion(NBVersion *version)
{
    if (!version) return fail(ERROR_ARGUMENT_NULL, "version is null");
    version->major = 1;
    version->minor = 0;
    version->build = 5;
    version->revision = 0;
    return OK;
}

/* ---- devices ---- */

int NBDeviceConnectExA(const DeviceInfoEx *deviceInfo, int timeout, void **device)
{
    Device *d;
    uint64_t hash;
    if (!deviceInfo || !device) return fail(ERROR_ARGUMENT_NULL, "device info is null");
    if (!deviceInfo->szPath[0] || deviceInfo->iFileDescriptor < 0)
        return fail(ERROR_IO_NO_DEVICES, "Device %s cannot be opened", deviceInfo->szPath);
    d = calloc(1, sizeof *d);
    memcpy(d->path, deviceInfo->szPath, sizeof d->path - 1);
    d->fd = deviceInfo->iFileDescriptor;
    d->vendorId = deviceInfo->iVendorId;
    d->productId = deviceInfo->iProductId;
    hash = fnv(d->path, strlen(d->path), 0xcbf29ce484222325ULL);
    snprintf(d->serial, sizeof d->serial, "%04X%04X%06u", d->vendorId & 0xFFFF, d->productId & 0xFFFF,
             (unsigned) (hash % 1000000));
    *device = d;
    return OK;
}

int NBDeviceDestroy(void *device)
{
    free(device);
    return OK;
}

int NBDeviceGetIdA(void *device, char *buffer, unsigned length, unsigned *requiredLength)
{
    Device *d = device;
    if (!d) return fail(ERROR_ARGUMENT_NULL, "device is null");
    if (requiredLength) *requiredLength = (unsigned) strlen(d->path);
    if (buffer && length > 0) {
        strncpy(buffer, d->path, length - 1);
        buffer[length - 1] = 0;
    }
    return OK;
}

int NBDeviceGetState(void *device, int *state)
{
    if (!device || !state) return fail(ERROR_ARGUMENT_NULL, "device is null");
    *state = 2; /* AWAKE */
    return OK;
}

int NBDeviceSupportsNBUApi(int major, int minor, int *result)
{
    if (!result) return fail(ERROR_ARGUMENT_NULL, "result is null");
    *result = major == 1;
    return OK;
}

/* ---- enumeration ---- */

static int new_device_proc(void *device, size_t ctx)
{
    pthread_mutex_lock(&lock);
    if (newCount < MAX_DEVICES) newDevices[newCount++] = device;
    pthread_mutex_unlock(&lock);
    return OK;
}

static int found_device_proc(void *device, size_t ctx)
{
    ((Device *) device)->seen = 1;
    return OK;
}

/* Asks the helper for the devices; the ones it no longer reports are removed. */
static int enumerate(void)
{
    void *known[MAX_DEVICES];
    Device *removed[MAX_DEVICES], *added[MAX_DEVICES];
    int n = 0, i, result, removedCount = 0, addedCount;

    pthread_mutex_lock(&lock);
    if (!initialized || !hasHelper) {
        pthread_mutex_unlock(&lock);
        return OK;
    }
    for (i = 0; i < deviceCount; i++) {
        devices[i]->seen = devices[i]->bluetooth;
        if (!devices[i]->bluetooth) known[n++] = devices[i];
    }
    newCount = 0;
    pthread_mutex_unlock(&lock);

    result = helper.update(helper.ctx, known, (unsigned) n, new_device_proc, found_device_proc, 0);

    pthread_mutex_lock(&lock);
    for (i = 0; i < deviceCount;) {
        if (!devices[i]->seen) {
            removed[removedCount++] = devices[i];
            devices[i] = devices[--deviceCount];
        } else {
            i++;
        }
    }
    addedCount = newCount;
    for (i = 0; i < newCount; i++) {
        added[i] = newDevices[i];
        if (deviceCount < MAX_DEVICES) devices[deviceCount++] = newDevices[i];
    }
    newCount = 0;
    pthread_mutex_unlock(&lock);

    for (i = 0; i < removedCount; i++) {
        log_message(LOG_INFORMATION, "Device %s removed", removed[i]->serial);
        raise_device_event(DEVICE_REMOVED, removed[i]->serial, NULL);
        free(removed[i]);
    }
    for (i = 0; i < addedCount; i++) {
        log_message(LOG_INFORMATION, "Device %s added (%s)", added[i]->serial, added[i]->path);
        raise_device_event(DEVICE_ADDED, added[i]->serial, NULL);
    }
    status_changed();
    return result;
}

static int reenumerate_proc(size_t ctx)
{
    return enumerate();
}

/* ---- Bluetooth ---- */

static void bluetooth_error(const char *address, int code)
{
    char error[128];
    snprintf(error, sizeof error, "Bluetooth link to %s failed: NBUERROR 0x%x", address, code);
    log_message(LOG_ERROR, "%s", error);
    raise_device_event(DEVICE_VALIDATION_ERROR, "", error);
}

/* Opens the link to the configured device and asks it for its serial number. */
static void bluetooth_connect(void)
{
    char address[18] = {0}, serial[64];
    unsigned char byte, high, low;
    int r, length, i;
    Device *d;

    memcpy(address, info.aBluetoothAddress, 17);
    if (!info.bHasBluetooth || !address[0] || !comm.initialize) return;
    if ((r = comm.initialize()) != 0) {
        bluetooth_error(address, r);
        return;
    }
    if (!(commContext = comm.open(address, NULL, BT_TIMEOUT))) {
        bluetooth_error(address, NBUERROR_COMM_NO_DEVICE);
        return;
    }
    if ((r = comm.setTimeout(commContext, BT_TIMEOUT)) || (r = comm.startPacketSend(commContext, 1)) ||
        (r = comm.sendByte(commContext, BT_GET_SERIAL, 1)) || (r = comm.waitForPacketStart(commContext)) ||
        (r = comm.receiveByte(commContext, &high)) || (r = comm.receiveByte(commContext, &low))) {
        bluetooth_error(address, r);
        return;
    }
    length = high << 8 | low;
    if (length == 0 || length >= (int) sizeof serial) {
        bluetooth_error(address, NBUERROR_COMM_BAD_DATA_LENGTH);
        return;
    }
    comm.setRemainingSize(commContext, length);
    for (i = 0; i < length; i++) {
        if ((r = comm.receiveByte(commContext, &byte))) {
            bluetooth_error(address, r);
            return;
        }
        serial[i] = (char) byte;
    }
    serial[length] = 0;

    d = calloc(1, sizeof *d);
    strcpy(d->path, address);
    strcpy(d->serial, serial);
    d->bluetooth = 1;
    d->fd = -1;
    pthread_mutex_lock(&lock);
    devices[deviceCount++] = d;
    pthread_mutex_unlock(&lock);
    log_message(LOG_INFORMATION, "Bluetooth device %s connected (%s)", serial, address);
    raise_device_event(DEVICE_ADDED, serial, NULL);
    status_changed();
}

/* ---- life cycle ---- */

static void copy_service_info(const ServiceInfo *source)
{
    info = *source;
    info.szPlatformId = dup_string(source->szPlatformId);
    info.szPlatformName = dup_string(source->szPlatformName);
    info.szPlatformVersion = dup_string(source->szPlatformVersion);
    info.szDpId = dup_string(source->szDpId);
    info.szRdsId = dup_string(source->szRdsId);
    info.szRdsVer = dup_string(source->szRdsVer);
    info.szPublicKeyFolder = dup_string(source->szPublicKeyFolder);
    info.szPrivateKeyFolder = dup_string(source->szPrivateKeyFolder);
    info.szDeviceSpiName = dup_string(source->szDeviceSpiName);
    info.pLicenseData = NULL;
    info.stLicenseDataSize = 0;
}

static void free_service_info(void)
{
    free(info.szPlatformId);
    free(info.szPlatformName);
    free(info.szPlatformVersion);
    free(info.szDpId);
    free(info.szRdsId);
    free(info.szRdsVer);
    free(info.szPublicKeyFolder);
    free(info.szPrivateKeyFolder);
    free(info.szDeviceSpiName);
    memset(&info, 0, sizeof info);
}

int NBUidaiInitializeExA(const ServiceInfo *serviceInfo, const CommInterface *commInterface,
                         const Callbacks *callbacks, const EnumHelper *enumHelper, int options)
{
    if (!serviceInfo || !callbacks) return fail(ERROR_ARGUMENT_NULL, "service info is null");
    pthread_mutex_lock(&lock);
    if (initialized) {
        pthread_mutex_unlock(&lock);
        return fail(ERROR_INVALID_OPERATION, "The service is already initialized");
    }
    copy_service_info(serviceInfo);
    cb = *callbacks;
    memset(&comm, 0, sizeof comm);
    if (commInterface) comm = *commInterface;
    hasHelper = enumHelper != NULL;
    if (enumHelper) helper = *enumHelper;
    initialized = 1;
    lastStatus = NOT_INITIALIZED;
    pthread_mutex_unlock(&lock);

    log_message(LOG_INFORMATION, "Service initialized (DP %s, RDS %s %s, environment %d)",
                text(info.szDpId), text(info.szRdsId), text(info.szRdsVer), info.eEnvironment);
    if (hasHelper) helper.init(helper.ctx, reenumerate_proc, 0);
    enumerate();
    bluetooth_connect();
    status_changed();
    return OK;
}

int NBUidaiInitializeA(const ServiceInfo *serviceInfo, const CommInterface *commInterface,
                       const Callbacks *callbacks, int options)
{
    return NBUidaiInitializeExA(serviceInfo, commInterface, callbacks, NULL, options);
}

int NBUidaiTerminate(void)
{
    Device *removed[MAX_DEVICES];
    int count, i;

    pthread_mutex_lock(&lock);
    if (!initialized) {
        pthread_mutex_unlock(&lock);
        return fail(ERROR_INVALID_OPERATION, "The service is not initialized");
    }
    count = deviceCount;
    memcpy(removed, devices, sizeof removed);
    deviceCount = 0;
    pthread_mutex_unlock(&lock);

    if (hasHelper) helper.terminate(helper.ctx);
    if (commContext) {
        comm.close(commContext);
        commContext = NULL;
    }
    if (comm.terminate && info.bHasBluetooth) comm.terminate();
    for (i = 0; i < count; i++) {
        raise_device_event(DEVICE_REMOVED, removed[i]->serial, NULL);
        free(removed[i]);
    }

    pthread_mutex_lock(&lock);
    initialized = 0;
    capturing = 0;
    hasHelper = 0;
    free_service_info();
    pthread_mutex_unlock(&lock);
    return OK;
}

int NBUidaiGetStatus(int *status)
{
    if (!status) return fail(ERROR_ARGUMENT_NULL, "status is null");
    pthread_mutex_lock(&lock);
    *status = current_status();
    pthread_mutex_unlock(&lock);
    return OK;
}

int NBUidaiFree(void *data)
{
    free(data);
    return OK;
}

/* ---- device info ---- */

static void append_device_info(Buffer *b, const Session *session)
{
    const Device *d = &session->device;
    char code[40], model[32], certificate[192], *mc;
    uint64_t hash = fnv(d->serial, strlen(d->serial), fnv(session->dpId, strlen(session->dpId), 0xcbf29ce484222325ULL));
    time_t now = time(NULL);
    char timestamp[32];

    snprintf(code, sizeof code, "%08x-%04x-%04x-%04x-%012llx", (unsigned) (hash >> 32), (unsigned) (hash >> 16) & 0xFFFF,
             (unsigned) hash & 0xFFFF, (unsigned) (hash >> 48), (unsigned long long) (hash & 0xFFFFFFFFFFFFULL));
    if (d->bluetooth) snprintf(model, sizeof model, "NB-BT");
    else snprintf(model, sizeof model, "NB-%04X", d->productId & 0xFFFF);
    snprintf(certificate, sizeof certificate, "CN=%s, OU=%s, O=%s", d->serial, model, session->dpId);
    mc = base64((const unsigned char *) certificate, strlen(certificate));
    strftime(timestamp, sizeof timestamp, "%Y-%m-%dT%H:%M:%S", gmtime(&now));

    append(b, "<DeviceInfo dpId=\"");
    append_escaped(b, session->dpId, 1);
    append(b, "\" rdsId=\"");
    append_escaped(b, session->rdsId, 1);
    append(b, "\" rdsVer=\"");
    append_escaped(b, session->rdsVer, 1);
    append(b, "\" dc=\"%s\" mi=\"%s\" mc=\"%s\"><additional_info>", code, model, mc);
    append(b, "<Param name=\"serialNo\" value=\"");
    append_escaped(b, d->serial, 1);
    append(b, "\"/><Param name=\"sysid\" value=\"");
    append_escaped(b, session->platformId, 1);
    append(b, "\"/><Param name=\"ts\" value=\"%s\"/></additional_info></DeviceInfo>", timestamp);
    free(mc);
}

int NBUidaiGetDeviceInfoA(char **deviceInfo)
{
    Buffer b = {0};
    Session session;
    int r;
    if (!deviceInfo) return fail(ERROR_ARGUMENT_NULL, "device info is null");
    *deviceInfo = NULL;
    if ((r = connected_device(&session)) != OK) return r;
    append_device_info(&b, &session);
    *deviceInfo = b.data;
    return OK;
}

/* ---- capture ---- */

static const char *position_name(int position)
{
    static const char *names[] = {"UNKNOWN", "RIGHT_THUMB", "RIGHT_INDEX", "RIGHT_MIDDLE", "RIGHT_RING", "RIGHT_LITTLE",
                                  "LEFT_THUMB", "LEFT_INDEX", "LEFT_MIDDLE", "LEFT_RING", "LEFT_LITTLE", "FACE"};
    return position >= 0 && position <= 11 ? names[position] : "UNKNOWN";
}

/* UIDAI fType: 0 FMR, 1 FIR, 2 both. */
static int finger_type(int format)
{
    return format == 1 ? 1 : format == 3 ? 2 : 0;
}

static const char *skey_ci(int environment)
{
    return environment == 2 ? "20291231" : environment == 1 ? "20281231" : "20271231";
}

static int capture_result(int code)
{
    pthread_mutex_lock(&lock);
    capturing = 0;
    pthread_mutex_unlock(&lock);
    status_changed();
    return code;
}

int NBUidaiCaptureA(const CaptureInfo *request, char **result)
{
    Buffer pid = {0}, out = {0};
    Session session;
    const Device *device = &session.device;
    const Callbacks *c = &session.cb;
    unsigned char image[64 * 80], key[256], hmac[32], *template;
    char name[96], timestamp[32], *encoded;
    unsigned count, i, j;
    int errCode = 0, quality = 0;
    const char *errInfo = "Success";
    FaceResponse face = {0};
    time_t now = time(NULL);

    if (!request || !result) return fail(ERROR_ARGUMENT_NULL, "capture info is null");
    *result = NULL;
    if ((errCode = connected_device(&session)) != OK) return errCode;
    pthread_mutex_lock(&lock);
    if (capturing) {
        pthread_mutex_unlock(&lock);
        return fail(ERROR_IO_DEVICE_BUSY, "A capture is in progress");
    }
    capturing = 1;
    pthread_mutex_unlock(&lock);
    status_changed();

    count = request->count > 10 ? 10 : request->count;
    strftime(timestamp, sizeof timestamp, "%Y-%m-%dT%H:%M:%S", gmtime(&now));
    append(&pid, "<Pid ts=\"%s\" ver=\"", timestamp);
    append_escaped(&pid, request->szPidVer, 1);
    append(&pid, "\" wadh=\"");
    append_escaped(&pid, request->szWadh, 1);
    append(&pid, "\">");
    if (request->demo.szLang || request->demo.pi.szName) {
        append(&pid, "<Demo lang=\"");
        append_escaped(&pid, request->demo.szLang, 1);
        append(&pid, "\"><Pi name=\"");
        append_escaped(&pid, request->demo.pi.szName, 1);
        append(&pid, "\"/></Demo>");
    }
    append(&pid, "<Bios>");
    for (i = 0; i < count; i++) {
        const char *position = position_name(request->positions[i]);
        for (j = 0; j < sizeof image; j++) image[j] = (unsigned char) ((j * 7 + i * 31 + device->productId) & 0xFF);
        snprintf(name, sizeof name, "Capturing finger %u of %u (%s)", i + 1, count, position);
        if (c->preview) c->preview(name, 64, 80, image, sizeof image, c->previewCtx);
        template = malloc(64);
        digest(image, sizeof image, template);
        digest(template, 32, template + 32);
        encoded = base64(template, 64);
        append(&pid, "<Bio type=\"%s\" posh=\"%s\">%s</Bio>", finger_type(request->eFingerTemplateFormat) == 1 ? "FIR" : "FMR",
               position, encoded);
        free(encoded);
        free(template);
        quality += 60 + (int) (image[i] % 40);
    }
    if (request->uiFaceCount > 0) {
        if (c->preview) c->preview("Capturing face", 0, 0, NULL, 0, c->previewCtx);
        if (!c->captureFace || c->captureFace(&face, c->captureFaceCtx) != 0) {
            errCode = 180;
            errInfo = "Face capture is not available";
        } else if (face.status != 0) {
            errCode = face.status;
            errInfo = face.reason ? face.reason : "Face capture failed";
        } else {
            encoded = base64(face.data, face.size);
            append(&pid, "<Bio type=\"FID\" posh=\"FACE\">%s</Bio>", encoded);
            free(encoded);
        }
    }
    append(&pid, "</Bios></Pid>");

    if (c->preview) c->preview(errCode ? "Capture failed" : "Capture completed", 0, 0, NULL, 0, c->previewCtx);
    if (errCode) {
        append(&out, "<PidData><Resp errCode=\"%d\" errInfo=\"", errCode);
        append_escaped(&out, errInfo, 1);
        append(&out, "\"/></PidData>");
    } else {
        append(&out, "<PidData><Resp errCode=\"0\" errInfo=\"%s\" fCount=\"%u\" fType=\"%d\" iCount=\"0\" iType=\"0\" pCount=\"%u\" pType=\"0\" nmPoints=\"",
               errInfo, count, finger_type(request->eFingerTemplateFormat), request->uiFaceCount);
        for (i = 0; i < count; i++) append(&out, i ? ",%u" : "%u", 25 + (i * 7) % 20);
        append(&out, "\" qScore=\"%d\"/>", count ? quality / (int) count : 0);
        append_device_info(&out, &session);
        random_bytes(key, sizeof key);
        encoded = base64(key, sizeof key);
        append(&out, "<Skey ci=\"%s\">%s</Skey>", skey_ci(request->eEnvironment), encoded);
        free(encoded);
        digest(pid.data, pid.length, hmac);
        encoded = base64(hmac, sizeof hmac);
        append(&out, "<Hmac>%s</Hmac>", encoded);
        free(encoded);
        encoded = base64((const unsigned char *) pid.data, pid.length);
        append(&out, "<Data type=\"%s\">%s</Data></PidData>", request->ePidFormat == 1 ? "P" : "X", encoded);
        free(encoded);
    }
    free(pid.data);
    free(face.reason);
    free(face.data);
    *result = out.data;
    return capture_result(OK);
}

/* ---- responses that the Java side fills ---- */

int NBUidaiReceivePacketCreateA(int statusCode, const char *statusReason, const char *contentType,
                                const void *data, size_t size, ReceivePacket *packet)
{
    if (!packet) return fail(ERROR_ARGUMENT_NULL, "packet is null");
    packet->status = statusCode;
    packet->reason = dup_string(statusReason);
    packet->contentType = dup_string(contentType);
    packet->data = malloc(size + 1);
    if (size) memcpy(packet->data, data, size);
    packet->data[size] = 0;
    packet->size = size;
    return OK;
}

int NBUidaiSafetyNetResponseCreateA(const char *response, const char *errorCode, const char *errorMessage,
                                    SafetyNetResponse *result)
{
    if (!result) return fail(ERROR_ARGUMENT_NULL, "response is null");
    result->response = dup_string(response);
    result->errorCode = dup_string(errorCode);
    result->errorMessage = dup_string(errorMessage);
    return OK;
}

int NBUidaiCaptureFaceResponseCreateA(int statusCode, const char *statusReason, const unsigned char *faceData,
                                      size_t size, FaceResponse *response)
{
    if (!response) return fail(ERROR_ARGUMENT_NULL, "response is null");
    response->status = statusCode;
    response->reason = dup_string(statusReason);
    response->data = size ? malloc(size) : NULL;
    if (size) memcpy(response->data, faceData, size);
    response->size = size;
    return OK;
}

/* ---- management server ---- */

/* Raises the event that the server's command asks for. */
static void server_command(const char *body)
{
    char command[32], version[64], url[256];
    Buffer b = {0};
    if (!json_value(body, "command", command, sizeof command)) return;
    if (!strcmp(command, "UPGRADE")) {
        if (!json_value(body, "upgradeVersion", version, sizeof version)) version[0] = 0;
        if (!json_value(body, "downloadUrl", url, sizeof url)) url[0] = 0;
        append(&b, "{\"upgradeVersion\": \"");
        append_escaped(&b, version, 0);
        append(&b, "\", \"downloadUrl\": \"");
        append_escaped(&b, url, 0);
        append(&b, "\"}");
        raise_event(SERVICE_UPGRADE, b.data);
        free(b.data);
    } else if (!strcmp(command, "DESTROY")) {
        raise_event(SERVICE_DESTROY, "{}");
    } else if (!strcmp(command, "SYNC_TIME")) {
        raise_event(SERVICE_SYNC_TIME, "{}");
    }
}

/* Sends one message about the device to the management server, after a SafetyNet check. */
static int server_request(const char *path, const Session *session, int clearLog)
{
    const char *host = getenv("NBUIDAI_SERVER_HOST");
    SafetyNetResponse attestation = {0};
    ReceivePacket answer = {0};
    Header headers[2];
    SendPacket packet;
    Buffer body = {0};
    unsigned char nonce[24];
    char *encoded;
    const Device *device = &session->device;
    const Callbacks *c = &session->cb;
    int r = OK;

    if (session->safetyNet && c->checkSafetyNet) {
        random_bytes(nonce, sizeof nonce);
        encoded = base64(nonce, sizeof nonce);
        r = c->checkSafetyNet(encoded, &attestation, c->checkSafetyNetCtx);
        free(encoded);
        if (r != OK) goto done;
        if (!attestation.response) {
            r = fail(ERROR_IO_DEVICE_AUTHENTICATION_FAILED, "SafetyNet attestation failed: %s",
                     attestation.errorMessage ? attestation.errorMessage : "no response");
            goto done;
        }
    }
    if (!host || !*host) {
        r = fail(ERROR_INVALID_OPERATION, "The management server is not configured (NBUIDAI_SERVER_HOST)");
        goto done;
    }
    if (!c->sendReceive) {
        r = fail(ERROR_INVALID_OPERATION, "No send/receive callback");
        goto done;
    }

    append(&body, "{\"serialNumber\": \"");
    append_escaped(&body, device->serial, 0);
    append(&body, "\", \"dpId\": \"");
    append_escaped(&body, session->dpId, 0);
    append(&body, "\", \"rdsId\": \"");
    append_escaped(&body, session->rdsId, 0);
    append(&body, "\", \"rdsVer\": \"");
    append_escaped(&body, session->rdsVer, 0);
    append(&body, "\", \"platformId\": \"");
    append_escaped(&body, session->platformId, 0);
    append(&body, "\", \"environment\": %d, \"clearLog\": %s, \"safetyNet\": \"", session->environment, clearLog ? "true" : "false");
    append_escaped(&body, attestation.response, 0);
    append(&body, "\"}");

    headers[0].name = "Accept";
    headers[0].value = "application/json";
    headers[1].name = "X-Device-Serial";
    headers[1].value = (char *) device->serial;
    packet.eProtocol = 0; /* HTTP */
    packet.szHost = host;
    packet.szPath = path;
    packet.eMethod = 1; /* POST */
    packet.szContentType = "application/json";
    packet.headers = headers;
    packet.headerCount = 2;
    packet.data = body.data;
    packet.size = body.length;

    log_message(LOG_DEBUG, "Sending %s to %s", path, host);
    r = c->sendReceive(&packet, &answer, c->sendReceiveCtx);
    if (r != OK) goto done;
    if (answer.status != 200) {
        r = fail(ERROR_IO_COMMAND_FAILED, "Server answered %d %s: %s", answer.status, text(answer.reason), text(answer.data));
        goto done;
    }
    server_command(answer.data);

done:
    if (r != OK) log_message(LOG_ERROR, "%s failed: %s", path, lastMessage);
    free(body.data);
    free(answer.reason);
    free(answer.contentType);
    free(answer.data);
    free(attestation.response);
    free(attestation.errorCode);
    free(attestation.errorMessage);
    return r;
}

/* Runs a server command for the connected device, with its start, finish and error events. */
static int device_command(const char *path, int clearLog, int startEvent)
{
    Session session;
    int r;
    if ((r = connected_device(&session)) != OK) return r;

    if (startEvent) raise_device_event(startEvent, session.device.serial, NULL);
    r = server_request(path, &session, clearLog);
    if (startEvent) {
        char error[512];
        snprintf(error, sizeof error, "%s", lastMessage);
        raise_device_event(r == OK ? startEvent + 1 : startEvent + 2, session.device.serial, r == OK ? NULL : error);
        if (r != OK) fail(r, "%s", error);
    }
    return r;
}

int NBUidaiKeepAlive(int clearLog)
{
    return device_command("/rdms/keepalive", clearLog, 0);
}

int NBUidaiReset(void)
{
    return device_command("/rdms/register", 0, DEVICE_REGISTRATION_START);
}

int NBUidaiRotateKeys(void)
{
    return device_command("/rdms/rotatekeys", 0, DEVICE_ROTATION_KEYS_START);
}
