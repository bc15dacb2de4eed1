/*
 * Stand-in for the missing native core (libfvcore), written from its Java callers.
 * FVNetClient natives: a small HTTP/1.1 client over POSIX sockets (plain http:// only), one
 * pthread per request, reporting to FVNetClient.onProgress(ResponseInfo); plus the on-disk
 * caches (<dataDir>/CacheNetwork/<name>), the saved login and the client id.
 *
 * Report rules the Java side relies on: exactly one final report (isOver=true) per request id,
 * responseData never null (empty on errors), userStrings always a HashMap. Only the worker
 * thread of a request reports, so a cancel just raises a flag the worker sees within 100 ms;
 * once the worker has taken its request off the list a cancel is a no-op.
 */
#include "fvcore.h"

#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

enum { OE_NONE, OE_THREAD, OE_CANCELED, OE_NET, OE_FILE };
enum { POST_NONE, POST_LOGIN, POST_ROUTE };

#define MAX_BODY (256L << 20)
#define SECTIONS_CHANGED "Servers,GooglePlay,MarkFeature,PresetRoute"

typedef struct nreq {
    int id, app, post, progress, fail_now;
    atomic_int cancel;
    char *tag, *url, *file, *route_code;
    char *body;                 /* NULL: GET */
    size_t body_len;
    int conn_to_ms, read_to_ms;
    struct nreq *next;
} nreq;

typedef struct {
    int status, file_fd;
    char *data;
    size_t len, cap;
    long long clen, rlen, last_progress;
    char **hk, **hv;            /* response headers */
    int nh;
    char *location;             /* set when a redirect should be followed */
} nresp;

static pthread_mutex_t nc_lock = PTHREAD_MUTEX_INITIALIZER;
static char *nc_dir, *nc_base, *nc_params, *nc_name, *nc_pw;  /* nc_dir is NULL before appInit */
static int nc_creds_set, nc_next_id = 1;
static nreq *nc_reqs;
static jobject nc_obj;
static jmethodID mid_onprogress;
static jclass cls_ri;
static jmethodID mid_ri_init;
static jfieldID f_tag, f_data, f_id, f_over, f_err, f_clen, f_rlen, f_hdrs, f_user;

/* ---------- JNI plumbing ---------- */

int fvnc_cache(JNIEnv *env)
{
    pthread_mutex_lock(&nc_lock);
    int done = cls_ri != NULL;
    pthread_mutex_unlock(&nc_lock);
    if (done)
        return 1;
    /* looked up outside the lock: FindClass may run Java class-loader code */
    jclass c = (*env)->FindClass(env, "com/garralia/android/fvcore/FVNetClient$ResponseInfo");
    if (!c) {
        (*env)->ExceptionClear(env);   /* retried from the next FVNetClient native */
        return 0;
    }
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    jfieldID f[9];
    static const char *names[9] = { "tag", "responseData", "requestId", "isOver", "overErrorInt",
                                    "contentLength", "receivedLength", "responseHeaders", "userStrings" };
    static const char *sigs[9] = { "Ljava/lang/String;", "[B", "I", "Z", "I", "J", "J",
                                   "Ljava/util/Map;", "Ljava/util/Map;" };
    for (int i = 0; i < 9 && init; i++)
        if (!(f[i] = (*env)->GetFieldID(env, c, names[i], sigs[i])))
            init = NULL;
    if (fv_exc(env, "ResponseInfo members") || !init) {
        fv_log(FV_LOG_ERROR, "FVNetClient$ResponseInfo does not match; no reports possible");
        (*env)->DeleteLocalRef(env, c);
        return 0;
    }
    pthread_mutex_lock(&nc_lock);
    if (!cls_ri) {
        mid_ri_init = init;
        f_tag = f[0], f_data = f[1], f_id = f[2], f_over = f[3], f_err = f[4];
        f_clen = f[5], f_rlen = f[6], f_hdrs = f[7], f_user = f[8];
        cls_ri = (*env)->NewGlobalRef(env, c);
    }
    pthread_mutex_unlock(&nc_lock);
    (*env)->DeleteLocalRef(env, c);
    return 1;
}

/* Every instance native passes its `this`: keep a global ref to the singleton for callbacks. */
static void nc_take_this(JNIEnv *env, jobject thiz)
{
    fvnc_cache(env);
    fv_cache_common(env);
    pthread_mutex_lock(&nc_lock);
    if (thiz && (!nc_obj || !(*env)->IsSameObject(env, nc_obj, thiz))) {
        jclass c = (*env)->GetObjectClass(env, thiz);
        jmethodID m = (*env)->GetMethodID(env, c, "onProgress", "(Lcom/garralia/android/fvcore/FVNetClient$ResponseInfo;)V");
        if (fv_exc(env, "FVNetClient.onProgress lookup") || !m) {
            fv_log(FV_LOG_ERROR, "FVNetClient.onProgress(ResponseInfo) not found");
        } else {
            mid_onprogress = m;
            nc_obj = (*env)->NewGlobalRef(env, thiz);  /* an older ref is kept: a worker may use it */
        }
        (*env)->DeleteLocalRef(env, c);
    }
    pthread_mutex_unlock(&nc_lock);
}

