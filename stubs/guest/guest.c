/*
 * Stand-in for the native library "guest": the library's log, the config store behind
 * XmlConfigGuest and XmlConfigPhbook (values kept per object, loaded from and stored to the
 * files the Java side names, as plain XML of named values), the licence checks (every key is
 * refused but the trial key this library hands out, so the Java trial rules decide), the
 * message queue that runs every callback on the Java main thread through WGuestMessageQueue,
 * and the reader of the stand-in settings file (hosts.conf).
 */
#include "guest.h"

#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *vm;
static jclass queueClass;
static jmethodID postEvent;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
    JNIEnv *env;
    vm = javaVm;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    queueClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/prileza/wsmguest/wguest/WGuestMessageQueue"));
    postEvent = (*env)->GetStaticMethodID(env, queueClass, "postEventNoWait", "(J)V");
    return JNI_VERSION_1_6;
}

/* ---------------------------------------------------------------- strings */

jstring jstr(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s ? s : "");
}

char *cstr(JNIEnv *env, jstring s) {
    if (s == NULL)
        return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* ---------------------------------------------------------------- log */

static char logBuffer[1 << 20];
static size_t logLength;

void guest_log(const char *fmt, ...) {
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    size_t n = strlen(line);
    if (logLength + n >= sizeof logBuffer) {
        /* keeps the newer half */
        memmove(logBuffer, logBuffer + logLength - sizeof logBuffer / 2, sizeof logBuffer / 2);
        logLength = sizeof logBuffer / 2;
    }
    memcpy(logBuffer + logLength, line, n);
    logLength += n;
}

JNIEXPORT void JNICALL Java_com_prileza_utils_common_WLog_nativeLog(JNIEnv *env, jclass cls, jstring message) {
    char *m = cstr(env, message);
    guest_log("%s", m);
    free(m);
}

JNIEXPORT jint JNICALL Java_com_prileza_utils_NativeGuest_saveDtlLog(JNIEnv *env, jclass cls, jstring path) {
    char *p = cstr(env, path);
    FILE *f = fopen(p, "w");
    free(p);
    if (f == NULL)
        return 1;
    fwrite(logBuffer, 1, logLength, f);
    fclose(f);
    return 0;
}

JNIEXPORT void JNICALL Java_com_prileza_utils_NativeGuest_nativeInit(JNIEnv *env, jclass cls) {
    guest_log("{N: guest stand-in initialised}\n");
}

JNIEXPORT void JNICALL Java_com_prileza_utils_common_ThreadWrapper_nativeRegisterThread(JNIEnv *env, jclass cls) {
    guest_log("{N: thread registered}\n");
}

/* The pointer a native thread is started with: the function and its argument. */
typedef struct thread_start {
    void (*run)(void *arg);
    void *arg;
} thread_start;

JNIEXPORT void JNICALL Java_com_prileza_utils_common_ThreadWrapper_threadFunction(JNIEnv *env, jobject thread, jlong pointer) {
    thread_start *start = (thread_start *) (intptr_t) pointer;
    start->run(start->arg);
}

/* ---------------------------------------------------------------- message queue */

static job *pending;

static job *job_new(void (*run)(JNIEnv *, job *), void *owner, int what, int arg1, int arg2, const char *text) {
    job *j = calloc(1, sizeof(job));
    j->run = run;
    j->owner = owner;
    j->what = what;
    j->arg1 = arg1;
    j->arg2 = arg2;
    j->text = text ? strdup(text) : NULL;
    j->next = pending;
    pending = j;
    return j;
}

static JNIEnv *current_env(void) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    return env;
}

job *job_post(void (*run)(JNIEnv *, job *), void *owner, int what, int arg1, int arg2, const char *text) {
    job *j = job_new(run, owner, what, arg1, arg2, text);
    JNIEnv *env = current_env();
    (*env)->CallStaticVoidMethod(env, queueClass, postEvent, (jlong) (intptr_t) j);
    return j;
}

static int job_take(job *j) {
    for (job **p = &pending; *p; p = &(*p)->next) {
        if (*p == j) {
            *p = j->next;
            return 1;
        }
    }
    return 0;
}

/* Jobs of a destroyed owner stay queued in Java but are no longer run. */
void job_drop_owner(JNIEnv *env, void *owner) {
    job **p = &pending;
    while (*p) {
        job *j = *p;
        if (j->owner == owner) {
            *p = j->next;
            free(j->text);
            free(j);
        } else {
            p = &j->next;
        }
    }
}

JNIEXPORT void JNICALL Java_com_prileza_wsmguest_wguest_WGuestMessageQueue_executeMessage(JNIEnv *env, jclass cls, jlong ptr) {
    job *j = (job *) (intptr_t) ptr;
    if (!job_take(j))
        return;
    j->run(env, j);
    free(j->text);
    free(j);
}

