/*
 * Stand-in for the missing native core (libfvcore), written from its Java callers in
 * com.garralia.android.fvcore (FVCore, FVNetClient, FVClient, FVRoute, FVPingManager).
 * Shared declarations for the stand-in's C files.
 */
#ifndef FVCORE_H
#define FVCORE_H

#include <jni.h>
#include <stddef.h>
#include <stdatomic.h>

#define FV_LOG_VERBOSE 2
#define FV_LOG_DEBUG   3
#define FV_LOG_INFO    4
#define FV_LOG_WARN    5
#define FV_LOG_ERROR   6

extern JavaVM *fv_vm;

/* logging (stderr, filtered by the level set from Java) */
void fv_log(int level, const char *fmt, ...) __attribute__((format(printf, 2, 3)));

/* JNI helpers */
JNIEnv *fv_attach(void);                 /* env of this thread; attaches as daemon if needed */
void fv_detach(void);                    /* detaches only a thread fv_attach attached */
int fv_exc(JNIEnv *env, const char *what); /* prints and clears a pending exception; 1 if there was one */
char *fv_jstr(JNIEnv *env, jstring s);   /* malloc'd real UTF-8 ("" for null); never NULL */
jstring fv_newstr(JNIEnv *env, const char *utf8);
jstring fv_newstrn(JNIEnv *env, const char *utf8, size_t len);
jobject fv_new_hashmap(JNIEnv *env);
void fv_map_put(JNIEnv *env, jobject map, const char *key, const char *val);
int fv_cache_common(JNIEnv *env);        /* HashMap etc.; safe to call repeatedly */

/* strings, files, time */
char *fv_strdup(const char *s);
char *fv_printf(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
char *fv_trim(char *s);                  /* in place */
char *fv_urlencode(const char *s);
char *fv_read_file(const char *path, size_t *len);   /* NUL-terminated, NULL if missing */
int fv_write_file(const char *path, const void *data, size_t len); /* atomic (temp + rename) */
int fv_mkdirs(const char *path);
long long fv_mono_ms(void);
void fv_random_hex(char *out, int nbytes);  /* out gets 2*nbytes hex chars + NUL */

/* md5.c */
void fv_md5_hex(const void *data, size_t len, char out[33]);

/* sockets (sock.c): connect with a timeout, in slices so a cancel flag is honoured */
#define FV_ERR_RESOLVE  -1
#define FV_ERR_TIMEOUT  -2
#define FV_ERR_REFUSED  -3
#define FV_ERR_CANCEL   -4
#define FV_ERR_OTHER    -5
typedef void (*fv_sock_hook)(int fd, void *ctx);
int fv_connect(const char *host, int port, int socktype, int timeout_ms,
               atomic_int *cancel, fv_sock_hook before_connect, void *ctx, int *err);
int fv_wait_fd(int fd, short events, int timeout_ms, atomic_int *cancel); /* 1 ready, 0 timeout, -1 cancel/error */
int fv_send_all(int fd, const void *buf, size_t len, int timeout_ms, atomic_int *cancel);

/* netclient.c: caches ResponseInfo's class and field IDs (JNI_OnLoad or first native call) */
int fvnc_cache(JNIEnv *env);

/* client.c: protect a socket through FVClient.protectSocketFd while a VPN session is up */
void fvc_protect_if_active(int fd, void *unused);

#endif