static void nc_report(JNIEnv *env, nreq *r, nresp *s, int over, int err, const char *const *user)
{
    pthread_mutex_lock(&nc_lock);
    jobject target = nc_obj;
    pthread_mutex_unlock(&nc_lock);
    if (!env || !cls_ri || !target) {
        fv_log(FV_LOG_ERROR, "request %d: cannot report (no JNI env or callback)", r->id);
        return;
    }
    if ((*env)->PushLocalFrame(env, 64) < 0) {
        fv_exc(env, "PushLocalFrame");
        return;
    }
    jobject info = (*env)->NewObject(env, cls_ri, mid_ri_init);
    if (!info) {
        fv_exc(env, "new ResponseInfo");
        (*env)->PopLocalFrame(env, NULL);
        return;
    }
    int with_data = over && err == OE_NONE && s && !r->file;
    jbyteArray data = (*env)->NewByteArray(env, with_data ? (jsize)s->len : 0);
    if (with_data && s->len)
        (*env)->SetByteArrayRegion(env, data, 0, (jsize)s->len, (const jbyte *)s->data);
    jobject hdrs = fv_new_hashmap(env), umap = fv_new_hashmap(env);
    for (int i = 0; s && i < s->nh; i++)
        fv_map_put(env, hdrs, s->hk[i], s->hv[i]);
    for (int i = 0; user && user[i]; i += 2)
        fv_map_put(env, umap, user[i], user[i + 1]);
    long long clen = s ? s->clen : 0, rlen = s ? s->rlen : 0;
    if (over && err == OE_NONE && clen <= 0)
        clen = rlen;
    (*env)->SetObjectField(env, info, f_tag, fv_newstr(env, r->tag));
    (*env)->SetObjectField(env, info, f_data, data);
    (*env)->SetIntField(env, info, f_id, r->id);
    (*env)->SetBooleanField(env, info, f_over, over ? JNI_TRUE : JNI_FALSE);
    (*env)->SetIntField(env, info, f_err, err);
    (*env)->SetLongField(env, info, f_clen, clen);
    (*env)->SetLongField(env, info, f_rlen, rlen);
    (*env)->SetObjectField(env, info, f_hdrs, hdrs);
    (*env)->SetObjectField(env, info, f_user, umap);
    if (!fv_exc(env, "building ResponseInfo")) {
        (*env)->CallVoidMethod(env, target, mid_onprogress, info);
        fv_exc(env, "FVNetClient.onProgress");
    }
    (*env)->PopLocalFrame(env, NULL);
}

/* ---------- HTTP ---------- */

typedef struct {
    int fd;
    nreq *r;
    size_t pos, len;
    char buf[16384];
} conn;

/* > 0 bytes buffered, 0 EOF, -1 error or read timeout, -2 canceled */
static int conn_fill(conn *c)
{
    if (c->pos == c->len)
        c->pos = c->len = 0;
    if (c->len == sizeof c->buf) {
        if (c->pos == 0)
            return -1;
        memmove(c->buf, c->buf + c->pos, c->len - c->pos);
        c->len -= c->pos;
        c->pos = 0;
    }
    for (;;) {
        int w = fv_wait_fd(c->fd, POLLIN, c->r->read_to_ms, &c->r->cancel);
        if (w != 1)
            return atomic_load(&c->r->cancel) ? -2 : -1;
        ssize_t n = recv(c->fd, c->buf + c->len, sizeof c->buf - c->len, 0);
        if (n < 0 && (errno == EINTR || errno == EAGAIN || errno == EWOULDBLOCK))
            continue;
        if (n < 0)
            return -1;
        c->len += (size_t)n;
        return (int)n;
    }
}

/* one line without CRLF into out; returns its length or a conn_fill error (EOF counts as -1) */
static int conn_line(conn *c, char *out, size_t max)
{
    for (;;) {
        char *nl = memchr(c->buf + c->pos, '\n', c->len - c->pos);
        if (nl) {
            size_t n = (size_t)(nl - (c->buf + c->pos));
            size_t k = n && nl[-1] == '\r' ? n - 1 : n;
            if (k >= max)
                k = max - 1;
            memcpy(out, c->buf + c->pos, k);
            out[k] = 0;
            c->pos += n + 1;
            return (int)k;
        }
        int f = conn_fill(c);
        if (f <= 0)
            return f == 0 ? -1 : f;
    }
}

