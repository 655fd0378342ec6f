/*
 * Stand-in for the cloud web requests of the native library "guest" (WGuestWebRequest): it plays
 * a simulated sign-in service with the accounts of stubs/guest/hosts.conf, each with its own
 * password, optional domain, optional second-factor code and state (active, locked, disabled),
 * and lists the simulated hosts that name the account. Answers reach Java on the main thread
 * through WGuestMessageQueue.
 */
#include "guest.h"

#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef struct request {
    jobject handle;    /* the JniListenerHandle, which only this library references */
    int pending;       /* a request waits for its answer */
    char *args[4];
} request;

enum { PROFILE, HOSTS };

#define REQUEST(m) Java_com_prileza_wsmguest_wguest_WGuestWebRequest_##m

static request *request_of(JNIEnv *env, jobject obj) {
    return native_ptr(env, obj);
}

static void drop_args(request *r) {
    for (int i = 0; i < 4; i++) {
        free(r->args[i]);
        r->args[i] = NULL;
    }
}

static account_conf *find_account(const char *email) {
    account_conf *accounts;
    int n = conf_accounts(&accounts);
    for (int i = 0; i < n; i++)
        if (strcasecmp(accounts[i].email, email) == 0)
            return &accounts[i];
    return NULL;
}

/* (url, account, password, code): 200/0 signed in, 401 refused, cm 31 code wanted, 32 locked, 33 disabled */
static void answer_profile(JNIEnv *env, char **args, jobject handle) {
    account_conf *a = find_account(args[1]);
    int http = 200, cm = 0;
    if (a == NULL || strcmp(a->password, args[2]) != 0)
        http = 401;
    else if (strcmp(a->state, "locked") == 0)
        cm = 32;
    else if (strcmp(a->state, "disabled") == 0)
        cm = 33;
    else if (a->code[0] && strcmp(a->code, args[3]) != 0)
        cm = 31;
    guest_log("{C sign-in %s: %d/%d}\n", args[1], http, cm);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handle), "OnMyCloudProfile",
        "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    int ok = http == 200 && cm == 0;
    /* The profile carries the login values back: url, account, password and domain. */
    (*env)->CallVoidMethod(env, handle, m, http, cm, jstr(env, args[1]), jstr(env, ok ? args[1] : ""),
        jstr(env, ok ? args[0] : ""), jstr(env, ok ? args[1] : ""), jstr(env, ok ? args[2] : ""),
        jstr(env, ok && a->domain[0] ? a->domain : ""));
}

static void json_text(char *out, size_t size, const char *s) {
    size_t n = strlen(out);
    for (; *s && n + 3 < size; s++) {
        if (*s == '"' || *s == '\\')
            out[n++] = '\\';
        out[n++] = *s;
    }
    out[n] = 0;
}

/* (url, account, password, domain): the account's hosts as JSON, 401 when the login fails. */
static void answer_hosts(JNIEnv *env, char **args, jobject handle) {
    account_conf *a = find_account(args[1]);
    int code = 200, count = 0;
    char json[8192] = "[";
    if (a == NULL || strcmp(a->password, args[2]) != 0 || strcasecmp(a->domain, args[3]) != 0
        || strcmp(a->state, "active") != 0) {
        code = 401;
    } else {
        host_conf *hosts;
        int n = conf_hosts(&hosts);
        for (int i = 0; i < n; i++) {
            if (strcasecmp(hosts[i].account, a->email) != 0)
                continue;
            char info[64], entry[512];
            snprintf(info, sizeof info, "{\"dev-type\":\"%s\"}", hosts[i].dev_type);
            snprintf(entry, sizeof entry, "%s{\"ConnectionHostId\":%d,\"DisplayName\":\"%s\",\"HostName\":\"%s\","
                "\"HostQualifier\":\"\",\"HostInfo\":\"", count ? "," : "", 100 + i, hosts[i].name, hosts[i].name);
            strncat(json, entry, sizeof json - strlen(json) - 1);
            json_text(json, sizeof json, info);
            strncat(json, "\",\"Age\":0,\"PollFrequency\":30,\"PublicHost\":false}", sizeof json - strlen(json) - 1);
            count++;
        }
    }
    strncat(json, "]", sizeof json - strlen(json) - 1);
    guest_log("{C host list %s: %d, %d hosts}\n", args[1], code, count);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handle), "OnMyCloudHostsList", "(IILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, handle, m, code, count, jstr(env, json));
}

static void run(JNIEnv *env, job *jb) {
    /* The listener may start the next request on this object: the arguments are taken first. */
    request *r = jb->owner;
    char *args[4];
    memcpy(args, r->args, sizeof args);
    memset(r->args, 0, sizeof r->args);
    r->pending = 0;
    if (jb->what == PROFILE)
        answer_profile(env, args, r->handle);
    else
        answer_hosts(env, args, r->handle);
    for (int i = 0; i < 4; i++)
        free(args[i]);
}

static jint start(JNIEnv *env, jobject obj, int what, jstring a0, jstring a1, jstring a2, jstring a3) {
    request *r = request_of(env, obj);
    if (r->pending)
        return 1; /* busy: not started */
    r->pending = 1;
    jstring args[4] = {a0, a1, a2, a3};
    for (int i = 0; i < 4; i++)
        r->args[i] = cstr(env, args[i]);
    job_post(run, r, what, 0, 0, NULL);
    return 0;
}

JNIEXPORT jlong JNICALL REQUEST(nativeInit)(JNIEnv *env, jobject obj, jobject handle) {
    request *r = calloc(1, sizeof(request));
    r->handle = (*env)->NewGlobalRef(env, handle);
    return (jlong) (intptr_t) r;
}

/* Runs from finalize. */
JNIEXPORT void JNICALL REQUEST(nativeDestroy)(JNIEnv *env, jobject obj) {
    request *r = request_of(env, obj);
    if (r == NULL)
        return;
    (*env)->DeleteGlobalRef(env, r->handle);
    drop_args(r);
    free(r);
}

JNIEXPORT jint JNICALL REQUEST(nativeGetMyCloudProfile)(JNIEnv *env, jobject obj, jstring url, jstring account, jstring password, jstring code) {
    return start(env, obj, PROFILE, url, account, password, code);
}

JNIEXPORT jint JNICALL REQUEST(nativeGetMyCloudHostsList)(JNIEnv *env, jobject obj, jstring url, jstring account, jstring password,
                                                        jstring domain, jstring alternativeLicenseKey, jstring deviceName) {
    return start(env, obj, HOSTS, url, account, password, domain);
}
