/*
 * Stand-in for the remote-control engine of the native library "guest": it plays simulated
 * hosts (stubs/guest/hosts.conf) for WGuestControl. A host answers the address it is named by,
 * asks for a login of its own type and checks the credentials and second-factor code it gets,
 * starts the session kinds it offers, draws a desktop from its state (blue, black while blanked,
 * a mark where each click landed) and writes every input and command it receives to the
 * library's log. Every callback reaches Java on the main thread through WGuestMessageQueue.
 */
#include "guest.h"

#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define DESKTOP_W 640
#define DESKTOP_H 400
#define MARKS 64

typedef struct engine {
    jobject control;          /* the WGuestControl, a global reference */
    store *phonebook;         /* the live phonebook object WGuestControl keeps changing */
    host_conf *host;
    int sessions;             /* kinds running */
    int blanked;
    jobject desktop;          /* the Java bitmap the host draws in */
    int marks[MARKS][3];      /* x, y, colour */
    int markCount;
    struct engine *next;
} engine;

static engine *engines;

static struct {
    jclass control;
    jmethodID openResult, closeResult, login[5], createHostInfo, createLoginData, infoMessage, connected,
        disconnected, startSession, stopSession, noSessions, bitmapCreate, bitmapDraw, cursorCreate, cursorReady,
        blankResult, chatIn, chatOut, scriptResult, multiGuest;
    jmethodID eraseColor, setPixels;
    jclass string;
} j;

enum { OPEN, CONNECT_FAILED, LOGIN, CONNECTED, SESSION_STARTED, SESSION_STOPPED, NO_SESSIONS, SCREEN, BLANK_RESULT, CHAT_OUT,
       CHAT_IN, SCRIPT_RESULT, HOST_ENDED, DISCONNECTED, CLOSED, MULTI_GUEST };

static void cache_ids(JNIEnv *env, jobject control) {
    if (j.control)
        return;
    j.control = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, control));
    jclass c = j.control;
    const char *loginData = "(ILcom/prileza/wsmguest/wguest/WGuest$LoginData;)V";
    j.openResult = (*env)->GetMethodID(env, c, "onOpenResult", "(Z)V");
    j.closeResult = (*env)->GetMethodID(env, c, "onCloseResult", "(Z)V");
    j.login[1] = (*env)->GetMethodID(env, c, "onLoginPassword", loginData);
    j.login[2] = (*env)->GetMethodID(env, c, "onLoginPrileZa", loginData);
    j.login[3] = (*env)->GetMethodID(env, c, "onLoginWindows", loginData);
    j.login[4] = (*env)->GetMethodID(env, c, "onLoginLdap", loginData);
    j.createHostInfo = (*env)->GetStaticMethodID(env, c, "createHostInfo",
        "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/prileza/wsmguest/wguest/WGuest$HostInfo;");
    j.createLoginData = (*env)->GetStaticMethodID(env, c, "createLoginData",
        "(Lcom/prileza/wsmguest/wguest/WGuest$HostInfo;IIJILjava/lang/String;[Ljava/lang/String;Ljava/lang/String;)"
        "Lcom/prileza/wsmguest/wguest/WGuest$LoginData;");
    j.infoMessage = (*env)->GetMethodID(env, c, "onInfoMessage", "(ILjava/lang/String;)V");
    j.connected = (*env)->GetMethodID(env, c, "onConnected", "(III)V");
    j.disconnected = (*env)->GetMethodID(env, c, "onDisconnected", "(IIILjava/lang/String;)V");
    j.startSession = (*env)->GetMethodID(env, c, "onStartSession", "(I)V");
    j.stopSession = (*env)->GetMethodID(env, c, "onStopSession", "(I)V");
    j.noSessions = (*env)->GetMethodID(env, c, "onNoSessions", "()V");
    j.bitmapCreate = (*env)->GetMethodID(env, c, "onBitmapCreate", "(II)Landroid/graphics/Bitmap;");
    j.bitmapDraw = (*env)->GetMethodID(env, c, "onBitmapDraw", "(IIII)V");
    j.cursorCreate = (*env)->GetMethodID(env, c, "onCursorCreate", "(II)Landroid/graphics/Bitmap;");
    j.cursorReady = (*env)->GetMethodID(env, c, "onCursorReady", "(Landroid/graphics/Bitmap;II)V");
    j.blankResult = (*env)->GetMethodID(env, c, "onBlankScreenResult", "(I)V");
    j.chatIn = (*env)->GetMethodID(env, c, "onChatMessageIn", "(Ljava/lang/String;Ljava/lang/String;)V");
    j.chatOut = (*env)->GetMethodID(env, c, "onChatMessageOut", "(Ljava/lang/String;Ljava/lang/String;)V");
    j.scriptResult = (*env)->GetMethodID(env, c, "onScriptCommandResult", "(II)V");
    j.multiGuest = (*env)->GetMethodID(env, c, "onHostMultiGuestInfo", "(III)V");
    jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
    j.eraseColor = (*env)->GetMethodID(env, bitmap, "eraseColor", "(I)V");
    j.setPixels = (*env)->GetMethodID(env, bitmap, "setPixels", "([IIIIIII)V");
    j.string = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
}

