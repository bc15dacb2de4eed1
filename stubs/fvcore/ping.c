/*
 * Stand-in for the missing native core (libfvcore), written from its Java callers.
 * FVPingManager natives: probes servers in the background and keeps one report per server id.
 *   vpn://HOST:U/?pingSecret=PS&id=ID   -> UDP: send "PING\n", wait for "PONG..." (3 tries of 1 s)
 *                                          result in dnsResult ("UDP usable")
 *   proxy://HOST:P/?pingSecret=PS&id=ID -> TCP connect time (3 s timeout), result in tcpResult
 * Record: "id;pingResult;pingState;dnsResult;tcpResult;dnsState;tcpState;pingTime", pingResult =
 * the better of the two probes, pingTime = epoch seconds of the last finished probe. Reports are
 * saved to the file given to init() and FVPingManager.onNotify() is called after every change.
 */
#include "fvcore.h"

#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define R_NONE -1001
#define R_TIMEOUT -1002
#define R_ERROR -1003
#define S_NONE -2001
#define S_QUEUED -2002
#define S_WORKING -2003
#define S_OVER -2004
#define KEY_MAX 128

typedef struct {
    char id[KEY_MAX];
    int ping, pstate, dns, tcp, dstate, tstate;
    long long time;
} report;

typedef struct job {
    char id[KEY_MAX], host[300];
    int port, udp;
    atomic_int cancel;
    struct job *next;
} job;

static pthread_mutex_t pg_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t pg_idle = PTHREAD_COND_INITIALIZER;
static report *pg_reps;
static size_t pg_n, pg_cap;
static job *pg_queue, *pg_running;
static int pg_workers, pg_limit = 6, pg_notify_pending;
static char *pg_file;
static jobject pg_obj;
static jmethodID mid_notify;

/* ---------- reports (pg_lock held) ---------- */

static void sanitize(char *s)
{
    for (; *s; s++)
        if (*s == ';' || *s == '\n' || *s == '\r')
            *s = '_';
}

static report *find_report(const char *id, int create)
{
    for (size_t i = 0; i < pg_n; i++)
        if (!strcmp(pg_reps[i].id, id))
            return &pg_reps[i];
    if (!create)
        return NULL;
    if (pg_n == pg_cap) {
        pg_cap = pg_cap ? pg_cap * 2 : 32;
        pg_reps = realloc(pg_reps, pg_cap * sizeof(report));
        if (!pg_reps)
            abort();
    }
    report *r = &pg_reps[pg_n++];
    snprintf(r->id, sizeof r->id, "%s", id);
    r->ping = r->dns = r->tcp = R_NONE;
    r->pstate = r->dstate = r->tstate = S_NONE;
    r->time = 0;
    return r;
}

static int best(int a, int b)
{
    if (a >= 0 && b >= 0)
        return a < b ? a : b;
    if (a >= 0 || b >= 0)
        return a >= 0 ? a : b;
    if (a == R_TIMEOUT || b == R_TIMEOUT)
        return R_TIMEOUT;
    return a == R_ERROR || b == R_ERROR ? R_ERROR : R_NONE;
}

static void update_pstate(report *r)
{
    if (r->dstate == S_WORKING || r->tstate == S_WORKING)
        r->pstate = S_WORKING;
    else if (r->dstate == S_QUEUED || r->tstate == S_QUEUED)
        r->pstate = S_QUEUED;
    else
        r->pstate = r->time > 0 ? S_OVER : S_NONE;
}

static int format_report(const report *r, char *out, size_t max)
{
    return snprintf(out, max, "%s;%d;%d;%d;%d;%d;%d;%lld", r->id, r->ping, r->pstate, r->dns, r->tcp,
                    r->dstate, r->tstate, r->time);
}

static char *all_reports_locked(void)
{
    char *out = malloc(pg_n * (KEY_MAX + 80) + 1), line[KEY_MAX + 80];
    size_t len = 0;
    if (!out)
        abort();
    out[0] = 0;
    for (size_t i = 0; i < pg_n; i++) {
        int n = format_report(&pg_reps[i], line, sizeof line);
        len += (size_t)sprintf(out + len, "%s%.*s", len ? "\n" : "", n, line);
    }
    return out;
}

static void save_locked(void)
{
    if (!pg_file)
        return;
    char *text = all_reports_locked();
    fv_write_file(pg_file, text, strlen(text));
    free(text);
}

