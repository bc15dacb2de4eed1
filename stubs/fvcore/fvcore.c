/*
 * Stand-in for the missing native core (libfvcore), written from its Java callers in
 * com.garralia.android.fvcore. This file: JNI_OnLoad, shared helpers (JNI strings, files,
 * logging) and the FVCore natives (build version and logger).
 */
#include "fvcore.h"

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

JavaVM *fv_vm;

static atomic_int log_level = FV_LOG_INFO;
static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- logging ---- */

static void log_line(int level, const char *tag, const char *msg)
{
    static const char letters[] = "??VDIWEA";
    if (level < atomic_load(&log_level))
        return;
    char c = (level >= 2 && level <= 7) ? letters[level] : '?';
    pthread_mutex_lock(&log_lock);
    fprintf(stderr, "%c %s: %s\n", c, tag, msg);
    pthread_mutex_unlock(&log_lock);
}

void fv_log(int level, const char *fmt, ...)
{
    char buf[1024];
    va_list ap;
    if (level < atomic_load(&log_level))
        return;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    log_line(level, "fvcore", buf);
}

/* ---- JNI helpers ---- */

static _Thread_local int attached_here;
static jclass cls_hashmap;
static jmethodID mid_hashmap_init, mid_hashmap_put;

JNIEnv *fv_attach(void)
{
    JNIEnv *env = NULL;
    if (!fv_vm)
        return NULL;
    if ((*fv_vm)->GetEnv(fv_vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK)
        return env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "fvcore-worker", NULL };
    if ((*fv_vm)->AttachCurrentThreadAsDaemon(fv_vm, (void **)&env, &args) != JNI_OK)
        return NULL;
    attached_here = 1;
    return env;
}

void fv_detach(void)
{
    if (attached_here && fv_vm) {
        (*fv_vm)->DetachCurrentThread(fv_vm);
        attached_here = 0;
    }
}

int fv_exc(JNIEnv *env, const char *what)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    fv_log(FV_LOG_WARN, "Java exception in %s", what);
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