static engine *engine_of(JNIEnv *env, jobject control) {
    return native_ptr(env, control);
}

static const char *host_name(engine *e) {
    return e->host ? e->host->name : store_get(e->phonebook, "Address");
}

/* ---------------------------------------------------------------- desktop */

static void fill(JNIEnv *env, jobject bitmap, int x, int y, int w, int h, int colour) {
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int i = 0; i < w * h; i++)
        p[i] = colour;
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    (*env)->CallVoidMethod(env, bitmap, j.setPixels, pixels, 0, w, x, y, w, h);
    (*env)->DeleteLocalRef(env, pixels);
}

static void draw_mark(JNIEnv *env, engine *e, int i) {
    int x = e->marks[i][0] - 4, y = e->marks[i][1] - 4;
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    if (x > DESKTOP_W - 9) x = DESKTOP_W - 9;
    if (y > DESKTOP_H - 9) y = DESKTOP_H - 9;
    fill(env, e->desktop, x, y, 9, 9, e->marks[i][2]);
    (*env)->CallVoidMethod(env, e->control, j.bitmapDraw, x, y, 9, 9);
}

static void draw_desktop(JNIEnv *env, engine *e) {
    if (e->desktop == NULL)
        return;
    (*env)->CallVoidMethod(env, e->desktop, j.eraseColor, e->blanked ? (jint) 0xFF000000 : (jint) 0xFF3A6EA5);
    if (!e->blanked)
        for (int i = 0; i < e->markCount; i++)
            draw_mark(env, e, i);
    (*env)->CallVoidMethod(env, e->control, j.bitmapDraw, 0, 0, DESKTOP_W, DESKTOP_H);
}

/* ---------------------------------------------------------------- jobs */

static host_conf *find_host(const char *address) {
    host_conf *hosts;
    int n = conf_hosts(&hosts);
    for (int i = 0; i < n; i++)
        if (strcasecmp(hosts[i].name, address) == 0)
            return &hosts[i];
    return NULL;
}