static int sink(JNIEnv *env, nreq *r, nresp *s, const char *p, size_t n)
{
    if (s->file_fd >= 0) {
        for (size_t off = 0; off < n;) {
            ssize_t w = write(s->file_fd, p + off, n - off);
            if (w < 0 && errno == EINTR)
                continue;
            if (w <= 0) {
                fv_log(FV_LOG_WARN, "request %d: writing %s: %s", r->id, r->file, strerror(errno));
                return OE_FILE;
            }
            off += (size_t)w;
        }
    } else {
        if (s->len + n > MAX_BODY)
            return OE_NET;
        if (s->len + n + 1 > s->cap) {
            size_t cap = s->cap ? s->cap : 8192;
            while (cap < s->len + n + 1)
                cap *= 2;
            char *nd = realloc(s->data, cap);
            if (!nd)
                return OE_NET;
            s->data = nd;
            s->cap = cap;
        }
        memcpy(s->data + s->len, p, n);
        s->len += n;
    }
    s->rlen += (long long)n;
    if (r->progress && fv_mono_ms() - s->last_progress >= 200 && !atomic_load(&r->cancel)) {
        s->last_progress = fv_mono_ms();
        nc_report(env, r, s, 0, OE_NONE, NULL);
    }
    return OE_NONE;
}

static int conn_err(conn *c)
{
    return atomic_load(&c->r->cancel) ? OE_CANCELED : OE_NET;
}

/* copy `want` body bytes (-1: until EOF) from the connection to the sink */
static int copy_body(JNIEnv *env, conn *c, nresp *s, long long want)
{
    while (want != 0) {
        if (c->pos == c->len) {
            int f = conn_fill(c);
            if (f == 0 && want < 0)
                return OE_NONE;
            if (f <= 0)
                return conn_err(c);
        }
        size_t n = c->len - c->pos;
        if (want > 0 && (long long)n > want)
            n = (size_t)want;
        int e = sink(env, c->r, s, c->buf + c->pos, n);
        if (e)
            return e;
        c->pos += n;
        if (want > 0)
            want -= (long long)n;
    }
    return OE_NONE;
}

static void add_header(nresp *s, const char *k, const char *v)
{
    for (int i = 0; i < s->nh; i++) {
        if (!strcasecmp(s->hk[i], k)) {
            char *j = fv_printf("%s, %s", s->hv[i], v);
            free(s->hv[i]);
            s->hv[i] = j;
            return;
        }
    }
    s->hk = realloc(s->hk, sizeof(char *) * (size_t)(s->nh + 1));
    s->hv = realloc(s->hv, sizeof(char *) * (size_t)(s->nh + 1));
    if (!s->hk || !s->hv)
        abort();
    s->hk[s->nh] = fv_strdup(k);
    s->hv[s->nh++] = fv_strdup(v);
}

/* "http://host[:port]/path?query" -> parts; 0 on success */
static int parse_url(const char *url, char **host, int *port, char **hostport, char **path)
{
    if (strncasecmp(url, "http://", 7) != 0)
        return -1;
    const char *a = url + 7, *e = a + strcspn(a, "/?#");
    char *auth = strndup(a, (size_t)(e - a));
    char *h = auth, *colon;
    *port = 80;
    if (*h == '[') {                       /* [v6]:port */
        char *rb = strchr(h, ']');
        if (!rb) { free(auth); return -1; }
        *rb = 0;
        colon = rb[1] == ':' ? rb + 1 : NULL;
        h++;
    } else {
        colon = strrchr(h, ':');
        if (colon)
            *colon = 0;
    }
    if (colon && colon[1])
        *port = atoi(colon + 1);
    *host = fv_strdup(h);
    *hostport = strndup(a, (size_t)(e - a));
    free(auth);
    size_t plen = strcspn(e, "#");
    *path = *e == '?' ? fv_printf("/%.*s", (int)plen, e) : plen ? strndup(e, plen) : fv_strdup("/");
    return **host && *port > 0 && *port < 65536 ? 0 : -1;
}