/* ---------------------------------------------------------------- config store */

const char *store_get(store *s, const char *key) {
    for (kv *e = s->head; e; e = e->next)
        if (strcmp(e->key, key) == 0)
            return e->value;
    return "";
}

int store_get_int(store *s, const char *key) {
    return atoi(store_get(s, key));
}

void store_set(store *s, const char *key, const char *value) {
    for (kv *e = s->head; e; e = e->next) {
        if (strcmp(e->key, key) == 0) {
            free(e->value);
            e->value = strdup(value ? value : "");
            return;
        }
    }
    kv *e = malloc(sizeof(kv));
    e->key = strdup(key);
    e->value = strdup(value ? value : "");
    e->next = s->head;
    s->head = e;
}

static void store_clear(store *s) {
    while (s->head) {
        kv *e = s->head;
        s->head = e->next;
        free(e->key);
        free(e->value);
        free(e);
    }
}

static void xml_write(FILE *f, const char *s) {
    for (; *s; s++) {
        switch (*s) {
            case '&': fputs("&amp;", f); break;
            case '<': fputs("&lt;", f); break;
            case '>': fputs("&gt;", f); break;
            case '"': fputs("&quot;", f); break;
            case '\n': fputs("&#10;", f); break;
            default: fputc(*s, f);
        }
    }
}

static void xml_read(char *s) {
    static const char *entities[][2] = {{"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&#10;", "\n"}};
    char *out = s;
    while (*s) {
        int matched = 0;
        for (size_t i = 0; i < sizeof entities / sizeof entities[0]; i++) {
            size_t n = strlen(entities[i][0]);
            if (strncmp(s, entities[i][0], n) == 0) {
                *out++ = entities[i][1][0];
                s += n;
                matched = 1;
                break;
            }
        }
        if (!matched)
            *out++ = *s++;
    }
    *out = 0;
}

/* One value a line: <value name="Address">host1</value> */
static int store_load(store *s, const char *path) {
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 1;
    char line[4096];
    if (fgets(line, sizeof line, f) == NULL || strncmp(line, "<config>", 8) != 0) {
        fclose(f);
        return 2;
    }
    store_clear(s);
    while (fgets(line, sizeof line, f)) {
        char *name = strstr(line, "<value name=\"");
        if (name == NULL)
            continue;
        name += 13;
        char *nameEnd = strchr(name, '"');
        char *value = nameEnd ? strchr(nameEnd, '>') : NULL;
        char *valueEnd = value ? strstr(value, "</value>") : NULL;
        if (valueEnd == NULL)
            continue;
        *nameEnd = 0;
        *valueEnd = 0;
        value++;
        xml_read(value);
        store_set(s, name, value);
    }
    fclose(f);
    return 0;
}

static int store_save(store *s, const char *path) {
    FILE *f = fopen(path, "w");
    if (f == NULL)
        return 1;
    fputs("<config>\n", f);
    for (kv *e = s->head; e; e = e->next) {
        fprintf(f, "<value name=\"%s\">", e->key);
        xml_write(f, e->value);
        fputs("</value>\n", f);
    }
    fputs("</config>\n", f);
    fclose(f);
    return 0;
}

static jfieldID native_ptr_field(JNIEnv *env, jobject obj) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mNativePtr", "J");
}

void *native_ptr(JNIEnv *env, jobject obj) {
    return (void *) (intptr_t) (*env)->GetLongField(env, obj, native_ptr_field(env, obj));
}

static store *store_of(JNIEnv *env, jobject obj) {
    return native_ptr(env, obj);
}

static void store_destroy(JNIEnv *env, jobject obj) {
    store *s = store_of(env, obj);
    if (s == NULL)
        return;
    store_clear(s);
    free(s);
    /* Java keeps mNativePtr; zeroing it here makes a second destroy harmless. */
    (*env)->SetLongField(env, obj, native_ptr_field(env, obj), 0);
}

static jint store_load_file(JNIEnv *env, jobject obj, jstring path) {
    char *p = cstr(env, path);
    int result = store_load(store_of(env, obj), p);
    free(p);
    return result;
}

static jint store_store_file(JNIEnv *env, jobject obj, jstring path) {
    char *p = cstr(env, path);
    int result = store_save(store_of(env, obj), p);
    free(p);
    return result;
}

static void store_defaults(store *s, const char *const *defaults) {
    store_clear(s);
    for (; *defaults; defaults += 2)
        store_set(s, defaults[0], defaults[1]);
}

#define CLS_PHBOOK(m) Java_com_prileza_utils_XmlConfigPhbook_##m
#define CLS_GUEST(m) Java_com_prileza_utils_XmlConfigGuest_##m