static void run(JNIEnv *env, job *jb) {
    engine *e = jb->owner;
    host_conf *h = e->host;
    switch (jb->what) {
        case OPEN:
            (*env)->CallVoidMethod(env, e->control, j.openResult, JNI_TRUE);
            break;
        case CONNECT_FAILED:
            (*env)->CallVoidMethod(env, e->control, j.disconnected, 5, 0, 0, NULL);
            break;
        case LOGIN: {
            jobject info = (*env)->CallStaticObjectMethod(env, j.control, j.createHostInfo, h->host_type,
                jstr(env, h->name), jstr(env, "Simulated host"), jstr(env, "Stand-in"));
            int twoFactor = (h->flags & 2) != 0;
            const char *message = twoFactor ? "Enter the code the host shows" : "";
            jobject data = (*env)->CallStaticObjectMethod(env, j.control, j.createLoginData, info, h->flags,
                (jint) strlen(h->code), (jlong) 0, 0, jstr(env, message),
                (*env)->NewObjectArray(env, 0, j.string, NULL), jstr(env, message));
            (*env)->CallVoidMethod(env, e->control, j.login[h->login_type], jb->arg1, data);
            break;
        }
        case CONNECTED:
            (*env)->CallVoidMethod(env, e->control, j.infoMessage, 2024, jstr(env, "Logged in"));
            (*env)->CallVoidMethod(env, e->control, j.connected, h->privileges, 0, h->host_type);
            break;
        case SESSION_STARTED:
            (*env)->CallVoidMethod(env, e->control, j.startSession, jb->arg1);
            break;
        case SESSION_STOPPED:
            (*env)->CallVoidMethod(env, e->control, j.stopSession, jb->arg1);
            break;
        case NO_SESSIONS:
            (*env)->CallVoidMethod(env, e->control, j.noSessions);
            break;
        case SCREEN: {
            jobject bitmap = (*env)->CallObjectMethod(env, e->control, j.bitmapCreate, DESKTOP_W, DESKTOP_H);
            if (e->desktop)
                (*env)->DeleteGlobalRef(env, e->desktop);
            e->desktop = (*env)->NewGlobalRef(env, bitmap);
            draw_desktop(env, e);
            /* an arrow: a black triangle, hot spot at its tip */
            jobject cursor = (*env)->CallObjectMethod(env, e->control, j.cursorCreate, 12, 20);
            for (int y = 0; y < 18; y++)
                fill(env, cursor, 0, y, 1 + y * 2 / 3, 1, 0xFF000000);
            (*env)->CallVoidMethod(env, e->control, j.cursorReady, cursor, 0, 0);
            break;
        }
        case BLANK_RESULT:
            draw_desktop(env, e);
            (*env)->CallVoidMethod(env, e->control, j.blankResult, 0);
            break;
        case CHAT_OUT:
            (*env)->CallVoidMethod(env, e->control, j.chatOut, jstr(env, jb->text), jstr(env, ""));
            break;
        case CHAT_IN:
            (*env)->CallVoidMethod(env, e->control, j.chatIn, jstr(env, jb->text), jstr(env, ""));
            break;
        case SCRIPT_RESULT:
            (*env)->CallVoidMethod(env, e->control, j.scriptResult, 0, jb->arg1);
            break;
        case MULTI_GUEST:
            (*env)->CallVoidMethod(env, e->control, j.multiGuest, jb->arg1, jb->arg2, 0);
            break;
        case HOST_ENDED:
            (*env)->CallVoidMethod(env, e->control, j.disconnected, 2, 0, 0, jstr(env, jb->text));
            break;
        case DISCONNECTED:
            (*env)->CallVoidMethod(env, e->control, j.disconnected, 1, 0, 0, NULL);
            break;
        case CLOSED:
            /* Java destroys the control from here: nothing is touched after it. */
            (*env)->CallVoidMethod(env, e->control, j.closeResult, JNI_TRUE);
            break;
    }
}

static void post(engine *e, int what, int arg1, int arg2, const char *text) {
    job_post(run, e, what, arg1, arg2, text);
}

/* ---------------------------------------------------------------- natives */

#define CONTROL(m) Java_com_prileza_wsmguest_wguest_WGuestControl_##m