static void load_locked(void)
{
    char *text = pg_file ? fv_read_file(pg_file, NULL) : NULL, *save = NULL;
    for (char *l = text ? strtok_r(text, "\n", &save) : NULL; l; l = strtok_r(NULL, "\n", &save)) {
        report t;
        char *semi = strchr(l, ';');
        if (!semi || semi - l >= KEY_MAX)
            continue;
        *semi = 0;
        if (sscanf(semi + 1, "%d;%d;%d;%d;%d;%d;%lld", &t.ping, &t.pstate, &t.dns, &t.tcp, &t.dstate,
                   &t.tstate, &t.time) != 7)
            continue;
        report *r = find_report(l, 1);
        t.dstate = t.dstate == S_OVER ? S_OVER : S_NONE;   /* nothing runs after a restart */
        t.tstate = t.tstate == S_OVER ? S_OVER : S_NONE;
        memcpy(t.id, r->id, sizeof t.id);
        *r = t;
        update_pstate(r);
    }
    free(text);
}

/* ---------- probes ---------- */

static int probe_tcp(job *j)
{
    int e;
    long long t0 = fv_mono_ms();
    int fd = fv_connect(j->host, j->port, SOCK_STREAM, 3000, &j->cancel, fvc_protect_if_active, NULL, &e);
    if (fd < 0)
        return e == FV_ERR_TIMEOUT ? R_TIMEOUT : R_ERROR;
    close(fd);
    return (int)(fv_mono_ms() - t0);
}

static int probe_udp(job *j)
{
    int e, result = R_TIMEOUT;
    int fd = fv_connect(j->host, j->port, SOCK_DGRAM, 1000, &j->cancel, fvc_protect_if_active, NULL, &e);
    if (fd < 0)
        return R_ERROR;
    for (int attempt = 0; attempt < 3 && result == R_TIMEOUT && !atomic_load(&j->cancel); attempt++) {
        long long t0 = fv_mono_ms();
        if (send(fd, "PING\n", 5, MSG_NOSIGNAL) < 0) {
            result = R_ERROR;
            break;
        }
        while (fv_mono_ms() - t0 < 1000) {
            long long left = 1000 - (fv_mono_ms() - t0);
            if (fv_wait_fd(fd, POLLIN, left > 0 ? (int)left : 0, &j->cancel) != 1)
                break;
            char buf[64];
            ssize_t n = recv(fd, buf, sizeof buf, 0);
            if (n < 0 && errno != EAGAIN && errno != EINTR) {
                result = R_ERROR;                /* ICMP port unreachable */
                break;
            }
            if (n >= 4 && !strncmp(buf, "PONG", 4)) {
                result = (int)(fv_mono_ms() - t0);
                break;
            }
        }
    }
    close(fd);
    return result;
}

/* ---------- workers ---------- */

static void notify(JNIEnv *env)
{
    pthread_mutex_lock(&pg_lock);
    jobject obj = pg_obj;
    jmethodID m = mid_notify;
    pthread_mutex_unlock(&pg_lock);
    if (env && obj && m) {
        (*env)->CallVoidMethod(env, obj, m);
        fv_exc(env, "FVPingManager.onNotify");
    }
}

static void unlink_job(job **list, job *j)
{
    for (job **pp = list; *pp; pp = &(*pp)->next)
        if (*pp == j) {
            *pp = j->next;
            return;
        }
}