#define STRING_PROPERTY(CLS, NAME) \
    JNIEXPORT jstring JNICALL CLS(get##NAME)(JNIEnv *env, jobject obj) { \
        return jstr(env, store_get(store_of(env, obj), #NAME)); } \
    JNIEXPORT void JNICALL CLS(set##NAME)(JNIEnv *env, jobject obj, jstring value) { \
        char *v = cstr(env, value); store_set(store_of(env, obj), #NAME, v); free(v); }

#define INT_PROPERTY(CLS, NAME) \
    JNIEXPORT jint JNICALL CLS(get##NAME)(JNIEnv *env, jobject obj) { \
        return store_get_int(store_of(env, obj), #NAME); } \
    JNIEXPORT void JNICALL CLS(set##NAME)(JNIEnv *env, jobject obj, jint value) { \
        char v[16]; snprintf(v, sizeof v, "%d", value); store_set(store_of(env, obj), #NAME, v); }

#define BOOL_PROPERTY(CLS, NAME) \
    JNIEXPORT jboolean JNICALL CLS(get##NAME)(JNIEnv *env, jobject obj) { \
        return store_get_int(store_of(env, obj), #NAME) != 0; } \
    JNIEXPORT void JNICALL CLS(set##NAME)(JNIEnv *env, jobject obj, jboolean value) { \
        store_set(store_of(env, obj), #NAME, value ? "1" : "0"); }

/* The natives every config object has: create, destroy, defaults, load and store. */
#define CONFIG_OBJECT(CLS, DEFAULTS) \
    JNIEXPORT jlong JNICALL CLS(nativeCreate)(JNIEnv *env, jobject obj) { \
        store *s = calloc(1, sizeof(store)); store_defaults(s, DEFAULTS); return (jlong) (intptr_t) s; } \
    JNIEXPORT void JNICALL CLS(nativeDestroy)(JNIEnv *env, jobject obj) { store_destroy(env, obj); } \
    JNIEXPORT jint JNICALL CLS(loadDefault)(JNIEnv *env, jobject obj) { \
        store_defaults(store_of(env, obj), DEFAULTS); return 0; } \
    JNIEXPORT jint JNICALL CLS(loadFile)(JNIEnv *env, jobject obj, jstring path) { \
        return store_load_file(env, obj, path); } \
    JNIEXPORT jint JNICALL CLS(storeFile)(JNIEnv *env, jobject obj, jstring path, jint target, jboolean all) { \
        return store_store_file(env, obj, path); }

/* XmlConfigPhbook: one phonebook entry or connection-properties file. */

static const char *const phbookDefaults[] = {
    "Profile", "TCP/IP (TCP)", "CompressionLevel", "11", "PreferredEncryption", "29",
    "GraphicsOptimizeWhen", "36", "GraphicsOptimizeHow", "39", "WindowFit", "41",
    "BitmapColors", "45", "RCPictureQuality", "100", NULL};

CONFIG_OBJECT(CLS_PHBOOK, phbookDefaults)

/* The whole host screen: left, top, right, bottom, extra. */
JNIEXPORT jint JNICALL CLS_PHBOOK(nativeGetRemoteControlArea)(JNIEnv *env, jobject obj, jintArray values) {
    jint area[5] = {0, 0, 0, 0, 0};
    (*env)->SetIntArrayRegion(env, values, 0, 5, area);
    return 0;
}

STRING_PROPERTY(CLS_PHBOOK, Name)
STRING_PROPERTY(CLS_PHBOOK, Description)
STRING_PROPERTY(CLS_PHBOOK, Address)
STRING_PROPERTY(CLS_PHBOOK, Username)
STRING_PROPERTY(CLS_PHBOOK, Domain)
STRING_PROPERTY(CLS_PHBOOK, Password)
STRING_PROPERTY(CLS_PHBOOK, Profile)
STRING_PROPERTY(CLS_PHBOOK, MyCloudAuthURL)
STRING_PROPERTY(CLS_PHBOOK, MyCloudAuthToken)
INT_PROPERTY(CLS_PHBOOK, BitmapColors)
INT_PROPERTY(CLS_PHBOOK, CompressionLevel)
INT_PROPERTY(CLS_PHBOOK, WindowFit)
INT_PROPERTY(CLS_PHBOOK, PreferredEncryption)
INT_PROPERTY(CLS_PHBOOK, GraphicsOptimizeWhen)
INT_PROPERTY(CLS_PHBOOK, GraphicsOptimizeHow)
INT_PROPERTY(CLS_PHBOOK, RCPictureQuality)
BOOL_PROPERTY(CLS_PHBOOK, DisableWallpaper)
BOOL_PROPERTY(CLS_PHBOOK, DisableFullWindowDrag)
BOOL_PROPERTY(CLS_PHBOOK, DisableAnimation)
BOOL_PROPERTY(CLS_PHBOOK, DisableActiveDesktop)
BOOL_PROPERTY(CLS_PHBOOK, DisableScreensaver)
BOOL_PROPERTY(CLS_PHBOOK, DisableVistaAero)
BOOL_PROPERTY(CLS_PHBOOK, KeyboardLocked)
BOOL_PROPERTY(CLS_PHBOOK, ScreenBlanked)
BOOL_PROPERTY(CLS_PHBOOK, SuspendConnection)
BOOL_PROPERTY(CLS_PHBOOK, RCOnScreenKeyboardAtStartup)
BOOL_PROPERTY(CLS_PHBOOK, RCPictureProgressive)

/* XmlConfigGuest: the guest-wide guest.xml. */

static const char *const guestDefaults[] = {NULL};

CONFIG_OBJECT(CLS_GUEST, guestDefaults)

#define WEBCONNECT_PROPERTY(NAME) \
    JNIEXPORT jstring JNICALL CLS_GUEST(getWebconnect##NAME)(JNIEnv *env, jobject obj) { \
        return jstr(env, store_get(store_of(env, obj), "Webconnect" #NAME)); } \
    JNIEXPORT jboolean JNICALL CLS_GUEST(setWebconnect##NAME)(JNIEnv *env, jobject obj, jstring value) { \
        char *v = cstr(env, value); store_set(store_of(env, obj), "Webconnect" #NAME, v); free(v); return JNI_TRUE; }

WEBCONNECT_PROPERTY(URL)
WEBCONNECT_PROPERTY(Dom)
WEBCONNECT_PROPERTY(Usr)
WEBCONNECT_PROPERTY(Pas)

/* ---------------------------------------------------------------- licence */

static const char trialKey[] = "TRIAL-GUEST-STAND-IN";

JNIEXPORT jstring JNICALL CLS_GUEST(getTrialLicense)(JNIEnv *env, jclass cls) {
    return jstr(env, trialKey);
}

/* 1 is the trial key, 2 refused; no key passes as a full licence. */
JNIEXPORT jint JNICALL CLS_GUEST(checkLicense)(JNIEnv *env, jclass cls, jstring key) {
    if (key == NULL)
        return 2;
    char *k = cstr(env, key);
    int result = strcmp(k, trialKey) == 0 ? 1 : 2;
    free(k);
    return result;
}

/* ---------------------------------------------------------------- settings file */

static host_conf hostList[32];
static account_conf accountList[32];
static int hostCount = -1, accountCount;

static void field(char *dst, const char *src, size_t size) {
    snprintf(dst, size, "%s", strcmp(src, "-") == 0 ? "" : src);
}

static void conf_load(void) {
    if (hostCount >= 0)
        return;
    hostCount = 0;
    const char *path = getenv("GUEST_STUB_SETTINGS");
    FILE *f = fopen(path ? path : "stubs/guest/hosts.conf", "r");
    if (f == NULL) {
        guest_log("{N: no stand-in settings file}\n");
        return;
    }
    char line[512], a[11][64];
    while (fgets(line, sizeof line, f)) {
        if (strncmp(line, "host ", 5) == 0 && hostCount < 32) {
            host_conf *h = &hostList[hostCount];
            if (sscanf(line + 5, "%63s %d %d %63s %63s %63s %15s %d %d %d %15s %63s", h->name, &h->login_type,
                       &h->flags, a[0], a[1], a[2], a[3], &h->host_type, &h->privileges, &h->sessions,
                       h->dev_type, a[4]) == 12) {
                field(h->user, a[0], sizeof h->user);
                field(h->password, a[1], sizeof h->password);
                field(h->domain, a[2], sizeof h->domain);
                field(h->code, a[3], sizeof h->code);
                field(h->account, a[4], sizeof h->account);
                hostCount++;
            }
        } else if (strncmp(line, "account ", 8) == 0 && accountCount < 32) {
            account_conf *c = &accountList[accountCount];
            if (sscanf(line + 8, "%63s %63s %63s %15s %15s", c->email, a[0], a[1], a[2], c->state) == 5) {
                field(c->password, a[0], sizeof c->password);
                field(c->domain, a[1], sizeof c->domain);
                field(c->code, a[2], sizeof c->code);
                accountCount++;
            }
        }
    }
    fclose(f);
}

int conf_hosts(host_conf **hosts) {
    conf_load();
    *hosts = hostList;
    return hostCount;
}

int conf_accounts(account_conf **accounts) {
    conf_load();
    *accounts = accountList;
    return accountCount;
}