static int http_run(JNIEnv *env, nreq *r, nresp *s)
{
    char *host = NULL, *hostport = NULL, *path = NULL, line[8192];
    int port, e, fd, err = OE_NET;
    if (parse_url(r->url, &host, &port, &hostport, &path) != 0) {
        fv_log(FV_LOG_WARN, "request %d: unsupported URL %s", r->id, r->url);
        goto out;
    }
    fd = fv_connect(host, port, SOCK_STREAM, r->conn_to_ms, &r->cancel, fvc_protect_if_active, NULL, &e);
    if (fd < 0) {
        fv_log(e == FV_ERR_CANCEL ? FV_LOG_DEBUG : FV_LOG_INFO, "request %d: connect %s failed (%d)", r->id, hostport, e);
        err = e == FV_ERR_CANCEL ? OE_CANCELED : OE_NET;
        goto out;
    }
    char *head = fv_printf("%s %s HTTP/1.1\r\nHost: %s\r\nUser-Agent: fvcore-stub/1\r\nAccept: */*\r\n"
                           "Accept-Encoding: identity\r\nConnection: close\r\n", r->body ? "POST" : "GET", path, hostport);
    char *full = r->body ? fv_printf("%sContent-Type: application/x-www-form-urlencoded\r\nContent-Length: %zu\r\n\r\n",
                                     head, r->body_len)
                         : fv_printf("%s\r\n", head);
    int sent = fv_send_all(fd, full, strlen(full), r->read_to_ms, &r->cancel) == 0 &&
               (!r->body_len || fv_send_all(fd, r->body, r->body_len, r->read_to_ms, &r->cancel) == 0);
    free(head);
    free(full);
    conn *c = calloc(1, sizeof *c);
    if (!c)
        abort();
    c->fd = fd;
    c->r = r;
    if (!sent) {
        err = atomic_load(&r->cancel) ? OE_CANCELED : OE_NET;
        goto close;
    }
    /* status line (skipping 1xx) and headers */
    do {
        int n = conn_line(c, line, sizeof line);
        if (n < 0 || sscanf(line, "HTTP/%*d.%*d %d", &s->status) != 1) {
            err = n == -2 ? OE_CANCELED : OE_NET;
            goto close;
        }
        long long clen = -1;
        int chunked = 0;
        for (;;) {
            n = conn_line(c, line, sizeof line);
            if (n < 0) {
                err = n == -2 ? OE_CANCELED : OE_NET;
                goto close;
            }
            if (n == 0)
                break;
            char *colon = strchr(line, ':');
            if (!colon || s->status < 200)
                continue;
            *colon = 0;
            char *k = fv_trim(line), *v = fv_trim(colon + 1);
            if (!strcasecmp(k, "Content-Length"))
                clen = strtoll(v, NULL, 10);
            if (!strcasecmp(k, "Transfer-Encoding") && strstr(v, "chunked"))
                chunked = 1;
            add_header(s, k, v);
        }
        if (s->status < 200)
            continue;
        s->clen = clen > 0 ? clen : 0;
        const char *loc = NULL;
        for (int i = 0; i < s->nh; i++)
            if (!strcasecmp(s->hk[i], "Location"))
                loc = s->hv[i];
        if (loc && *loc && (s->status == 301 || s->status == 302 || s->status == 303 ||
                            s->status == 307 || s->status == 308)) {
            const char *slash = strchr(r->url + 7, '/');
            int base_len = slash ? (int)(slash - r->url) : (int)strlen(r->url);
            s->location = strncasecmp(loc, "http://", 7) && strncasecmp(loc, "https://", 8)
                              ? fv_printf("%.*s%s%s", base_len, r->url, *loc == '/' ? "" : "/", loc)
                              : fv_strdup(loc);
            err = OE_NONE;
            goto close;
        }
        if (s->status >= 400) {
            fv_log(FV_LOG_INFO, "request %d: HTTP %d from %s", r->id, s->status, r->url);
            err = OE_NET;
            goto close;
        }
        if (r->file) {
            s->file_fd = open(r->file, O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0644);
            if (s->file_fd < 0) {
                fv_log(FV_LOG_WARN, "request %d: cannot open %s: %s", r->id, r->file, strerror(errno));
                err = OE_FILE;
                goto close;
            }
        }
        if (r->progress) {
            s->last_progress = fv_mono_ms();
            nc_report(env, r, s, 0, OE_NONE, NULL);
        }
        if (s->status == 204 || s->status == 304) {
            err = OE_NONE;
        } else if (chunked) {
            for (;;) {
                n = conn_line(c, line, sizeof line);
                char *end;
                long long size = n < 0 ? -1 : strtoll(line, &end, 16);
                if (n < 0 || end == line || size < 0) {
                    err = n == -2 ? OE_CANCELED : OE_NET;
                    goto close;
                }
                if (size == 0) {
                    while (conn_line(c, line, sizeof line) > 0)
                        ;  /* trailers */
                    err = OE_NONE;
                    break;
                }
                if ((err = copy_body(env, c, s, size)) != OE_NONE)
                    goto close;
                if (conn_line(c, line, sizeof line) != 0) {
                    err = conn_err(c);
                    goto close;
                }
            }
        } else {
            err = copy_body(env, c, s, clen >= 0 ? clen : -1);
        }
    } while (s->status < 200);
close:
    close(fd);
    free(c);
out:
    free(host);
    free(hostport);
    free(path);
    return err;
}

/* ---------- caches and files ---------- */