JNIEXPORT jlong JNICALL CONTROL(nativeInit)(JNIEnv *env, jobject control, jlong phonebook) {
    cache_ids(env, control);
    engine *e = calloc(1, sizeof(engine));
    e->control = (*env)->NewGlobalRef(env, control);
    e->phonebook = (store *) (intptr_t) phonebook;
    e->next = engines;
    engines = e;
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL CONTROL(nativeDestroy)(JNIEnv *env, jobject control) {
    engine *e = engine_of(env, control);
    if (e == NULL)
        return;
    job_drop_owner(env, e);
    for (engine **p = &engines; *p; p = &(*p)->next) {
        if (*p == e) {
            *p = e->next;
            break;
        }
    }
    if (e->desktop)
        (*env)->DeleteGlobalRef(env, e->desktop);
    (*env)->DeleteGlobalRef(env, e->control);
    free(e);
}

JNIEXPORT jint JNICALL CONTROL(nativeOpen)(JNIEnv *env, jobject control, jstring deviceName) {
    engine *e = engine_of(env, control);
    e->host = find_host(store_get(e->phonebook, "Address"));
    guest_log("{H %s: open from %s}\n", host_name(e), e->host ? "a guest" : "nowhere");
    post(e, OPEN, 0, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(nativeConnect)(JNIEnv *env, jobject control, jstring licenseKey) {
    engine *e = engine_of(env, control);
    post(e, e->host ? LOGIN : CONNECT_FAILED, 0, 0, NULL);
    return 0;
}

static int same(const char *expected, JNIEnv *env, jstring value) {
    char *v = cstr(env, value);
    int result = strcmp(expected, v) == 0;
    free(v);
    return result;
}

/* A right login connects; a wrong one asks for the same login again with error 23. */
static jint login(JNIEnv *env, jobject control, int ok, jstring code) {
    engine *e = engine_of(env, control);
    host_conf *h = e->host;
    if ((h->flags & 2) && !(code && same(h->code, env, code)))
        ok = 0;
    guest_log("{H %s: login %s}\n", h->name, ok ? "accepted" : "refused");
    post(e, ok ? CONNECTED : LOGIN, ok ? 0 : 23, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(nativeSendLoginPassword)(JNIEnv *env, jobject control, jstring password) {
    return login(env, control, same(engine_of(env, control)->host->password, env, password), NULL);
}

JNIEXPORT jint JNICALL CONTROL(nativeSendLoginPassword2FA)(JNIEnv *env, jobject control, jstring password, jstring code) {
    return login(env, control, same(engine_of(env, control)->host->password, env, password), code);
}

static int user_ok(JNIEnv *env, host_conf *h, jstring name, jstring password) {
    return same(h->user, env, name) && same(h->password, env, password);
}

JNIEXPORT jint JNICALL CONTROL(nativeSendLoginPrileZa)(JNIEnv *env, jobject control, jstring name, jstring password, jstring domain) {
    return login(env, control, user_ok(env, engine_of(env, control)->host, name, password), NULL);
}

/* The own-account login carries a new password when the user changes it. */
JNIEXPORT jint JNICALL CONTROL(nativeSendLoginPrileZa2FA)(JNIEnv *env, jobject control, jstring name, jstring password, jstring newPassword, jstring code) {
    host_conf *h = engine_of(env, control)->host;
    int ok = user_ok(env, h, name, password);
    char *changed = cstr(env, newPassword);
    if (ok && changed[0])
        snprintf(h->password, sizeof h->password, "%s", changed);
    free(changed);
    return login(env, control, ok, code);
}

static int windows_ok(JNIEnv *env, host_conf *h, jstring domain, jstring name, jstring password) {
    return user_ok(env, h, name, password) && ((h->flags & 1) || same(h->domain, env, domain));
}

JNIEXPORT jint JNICALL CONTROL(nativeSendLoginWindows)(JNIEnv *env, jobject control, jstring domain, jstring name, jstring password) {
    return login(env, control, windows_ok(env, engine_of(env, control)->host, domain, name, password), NULL);
}

JNIEXPORT jint JNICALL CONTROL(nativeSendLoginWindows2FA)(JNIEnv *env, jobject control, jstring domain, jstring name, jstring password, jstring code) {
    return login(env, control, windows_ok(env, engine_of(env, control)->host, domain, name, password), code);
}

JNIEXPORT jint JNICALL CONTROL(nativeSendLoginLdap)(JNIEnv *env, jobject control, jstring server, jstring name, jstring password) {
    host_conf *h = engine_of(env, control)->host;
    return login(env, control, user_ok(env, h, name, password) && same(h->domain, env, server), NULL);
}

JNIEXPORT jint JNICALL CONTROL(nativeStartSession)(JNIEnv *env, jobject control, jint type) {
    engine *e = engine_of(env, control);
    if ((e->host->sessions & type) == 0)
        return 4103;
    e->sessions |= type;
    guest_log("{H %s: session %d started}\n", e->host->name, type);
    post(e, SESSION_STARTED, type, 0, NULL);
    if (type == 1) {
        post(e, SCREEN, 0, 0, NULL);
        /* the host gives its input to the newest guest */
        int guests = 0;
        for (engine *o = engines; o; o = o->next)
            if (o->host == e->host && (o->sessions & 1))
                guests++;
        for (engine *o = engines; o; o = o->next)
            if (o != e && o->host == e->host && (o->sessions & 1))
                post(o, MULTI_GUEST, 2, guests, NULL);
        if (guests > 1)
            post(e, MULTI_GUEST, 1, guests, NULL);
    }
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(nativeStopSession)(JNIEnv *env, jobject control, jint type) {
    engine *e = engine_of(env, control);
    e->sessions &= ~type;
    guest_log("{H %s: session %d stopped}\n", host_name(e), type);
    post(e, SESSION_STOPPED, type, 0, NULL);
    /* the host tells a guest that has no session left */
    if (e->sessions == 0)
        post(e, NO_SESSIONS, 0, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(nativeDisconnect)(JNIEnv *env, jobject control) {
    engine *e = engine_of(env, control);
    guest_log("{H %s: guest disconnects}\n", host_name(e));
    post(e, DISCONNECTED, 0, 0, NULL);
    return 0;
}

/* Closing drops what was still on its way, such as an open not yet answered. */
JNIEXPORT jint JNICALL CONTROL(nativeClose)(JNIEnv *env, jobject control) {
    engine *e = engine_of(env, control);
    job_drop_owner(env, e);
    e->sessions = 0;
    post(e, CLOSED, 0, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(nativeSendChatMessage)(JNIEnv *env, jobject control, jstring text) {
    engine *e = engine_of(env, control);
    char *t = cstr(env, text);
    char reply[1200];
    snprintf(reply, sizeof reply, "%s\nYou wrote: %s\n", e->host->name, t);
    guest_log("{H %s: chat '%s'}\n", e->host->name, t);
    post(e, CHAT_OUT, 0, 0, t);
    post(e, CHAT_IN, 0, 0, reply);
    free(t);
    return 0;
}

/* Called as (Windows mouse message, x, y, flags). */
JNIEXPORT void JNICALL CONTROL(SendMouseEvent)(JNIEnv *env, jobject control, jint message, jint x, jint y, jint flags) {
    engine *e = engine_of(env, control);
    guest_log("{H %s: mouse 0x%x at %d,%d}\n", host_name(e), message, x, y);
    int colour = message == 0x201 ? 0xFFE53935 : message == 0x204 ? 0xFF1E88E5 : message == 0x203 ? 0xFF43A047 : 0;
    if (colour == 0 || e->desktop == NULL)
        return;
    int i = e->markCount < MARKS ? e->markCount++ : MARKS - 1;
    e->marks[i][0] = x;
    e->marks[i][1] = y;
    e->marks[i][2] = colour;
    if (!e->blanked)
        draw_mark(env, e, i);
}

JNIEXPORT jint JNICALL CONTROL(SendScancodes)(JNIEnv *env, jobject control, jcharArray codes, jint count) {
    engine *e = engine_of(env, control);
    jsize n = (*env)->GetArrayLength(env, codes);
    if (count < n)
        n = count;
    jchar buffer[64];
    if (n > 64)
        n = 64;
    (*env)->GetCharArrayRegion(env, codes, 0, n, buffer);
    char line[400] = "";
    for (int i = 0; i < n; i++)
        snprintf(line + strlen(line), sizeof line - strlen(line), " %02x", buffer[i]);
    guest_log("{H %s: scancodes%s}\n", host_name(e), line);
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(SendUnicode)(JNIEnv *env, jobject control, jint key, jint param, jboolean pressed) {
    guest_log("{H %s: key 0x%x param 0x%x}\n", host_name(engine_of(env, control)), key, param);
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(SendBlankScreen)(JNIEnv *env, jobject control, jboolean activate) {
    engine *e = engine_of(env, control);
    e->blanked = activate;
    guest_log("{H %s: screen %s}\n", host_name(e), activate ? "blanked" : "unblanked");
    post(e, BLANK_RESULT, 0, 0, NULL);
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(SendLockKeyboardAndMouse)(JNIEnv *env, jobject control, jboolean activate) {
    guest_log("{H %s: keyboard and mouse %s}\n", host_name(engine_of(env, control)), activate ? "locked" : "unlocked");
    return 0;
}

JNIEXPORT jint JNICALL CONTROL(SendMarkerMode)(JNIEnv *env, jobject control, jboolean activate) {
    guest_log("{H %s: marker mode %s}\n", host_name(engine_of(env, control)), activate ? "on" : "off");
    return 0;
}

/* 0 log off, 1 restart, 3 lock; a restart ends the connection from the host's side. */
JNIEXPORT jint JNICALL CONTROL(SendScriptCommand)(JNIEnv *env, jobject control, jint command) {
    engine *e = engine_of(env, control);
    static const char *names[] = {"log off", "restart", "?", "lock"};
    guest_log("{H %s: %s}\n", host_name(e), command >= 0 && command <= 3 ? names[command] : "?");
    post(e, SCRIPT_RESULT, command, 0, NULL);
    if (command == 1)
        post(e, HOST_ENDED, 0, 0, "The host is restarting.");
    return 0;
}