static void *worker(void *arg)
{
    JNIEnv *env = fv_attach();
    (void)arg;
    for (;;) {
        pthread_mutex_lock(&pg_lock);
        int pending = pg_notify_pending;
        pg_notify_pending = 0;
        job *j = pg_queue;
        if (j) {
            pg_queue = j->next;
            j->next = pg_running;
            pg_running = j;
            report *r = find_report(j->id, 1);
            *(j->udp ? &r->dstate : &r->tstate) = S_WORKING;
            update_pstate(r);
        } else {
            pg_workers--;
            pthread_cond_broadcast(&pg_idle);
        }
        pthread_mutex_unlock(&pg_lock);
        if (pending || j)
            notify(env);
        if (!j)
            break;

        int result = j->udp ? probe_udp(j) : probe_tcp(j);

        pthread_mutex_lock(&pg_lock);
        unlink_job(&pg_running, j);
        report *r = find_report(j->id, 1);
        int *state = j->udp ? &r->dstate : &r->tstate;
        if (atomic_load(&j->cancel)) {
            *state = r->time > 0 ? S_OVER : S_NONE;       /* stopped: keep the older result */
        } else {
            *(j->udp ? &r->dns : &r->tcp) = result;
            *state = S_OVER;
            if (r->dstate != S_QUEUED && r->dstate != S_WORKING && r->tstate != S_QUEUED && r->tstate != S_WORKING) {
                r->ping = best(r->dns, r->tcp);
                r->time = (long long)time(NULL);
            }
        }
        update_pstate(r);
        fv_log(FV_LOG_DEBUG, "ping %s %s:%d -> %d", j->udp ? "udp" : "tcp", j->host, j->port, result);
        save_locked();
        pthread_mutex_unlock(&pg_lock);
        free(j);
        notify(env);
    }
    fv_detach();
    return NULL;
}

/* "vpn://HOST:PORT/?pingSecret=PS&id=ID" -> job (not queued); NULL when unusable */
static job *parse_address(const char *addr)
{
    int udp = !strncasecmp(addr, "vpn://", 6);
    if (!udp && strncasecmp(addr, "proxy://", 8) != 0)
        return NULL;
    job *j = calloc(1, sizeof *j);
    if (!j)
        abort();
    const char *hp = addr + (udp ? 6 : 8);
    size_t hl = strcspn(hp, "/?#");
    char hostport[300];
    snprintf(hostport, sizeof hostport, "%.*s", (int)(hl < 299 ? hl : 299), hp);
    char *colon = strrchr(hostport, ':');
    if (colon && (hostport[0] != '[' || colon > strchr(hostport, ']'))) {
        *colon = 0;
        j->port = atoi(colon + 1);
    }
    char *h = hostport;
    if (*h == '[') {
        h++;
        h[strcspn(h, "]")] = 0;
    }
    snprintf(j->host, sizeof j->host, "%s", h);
    j->udp = udp;
    const char *q = strchr(hp, '?');
    for (const char *p = q; p; p = strchr(p + 1, '&')) {
        if (!strncmp(p + 1, "id=", 3)) {
            size_t n = strcspn(p + 4, "&#");
            snprintf(j->id, sizeof j->id, "%.*s", (int)(n < KEY_MAX - 1 ? n : KEY_MAX - 1), p + 4);
        }
    }
    if (!j->id[0])
        snprintf(j->id, sizeof j->id, "%.*s", KEY_MAX - 1, hostport);
    sanitize(j->id);
    if (!j->host[0] || j->port <= 0 || j->port > 65535) {
        free(j);
        return NULL;
    }
    return j;
}

static void start_workers(int concurrency, char *addrs, int max_age)
{
    int queued = 0, spawn = 0;
    long long now = (long long)time(NULL);
    char *save = NULL;
    pthread_mutex_lock(&pg_lock);
    pg_limit = concurrency < 1 ? 1 : concurrency > 32 ? 32 : concurrency;
    for (char *l = strtok_r(addrs, "\n", &save); l; l = strtok_r(NULL, "\n", &save)) {
        job *j = parse_address(fv_trim(l));
        if (!j)
            continue;
        report *r = find_report(j->id, 1);
        int *state = j->udp ? &r->dstate : &r->tstate;
        int fresh = max_age > 0 && *state == S_OVER && r->time > 0 && now - r->time < max_age;
        if (fresh || *state == S_QUEUED || *state == S_WORKING) {
            free(j);
            continue;
        }
        *state = S_QUEUED;
        update_pstate(r);
        job **tail = &pg_queue;
        while (*tail)
            tail = &(*tail)->next;
        *tail = j;
        queued++;
    }
    int want = queued ? queued : 1;             /* one worker at least, to send the notification */
    if (want > pg_limit - pg_workers)
        want = pg_limit - pg_workers;
    if (want < 0)
        want = 0;
    pg_notify_pending = 1;
    pg_workers += want;
    spawn = want;
    pthread_mutex_unlock(&pg_lock);
    for (int i = 0; i < spawn; i++) {
        pthread_t t;
        pthread_attr_t attr;
        pthread_attr_init(&attr);
        pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
        if (pthread_create(&t, &attr, worker, NULL) != 0) {
            fv_log(FV_LOG_ERROR, "ping: cannot start a worker");
            pthread_mutex_lock(&pg_lock);
            pg_workers--;
            pthread_cond_broadcast(&pg_idle);
            pthread_mutex_unlock(&pg_lock);
        }
        pthread_attr_destroy(&attr);
    }
}