/* Java strings are UTF-16; JNI's "UTF" functions use modified UTF-8, so convert by hand. */
char *fv_jstr(JNIEnv *env, jstring s)
{
    if (!s)
        return fv_strdup("");
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    char *out = malloc((size_t)n * 3 + 1), *p = out;
    if (!out || !u) {
        if (u)
            (*env)->ReleaseStringChars(env, s, u);
        free(out);
        return fv_strdup("");
    }
    for (jsize i = 0; i < n; i++) {
        unsigned long c = u[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF)
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        else if (c >= 0xD800 && c <= 0xDFFF)
            c = 0xFFFD;
        if (c < 0x80) {
            *p++ = (char)c;
        } else if (c < 0x800) {
            *p++ = (char)(0xC0 | (c >> 6));
            *p++ = (char)(0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            *p++ = (char)(0xE0 | (c >> 12));
            *p++ = (char)(0x80 | ((c >> 6) & 0x3F));
            *p++ = (char)(0x80 | (c & 0x3F));
        } else {
            *p++ = (char)(0xF0 | (c >> 18));
            *p++ = (char)(0x80 | ((c >> 12) & 0x3F));
            *p++ = (char)(0x80 | ((c >> 6) & 0x3F));
            *p++ = (char)(0x80 | (c & 0x3F));
        }
    }
    *p = 0;
    (*env)->ReleaseStringChars(env, s, u);
    return out;
}

jstring fv_newstrn(JNIEnv *env, const char *s, size_t len)
{
    const unsigned char *b = (const unsigned char *)(s ? s : "");
    if (!s)
        len = 0;
    jchar *u = malloc((len + 1) * sizeof(jchar));
    size_t n = 0, i = 0;
    if (!u)
        return (*env)->NewStringUTF(env, "");
    while (i < len) {
        unsigned long c = b[i];
        int extra = c < 0x80 ? 0 : (c & 0xE0) == 0xC0 ? 1 : (c & 0xF0) == 0xE0 ? 2 : (c & 0xF8) == 0xF0 ? 3 : -1;
        if (extra < 0 || i + (size_t)extra >= len) {
            u[n++] = 0xFFFD;
            i++;
            continue;
        }
        c = extra ? c & (0x3F >> extra) : c;
        int ok = 1;
        for (int k = 1; k <= extra; k++) {
            if ((b[i + k] & 0xC0) != 0x80) { ok = 0; break; }
            c = (c << 6) | (b[i + k] & 0x3F);
        }
        if (!ok || c > 0x10FFFF || (c >= 0xD800 && c <= 0xDFFF)) {
            u[n++] = 0xFFFD;
            i++;
            continue;
        }
        i += (size_t)extra + 1;
        if (c >= 0x10000) {
            c -= 0x10000;
            u[n++] = (jchar)(0xD800 + (c >> 10));
            u[n++] = (jchar)(0xDC00 + (c & 0x3FF));
        } else {
            u[n++] = (jchar)c;
        }
    }
    jstring r = (*env)->NewString(env, u, (jsize)n);
    free(u);
    return r;
}

jstring fv_newstr(JNIEnv *env, const char *s)
{
    return fv_newstrn(env, s, s ? strlen(s) : 0);
}

int fv_cache_common(JNIEnv *env)
{
    if (cls_hashmap)
        return 1;
    jclass c = (*env)->FindClass(env, "java/util/HashMap");
    if (!c) {
        fv_exc(env, "FindClass HashMap");
        return 0;
    }
    mid_hashmap_init = (*env)->GetMethodID(env, c, "<init>", "()V");
    mid_hashmap_put = (*env)->GetMethodID(env, c, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    cls_hashmap = (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return 1;
}

jobject fv_new_hashmap(JNIEnv *env)
{
    if (!fv_cache_common(env))
        return NULL;
    return (*env)->NewObject(env, cls_hashmap, mid_hashmap_init);
}

void fv_map_put(JNIEnv *env, jobject map, const char *key, const char *val)
{
    jstring k = fv_newstr(env, key), v = fv_newstr(env, val);
    jobject old = (*env)->CallObjectMethod(env, map, mid_hashmap_put, k, v);
    fv_exc(env, "HashMap.put");
    if (old)
        (*env)->DeleteLocalRef(env, old);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, v);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (void)reserved;
    fv_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    /* The library is loaded by an app class, so FindClass sees app classes here (and in natives
     * called from Java), never in our own threads: cache what those threads need. */
    fv_cache_common(env);
    fvnc_cache(env);
    return JNI_VERSION_1_6;
}

/* ---- strings, files, time ---- */

char *fv_strdup(const char *s)
{
    char *r = strdup(s ? s : "");
    if (!r)
        abort();
    return r;
}

char *fv_printf(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *r = malloc((size_t)n + 1);
    if (!r)
        abort();
    va_start(ap, fmt);
    vsnprintf(r, (size_t)n + 1, fmt, ap);
    va_end(ap);
    return r;
}

char *fv_trim(char *s)
{
    while (*s == ' ' || *s == '\t' || *s == '\r' || *s == '\n')
        s++;
    size_t n = strlen(s);
    while (n && (s[n - 1] == ' ' || s[n - 1] == '\t' || s[n - 1] == '\r' || s[n - 1] == '\n'))
        s[--n] = 0;
    return s;
}

char *fv_urlencode(const char *s)
{
    static const char hex[] = "0123456789ABCDEF";
    char *out = malloc(strlen(s) * 3 + 1), *p = out;
    if (!out)
        abort();
    for (const unsigned char *c = (const unsigned char *)s; *c; c++) {
        if ((*c >= 'a' && *c <= 'z') || (*c >= 'A' && *c <= 'Z') || (*c >= '0' && *c <= '9') ||
            *c == '-' || *c == '_' || *c == '.' || *c == '*') {
            *p++ = (char)*c;
        } else if (*c == ' ') {
            *p++ = '+';
        } else {
            *p++ = '%';
            *p++ = hex[*c >> 4];
            *p++ = hex[*c & 15];
        }
    }
    *p = 0;
    return out;
}

char *fv_read_file(const char *path, size_t *len)
{
    int fd = open(path, O_RDONLY);
    if (fd < 0)
        return NULL;
    size_t cap = 4096, n = 0;
    char *buf = malloc(cap);
    for (;;) {
        if (n + 1 >= cap) {
            char *nb = realloc(buf, cap *= 2);
            if (!nb) { free(buf); close(fd); return NULL; }
            buf = nb;
        }
        ssize_t r = read(fd, buf + n, cap - n - 1);
        if (r < 0 && errno == EINTR)
            continue;
        if (r < 0) { free(buf); close(fd); return NULL; }
        if (r == 0)
            break;
        n += (size_t)r;
    }
    close(fd);
    buf[n] = 0;
    if (len)
        *len = n;
    return buf;
}

int fv_write_file(const char *path, const void *data, size_t len)
{
    static atomic_int seq;
    char *tmp = fv_printf("%s.tmp%d.%d", path, (int)getpid(), atomic_fetch_add(&seq, 1));
    int fd = open(tmp, O_WRONLY | O_CREAT | O_TRUNC, 0600), ok = fd >= 0;
    for (size_t off = 0; ok && off < len;) {
        ssize_t w = write(fd, (const char *)data + off, len - off);
        if (w < 0 && errno == EINTR)
            continue;
        if (w <= 0)
            ok = 0;
        else
            off += (size_t)w;
    }
    if (fd >= 0 && close(fd) != 0)
        ok = 0;
    if (ok && rename(tmp, path) != 0)
        ok = 0;
    if (!ok) {
        fv_log(FV_LOG_WARN, "cannot write %s: %s", path, strerror(errno));
        unlink(tmp);
    }
    free(tmp);
    return ok ? 0 : -1;
}

int fv_mkdirs(const char *path)
{
    char *p = fv_strdup(path);
    for (char *s = p + 1; *s; s++) {
        if (*s == '/') {
            *s = 0;
            mkdir(p, 0700);
            *s = '/';
        }
    }
    int r = (mkdir(p, 0700) == 0 || errno == EEXIST) ? 0 : -1;
    free(p);
    return r;
}

long long fv_mono_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

void fv_random_hex(char *out, int nbytes)
{
    unsigned char b[64];
    int fd = open("/dev/urandom", O_RDONLY), got = 0;
    if (nbytes > 64)
        nbytes = 64;
    if (fd >= 0) {
        got = (int)read(fd, b, (size_t)nbytes) == nbytes;
        close(fd);
    }
    if (!got) {
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        unsigned long x = (unsigned long)ts.tv_nsec ^ ((unsigned long)ts.tv_sec << 20) ^ (unsigned long)getpid();
        for (int i = 0; i < nbytes; i++) {
            x = x * 6364136223846793005UL + 1442695040888963407UL;
            b[i] = (unsigned char)(x >> 33);
        }
    }
    for (int i = 0; i < nbytes; i++)
        sprintf(out + 2 * i, "%02x", b[i]);
    out[2 * nbytes] = 0;
}

/* ---- FVCore natives ---- */

JNIEXPORT jstring JNICALL Java_com_garralia_android_fvcore_FVCore_BuildVersion(JNIEnv *env, jclass cls)
{
    (void)cls;
    return fv_newstr(env, "stub-1");
}

JNIEXPORT void JNICALL Java_com_garralia_android_fvcore_FVCore_LoggerSetPrintLevelNative(JNIEnv *env, jclass cls, jint level)
{
    (void)env, (void)cls;
    atomic_store(&log_level, level < 2 ? 2 : level > 7 ? 7 : level);
}

JNIEXPORT void JNICALL Java_com_garralia_android_fvcore_FVCore_LoggerWrite(JNIEnv *env, jclass cls, jint level, jstring tag, jstring msg)
{
    (void)cls;
    if (level < atomic_load(&log_level))
        return;
    char *t = fv_jstr(env, tag), *m = fv_jstr(env, msg);
    log_line(level, t, m);
    free(t);
    free(m);
}

JNIEXPORT void JNICALL Java_com_garralia_android_fvcore_FVCore_LoggerFlush(JNIEnv *env, jclass cls)
{
    (void)env, (void)cls;
    pthread_mutex_lock(&log_lock);
    fflush(stderr);
    pthread_mutex_unlock(&log_lock);
}
