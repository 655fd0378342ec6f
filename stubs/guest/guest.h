/*
 * Stand-in for the native library "guest" (libguest.so) that the app loads through
 * com.prileza.utils.NativeGuest. This header is shared by its parts: guest.c (log, config store,
 * licence checks, message queue), engine.c (remote-control engine playing simulated hosts) and
 * cloud.c (cloud web requests playing a simulated sign-in service).
 */
#ifndef GUEST_STUB_H
#define GUEST_STUB_H

#include <jni.h>

/* Key/value store behind XmlConfigGuest and XmlConfigPhbook objects. */
typedef struct kv {
    char *key;
    char *value;
    struct kv *next;
} kv;

typedef struct store {
    kv *head;
} store;

const char *store_get(store *s, const char *key);
void store_set(store *s, const char *key, const char *value);
int store_get_int(store *s, const char *key);

/* Work that runs on the Java main thread, through WGuestMessageQueue. */
typedef struct job {
    void (*run)(JNIEnv *env, struct job *job);
    void *owner;
    int what;
    int arg1;
    int arg2;
    char *text;
    struct job *next;
} job;

job *job_post(void (*run)(JNIEnv *, job *), void *owner, int what, int arg1, int arg2, const char *text);
void job_drop_owner(JNIEnv *env, void *owner);

void guest_log(const char *fmt, ...);
/* What a Java object's mNativePtr field points to. */
void *native_ptr(JNIEnv *env, jobject obj);
jstring jstr(JNIEnv *env, const char *s);
char *cstr(JNIEnv *env, jstring s);

/* The settings of the simulated hosts and cloud accounts (stubs/guest/hosts.conf). */
typedef struct host_conf {
    char name[64];        /* the address it answers to */
    int login_type;       /* 1 password, 2 own account, 3 Windows, 4 LDAP */
    int flags;            /* bit 1 no domain, bit 2 second factor, bit 4 numeric code */
    char user[64];
    char password[64];
    char domain[64];
    char code[16];
    int host_type;        /* 2 Windows, 4 WinCE, 12 Android */
    int privileges;
    int sessions;         /* session kinds it offers, 1 remote control, 4 chat */
    char dev_type[16];
    char account[64];     /* cloud account that lists it */
} host_conf;

typedef struct account_conf {
    char email[64];
    char password[64];
    char domain[64];
    char code[16];
    char state[16];       /* active, locked, disabled */
} account_conf;

int conf_hosts(host_conf **hosts);
int conf_accounts(account_conf **accounts);

#endif