/* drop queued probes and abort running ones */
static void stop_all(void)
{
    pthread_mutex_lock(&pg_lock);
    while (pg_queue) {
        job *j = pg_queue;
        pg_queue = j->next;
        report *r = find_report(j->id, 1);
        *(j->udp ? &r->dstate : &r->tstate) = r->time > 0 ? S_OVER : S_NONE;
        update_pstate(r);
        free(j);
    }
    for (job *j = pg_running; j; j = j->next)
        atomic_store(&j->cancel, 1);
    pthread_mutex_unlock(&pg_lock);
}

/* ---------- natives ---------- */

#define PM(ret, name) JNIEXPORT ret JNICALL Java_com_garralia_android_fvcore_FVPingManager_##name

static void take_this(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&pg_lock);
    if (thiz && (!pg_obj || !(*env)->IsSameObject(env, pg_obj, thiz))) {
        jclass c = (*env)->GetObjectClass(env, thiz);
        jmethodID m = (*env)->GetMethodID(env, c, "onNotify", "()V");
        if (!fv_exc(env, "FVPingManager.onNotify lookup") && m) {
            mid_notify = m;
            pg_obj = (*env)->NewGlobalRef(env, thiz);   /* an older ref is kept for running workers */
        }
        (*env)->DeleteLocalRef(env, c);
    }
    pthread_mutex_unlock(&pg_lock);
}

PM(void, init)(JNIEnv *env, jobject thiz, jstring filePath, jstring tag)
{
    (void)tag;
    take_this(env, thiz);
    char *path = fv_jstr(env, filePath);
    pthread_mutex_lock(&pg_lock);
    if (!pg_file || strcmp(pg_file, path) != 0) {
        free(pg_file);
        pg_file = *path ? fv_strdup(path) : NULL;
        load_locked();
    }
    pthread_mutex_unlock(&pg_lock);
    free(path);
}

PM(void, pingMulti)(JNIEnv *env, jobject thiz, jint concurrency, jstring addresses, jint maxAge)
{
    take_this(env, thiz);
    char *a = fv_jstr(env, addresses);
    start_workers(concurrency, a, maxAge);
    free(a);
}

PM(void, pingSingle)(JNIEnv *env, jobject thiz, jstring addresses)
{
    take_this(env, thiz);
    char *a = fv_jstr(env, addresses);
    pthread_mutex_lock(&pg_lock);
    int limit = pg_limit < 2 ? 2 : pg_limit;
    pthread_mutex_unlock(&pg_lock);
    start_workers(limit, a, 0);
    free(a);
}

PM(jstring, getReportNative)(JNIEnv *env, jobject thiz, jstring key)
{
    take_this(env, thiz);
    char *k = fv_jstr(env, key), line[KEY_MAX + 80];
    job *j = parse_address(k);                   /* an address is looked up by its id */
    char id[KEY_MAX];
    snprintf(id, sizeof id, "%s", j ? j->id : k);
    free(j);
    sanitize(id);
    pthread_mutex_lock(&pg_lock);
    report *r = find_report(id, 0), def;
    if (!r) {
        memset(&def, 0, sizeof def);
        memcpy(def.id, id, sizeof def.id);
        def.ping = def.dns = def.tcp = R_NONE;
        def.pstate = def.dstate = def.tstate = S_NONE;
        r = &def;
    }
    format_report(r, line, sizeof line);
    pthread_mutex_unlock(&pg_lock);
    free(k);
    return fv_newstr(env, line);
}

PM(jstring, fetchReportsNative)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    pthread_mutex_lock(&pg_lock);
    char *text = all_reports_locked();
    pthread_mutex_unlock(&pg_lock);
    jstring r = fv_newstr(env, text);
    free(text);
    return r;
}

PM(void, stopAsync)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    stop_all();
}

PM(void, stopSync)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    stop_all();
    pthread_mutex_lock(&pg_lock);
    while (pg_workers > 0)
        pthread_cond_wait(&pg_idle, &pg_lock);
    pthread_mutex_unlock(&pg_lock);
}