static char *safe_name(const char *name)
{
    char *s = fv_strdup(*name ? name : "_");
    for (char *p = s; *p; p++)
        if (!((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9') ||
              *p == '-' || *p == '_' || *p == '.'))
            *p = '_';
    if (s[0] == '.')
        s[0] = '_';
    return s;
}

/* <dataDir>/CacheNetwork/<name>, or NULL before appInit; the caller frees */
static char *cache_path(const char *name)
{
    char *safe = safe_name(name), *p = NULL;
    pthread_mutex_lock(&nc_lock);
    if (nc_dir)
        p = fv_printf("%s/CacheNetwork/%s", nc_dir, safe);
    pthread_mutex_unlock(&nc_lock);
    free(safe);
    return p;
}

static void cache_write(const char *name, const void *data, size_t len)
{
    char *p = cache_path(name);
    if (!p)
        return;
    char *dir = fv_strdup(p);
    *strrchr(dir, '/') = 0;
    fv_mkdirs(dir);
    fv_write_file(p, data, len);
    free(dir);
    free(p);
}

static char *cache_read(const char *name, size_t *len)
{
    char *p = cache_path(name), *r = p ? fv_read_file(p, len) : NULL;
    free(p);
    return r;
}

static void cache_remove(const char *name)
{
    char *p = cache_path(name);
    if (p)
        unlink(p);
    free(p);
}

static char *urldecode(const char *s)
{
    char *out = fv_strdup(s), *o = out;
    for (; *s; s++) {
        unsigned int v;
        if (*s == '%' && s[1] && s[2] && sscanf(s + 1, "%2x", &v) == 1) {
            *o++ = (char)v;
            s += 2;
        } else {
            *o++ = *s == '+' ? ' ' : *s;
        }
    }
    *o = 0;
    return out;
}

/* the credentials file, "<urlenc name>\n<urlenc password>\n"; call with nc_lock held */
static char *creds_path_locked(void)
{
    return nc_dir ? fv_printf("%s/fvcore-login", nc_dir) : NULL;
}

static void creds_save_locked(void)
{
    char *p = creds_path_locked();
    if (!p)
        return;
    char *n = fv_urlencode(nc_name ? nc_name : ""), *w = fv_urlencode(nc_pw ? nc_pw : "");
    char *text = fv_printf("%s\n%s\n", n, w);
    fv_write_file(p, text, strlen(text));
    free(n);
    free(w);
    free(text);
    free(p);
}

static void creds_load_locked(void)
{
    char *p = creds_path_locked(), *text = p ? fv_read_file(p, NULL) : NULL;
    if (text) {
        char *nl = strchr(text, '\n'), *pw = nl ? nl + 1 : (char *)"";
        if (nl)
            *nl = 0;
        pw[strcspn(pw, "\n")] = 0;
        free(nc_name);
        free(nc_pw);
        nc_name = urldecode(text);
        nc_pw = urldecode(pw);
    }
    free(text);
    free(p);
}

/* ---------- request lifecycle ---------- */

static void req_free(nreq *r)
{
    free(r->tag);
    free(r->url);
    free(r->file);
    free(r->route_code);
    free(r->body);
    free(r);
}

static void resp_free(nresp *s)
{
    for (int i = 0; i < s->nh; i++) {
        free(s->hk[i]);
        free(s->hv[i]);
    }
    free(s->hk);
    free(s->hv);
    free(s->data);
    free(s->location);
}

static void unlink_req(nreq *r)
{
    for (nreq **pp = &nc_reqs; *pp; pp = &(*pp)->next)
        if (*pp == r) {
            *pp = r->next;
            break;
        }
}

static void *nc_worker(void *arg)
{
    nreq *r = arg;
    JNIEnv *env = fv_attach();
    nresp s;
    memset(&s, 0, sizeof s);
    s.file_fd = -1;
    int err = r->fail_now ? OE_NET : http_run(env, r, &s);
    for (int hops = 0; err == OE_NONE && s.location && hops < 5; hops++) {
        fv_log(FV_LOG_DEBUG, "request %d: HTTP %d redirect to %s", r->id, s.status, s.location);
        free(r->url);
        r->url = s.location;
        s.location = NULL;
        if (s.status == 303 || ((s.status == 301 || s.status == 302) && r->body)) {
            free(r->body);               /* as browsers do: the redirected request is a GET */
            r->body = NULL;
            r->body_len = 0;
        }
        resp_free(&s);
        memset(&s, 0, sizeof s);
        s.file_fd = -1;
        err = http_run(env, r, &s);
    }
    if (err == OE_NONE && s.location)
        err = OE_NET;                    /* too many redirects */
    if (s.file_fd >= 0 && close(s.file_fd) != 0 && err == OE_NONE)
        err = OE_FILE;
    pthread_mutex_lock(&nc_lock);
    unlink_req(r);                       /* from here on a cancel no longer applies */
    if (atomic_load(&r->cancel))
        err = OE_CANCELED;
    pthread_mutex_unlock(&nc_lock);
    if (err != OE_NONE && r->file && s.file_fd >= 0)
        unlink(r->file);

    const char *user[5] = { NULL };
    char *text = NULL;
    if (err == OE_NONE && r->post == POST_LOGIN) {
        text = strndup(s.data ? s.data : "", s.len);
        if (s.status == 200)
            cache_write("LoginSync", s.data ? s.data : "", s.len);
        user[0] = "ResponseLogin";
        user[1] = text;
        user[2] = "SectionsChanged";
        user[3] = SECTIONS_CHANGED;
    } else if (err == OE_NONE && r->post == POST_ROUTE) {
        char md5[33], *name = fv_printf("route-%s", r->route_code), *sum = fv_printf("%s.md5", r->route_code);
        fv_md5_hex(s.data ? s.data : "", s.len, md5);
        cache_write(name, s.data ? s.data : "", s.len);
        cache_write(sum, md5, 32);
        fv_log(FV_LOG_INFO, "route data %s: %zu bytes, md5 %s", r->route_code, s.len, md5);
        free(name);
        free(sum);
    }
    fv_log(FV_LOG_DEBUG, "request %d (%s) over: error %d, HTTP %d, %lld bytes", r->id, r->url, err, s.status, s.rlen);
    nc_report(env, r, &s, 1, err, user);
    free(text);
    resp_free(&s);
    req_free(r);
    fv_detach();
    return NULL;
}

static void nc_start(JNIEnv *env, nreq *r)
{
    pthread_t t;
    pthread_attr_t attr;
    pthread_mutex_lock(&nc_lock);
    r->next = nc_reqs;
    nc_reqs = r;
    pthread_mutex_unlock(&nc_lock);
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    int rc = pthread_create(&t, &attr, nc_worker, r);
    pthread_attr_destroy(&attr);
    if (rc != 0) {
        fv_log(FV_LOG_ERROR, "request %d: cannot start thread", r->id);
        pthread_mutex_lock(&nc_lock);
        unlink_req(r);
        pthread_mutex_unlock(&nc_lock);
        nc_report(env, r, NULL, 1, OE_THREAD, NULL);
        req_free(r);
    }
}

static nreq *req_new(JNIEnv *env, int id, jstring tag, int app)
{
    nreq *r = calloc(1, sizeof *r);
    if (!r)
        abort();
    r->id = id;
    r->app = app;
    r->tag = fv_jstr(env, tag);
    r->conn_to_ms = 10000;
    r->read_to_ms = 30000;
    return r;
}

/* "a&b&c" from the non-empty parts; NULL-terminated argument list */
static char *join_params(const char *first, ...)
{
    va_list ap;
    char *out = fv_strdup("");
    va_start(ap, first);
    for (const char *p = first; p; p = va_arg(ap, const char *)) {
        if (!*p)
            continue;
        char *n = fv_printf("%s%s%s", out, *out ? "&" : "", p);
        free(out);
        out = n;
    }
    va_end(ap);
    return out;
}

/* sets url (base + path) and fail_now before appInit */
static void req_set_api_url(nreq *r, const char *path)
{
    pthread_mutex_lock(&nc_lock);
    if (!nc_dir || !nc_base) {
        r->fail_now = 1;
        r->url = fv_strdup(path);
    } else if (!strncasecmp(path, "http://", 7) || !strncasecmp(path, "https://", 8)) {
        r->url = fv_strdup(path);
    } else {
        r->url = fv_printf("%s%s%s", nc_base, *path == '/' ? "" : "/", path);
    }
    pthread_mutex_unlock(&nc_lock);
}

/* ---------- natives ---------- */

#define NC(ret, name) JNIEXPORT ret JNICALL Java_com_garralia_android_fvcore_FVNetClient_##name

NC(void, appInit)(JNIEnv *env, jobject thiz, jstring dataDir, jstring type, jstring content, jstring params)
{
    (void)type;
    nc_take_this(env, thiz);
    char *dir = fv_jstr(env, dataDir), *all = fv_jstr(env, content), *par = fv_jstr(env, params);
    all[strcspn(all, "\n")] = 0;
    char *line = fv_trim(all);
    line[strcspn(line, "?#")] = 0;
    /* ".../client.php" (or any *.php) -> scheme://host:port; otherwise drop a trailing slash */
    char *scheme = strstr(line, "://"), *path = scheme ? strchr(scheme + 3, '/') : NULL;
    size_t n = strlen(line);
    if (path && n >= 4 && !strcmp(line + n - 4, ".php"))
        *path = 0;
    for (n = strlen(line); n && line[n - 1] == '/'; n--)
        line[n - 1] = 0;
    size_t dl = strlen(dir);
    while (dl > 1 && dir[dl - 1] == '/')
        dir[--dl] = 0;

    pthread_mutex_lock(&nc_lock);
    free(nc_dir);
    free(nc_base);
    free(nc_params);
    nc_dir = *dir ? fv_strdup(dir) : NULL;
    nc_base = fv_strdup(line);
    nc_params = par;
    if (nc_creds_set)
        creds_save_locked();
    else
        creds_load_locked();
    char *cdir = nc_dir ? fv_printf("%s/CacheNetwork", nc_dir) : NULL;
    pthread_mutex_unlock(&nc_lock);
    if (cdir)
        fv_mkdirs(cdir);
    fv_log(FV_LOG_INFO, "appInit: data %s, API base %s", dir, line);
    free(cdir);
    free(dir);
    free(all);
}

NC(void, appSetLoginInfo)(JNIEnv *env, jobject thiz, jstring name, jstring password)
{
    nc_take_this(env, thiz);
    char *n = fv_jstr(env, name), *p = fv_jstr(env, password);
    pthread_mutex_lock(&nc_lock);
    free(nc_name);
    free(nc_pw);
    nc_name = n;
    nc_pw = p;
    nc_creds_set = 1;
    creds_save_locked();
    pthread_mutex_unlock(&nc_lock);
}

NC(jint, httpRequestNewId)(JNIEnv *env, jobject thiz)
{
    nc_take_this(env, thiz);
    pthread_mutex_lock(&nc_lock);
    int id = nc_next_id++;
    if (nc_next_id <= 0)
        nc_next_id = 1;
    pthread_mutex_unlock(&nc_lock);
    return id;
}

NC(void, appApiLoginSync)(JNIEnv *env, jobject thiz, jint id, jstring tag, jstring params)
{
    nc_take_this(env, thiz);
    nreq *r = req_new(env, id, tag, 1);
    char *par = fv_jstr(env, params);
    r->post = POST_LOGIN;
    req_set_api_url(r, "/client.php");
    pthread_mutex_lock(&nc_lock);
    char *n = fv_urlencode(nc_name ? nc_name : ""), *p = fv_urlencode(nc_pw ? nc_pw : "");
    char *acc = fv_printf("AccountName=%s", n), *pw = fv_printf("Password=%s", p);
    r->body = join_params(nc_params ? nc_params : "", par, "cmd=ClientApiLogin/LoginSync", acc, pw, NULL);
    pthread_mutex_unlock(&nc_lock);
    r->body_len = strlen(r->body);
    free(n), free(p), free(acc), free(pw), free(par);
    nc_start(env, r);
}

NC(void, appHttpRequestParams)(JNIEnv *env, jobject thiz, jint id, jstring tag, jstring urlPath, jstring params)
{
    nc_take_this(env, thiz);
    nreq *r = req_new(env, id, tag, 1);
    char *path = fv_jstr(env, urlPath), *par = fv_jstr(env, params);
    req_set_api_url(r, path);
    pthread_mutex_lock(&nc_lock);
    r->body = join_params(par, nc_params ? nc_params : "", NULL);
    pthread_mutex_unlock(&nc_lock);
    r->body_len = strlen(r->body);
    free(path);
    free(par);
    nc_start(env, r);
}

NC(void, appDownloadNetworkData)(JNIEnv *env, jobject thiz, jint id, jstring tag, jstring trigger)
{
    nc_take_this(env, thiz);
    nreq *r = req_new(env, id, tag, 1);
    r->route_code = fv_jstr(env, trigger);
    r->post = POST_ROUTE;
    char *code = fv_urlencode(r->route_code), *path = fv_printf("/route-data?Code=%s", code);
    req_set_api_url(r, path);
    free(code);
    free(path);
    nc_start(env, r);
}

NC(void, httpRequestStart)(JNIEnv *env, jobject thiz, jint id, jobject req)
{
    nc_take_this(env, thiz);
    nreq *r = req_new(env, id, NULL, 0);
    if (!req) {
        r->fail_now = 1;
        r->url = fv_strdup("");
        nc_start(env, r);
        return;
    }
    jclass c = (*env)->GetObjectClass(env, req);
    jfieldID ft = (*env)->GetFieldID(env, c, "tag", "Ljava/lang/String;");
    jfieldID fu = (*env)->GetFieldID(env, c, "url", "Ljava/lang/String;");
    jfieldID ff = (*env)->GetFieldID(env, c, "localFilePath", "Ljava/lang/String;");
    jfieldID fc = (*env)->GetFieldID(env, c, "timeoutConnectionSecond", "I");
    jfieldID fr = (*env)->GetFieldID(env, c, "timeoutReadSecond", "I");
    jfieldID fp = (*env)->GetFieldID(env, c, "postData", "[B");
    jfieldID fg = (*env)->GetFieldID(env, c, "reportProgress", "Z");
    if (fv_exc(env, "FVNetClient$Request fields")) {
        r->fail_now = 1;
        r->url = fv_strdup("");
        nc_start(env, r);
        return;
    }
    jstring s = (*env)->GetObjectField(env, req, ft);
    free(r->tag);
    r->tag = fv_jstr(env, s);
    s = (*env)->GetObjectField(env, req, fu);
    r->url = fv_jstr(env, s);
    s = (*env)->GetObjectField(env, req, ff);
    if (s)
        r->file = fv_jstr(env, s);
    if (r->file && !*r->file) {
        free(r->file);
        r->file = NULL;
    }
    int ct = (*env)->GetIntField(env, req, fc), rt = (*env)->GetIntField(env, req, fr);
    r->conn_to_ms = (ct > 0 ? ct : 5) * 1000;
    r->read_to_ms = (rt > 0 ? rt : 10) * 1000;
    r->progress = (*env)->GetBooleanField(env, req, fg) == JNI_TRUE;
    jbyteArray post = (*env)->GetObjectField(env, req, fp);
    if (post) {
        r->body_len = (size_t)(*env)->GetArrayLength(env, post);
        r->body = malloc(r->body_len + 1);
        if (!r->body)
            abort();
        (*env)->GetByteArrayRegion(env, post, 0, (jsize)r->body_len, (jbyte *)r->body);
    }
    nc_start(env, r);
}

static void cancel_where(int id, int all, int app_only)
{
    pthread_mutex_lock(&nc_lock);
    for (nreq *r = nc_reqs; r; r = r->next)
        if ((all && (!app_only || r->app)) || (!all && id != 0 && r->id == id))
            atomic_store(&r->cancel, 1);
    pthread_mutex_unlock(&nc_lock);
}

NC(void, httpRequestCancel)(JNIEnv *env, jobject thiz, jint id)
{
    nc_take_this(env, thiz);
    cancel_where(id, 0, 0);
}

NC(void, httpRequestCancelAll)(JNIEnv *env, jobject thiz)
{
    nc_take_this(env, thiz);
    cancel_where(0, 1, 0);
}

NC(void, appCancel)(JNIEnv *env, jobject thiz)
{
    nc_take_this(env, thiz);
    cancel_where(0, 1, 1);
}

NC(jstring, appCachedNetworkDataString)(JNIEnv *env, jobject thiz, jstring code, jstring checksum)
{
    nc_take_this(env, thiz);
    char *c = fv_jstr(env, code), *sum = fv_jstr(env, checksum);
    char *name = fv_printf("route-%s", c), *sumname = fv_printf("%s.md5", c);
    size_t len = 0;
    char *text = *c ? cache_read(name, &len) : NULL, *want = fv_trim(sum);
    if (text && *want) {
        char md5[33], *stored = cache_read(sumname, NULL);
        if (stored && strlen(fv_trim(stored)) == 32)
            memcpy(md5, fv_trim(stored), 33);
        else
            fv_md5_hex(text, len, md5);
        if (strcasecmp(md5, want) != 0) {
            fv_log(FV_LOG_INFO, "cached route %s is stale (md5 %s, wanted %s)", c, md5, want);
            free(text);
            text = NULL;
        }
        free(stored);
    }
    jstring r = fv_newstrn(env, text ? text : "", text ? len : 0);
    free(text), free(name), free(sumname), free(c), free(sum);
    return r;
}

NC(jstring, appCachedResponseString)(JNIEnv *env, jobject thiz, jstring name)
{
    nc_take_this(env, thiz);
    char *n = fv_jstr(env, name);
    size_t len = 0;
    char *text = cache_read(n, &len);
    jstring r = fv_newstrn(env, text ? text : "", text ? len : 0);
    free(text);
    free(n);
    return r;
}

NC(void, appRemoveCachedResponse)(JNIEnv *env, jobject thiz, jstring name)
{
    nc_take_this(env, thiz);
    char *n = fv_jstr(env, name);
    cache_remove(n);
    free(n);
}

static long long cache_mtime(JNIEnv *env, jstring name)
{
    char *n = fv_jstr(env, name), *p = cache_path(n);
    struct stat st;
    long long t = p && stat(p, &st) == 0 ? (long long)st.st_mtime : 0;
    free(p);
    free(n);
    return t;
}

NC(jboolean, appCachedResponseExpired)(JNIEnv *env, jobject thiz, jstring name, jint maxAge)
{
    nc_take_this(env, thiz);
    long long t = cache_mtime(env, name);
    return t == 0 || t + maxAge < (long long)time(NULL) ? JNI_TRUE : JNI_FALSE;
}

NC(jint, appCachedResponseMtime)(JNIEnv *env, jobject thiz, jstring name)
{
    nc_take_this(env, thiz);
    return (jint)cache_mtime(env, name);
}

NC(void, appRefreshCachedLoginSync)(JNIEnv *env, jobject thiz)
{
    /* cached responses are always read from disk; pick up credentials another process saved */
    nc_take_this(env, thiz);
    pthread_mutex_lock(&nc_lock);
    creds_load_locked();
    pthread_mutex_unlock(&nc_lock);
}

NC(void, appUserLogout)(JNIEnv *env, jobject thiz)
{
    nc_take_this(env, thiz);
    pthread_mutex_lock(&nc_lock);
    free(nc_name);
    free(nc_pw);
    nc_name = nc_pw = NULL;
    nc_creds_set = 1;
    char *p = creds_path_locked();
    pthread_mutex_unlock(&nc_lock);
    if (p)
        unlink(p);
    free(p);
    cache_remove("LoginSync");
}

NC(jboolean, appUserIsAnonymous)(JNIEnv *env, jobject thiz)
{
    nc_take_this(env, thiz);
    pthread_mutex_lock(&nc_lock);
    int anon = !nc_name || !*nc_name;
    pthread_mutex_unlock(&nc_lock);
    return anon ? JNI_TRUE : JNI_FALSE;
}

NC(jstring, appClientUniqueId)(JNIEnv *env, jobject thiz)
{
    nc_take_this(env, thiz);
    pthread_mutex_lock(&nc_lock);
    char *p = nc_dir ? fv_printf("%s/client-id", nc_dir) : NULL;
    pthread_mutex_unlock(&nc_lock);
    if (!p)
        return fv_newstr(env, "");
    char *id = fv_read_file(p, NULL);
    if (!id || strlen(fv_trim(id)) == 0) {
        /* create once; link() makes the first writer win if two processes race */
        char hex[33], *tmp = fv_printf("%s.new%d", p, (int)getpid());
        free(id);
        fv_random_hex(hex, 16);
        fv_write_file(tmp, hex, 32);
        if (link(tmp, p) != 0 && errno != EEXIST)
            rename(tmp, p);
        unlink(tmp);
        free(tmp);
        id = fv_read_file(p, NULL);
        if (!id)
            id = fv_strdup(hex);
    }
    jstring r = fv_newstr(env, fv_trim(id));
    free(id);
    free(p);
    return r;
}

NC(jboolean, appCheckPageKeyword)(JNIEnv *env, jobject thiz)
{
    nc_take_this(env, thiz);
    return JNI_FALSE;
}
