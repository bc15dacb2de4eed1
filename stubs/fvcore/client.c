/*
 * Stand-in for the missing native core (libfvcore), written from its Java callers.
 * FVClient natives: a VPN session with the stand-in VPN server, over UDP (implType 0) or TCP (1).
 *
 * Wire protocol (text lines end with "\n"):
 *   client -> server  "AUTH <userName> <password>\n"     (UDP: resent every second until answered)
 *   server -> client  "OK <clientVip> <serverVip> <mtu> <dns1,dns2,...>\n"   -> state 200
 *                     "FAIL <failureType> <message...>\n"                    -> state 0
 *   both ways         "DATA <len>\n" + len raw bytes      (UDP: one frame per datagram)
 *   server -> client  "BYE <failureType> <message...>\n"  -> state 0 with that failure
 *   client -> server  "BYE\n" when the session is cleaned up (best effort)
 * No answer within 5 s -> "timeout"; refused/unreachable/closed -> "net".
 *
 * Threads: work() runs the handshake in steps of at most ~1 s on the caller's thread; once
 * connected an I/O thread pumps frames between the server socket and the tun fd from attachDev.
 * A per-session "stop pipe" that is written once and never drained wakes every waiter.
 */
#include "fvcore.h"

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define ANSWER_TIMEOUT_MS 5000
#define STEP_MS 1000
#define MAX_FRAME 65535
#define RBUF_SIZE (MAX_FRAME + 256)

enum { ST_STOPPED = 0, ST_PREPARED = 100, ST_CONNECTED = 200 };
enum { PH_IDLE, PH_CONNECTING, PH_AUTH, PH_UP, PH_DONE };

static pthread_mutex_t cl_lock = PTHREAD_MUTEX_INITIALIZER;   /* guards the fields below */
static pthread_mutex_t cl_work = PTHREAD_MUTEX_INITIALIZER;   /* serialises work/prepare/clean */
static int st_state, st_latch, st_mtu = 1400;
static char *st_ftype, *st_fmsg;
static long long st_rx, st_tx;
static char st_cvip[INET_ADDRSTRLEN] = "10.8.0.2", st_svip[INET_ADDRSTRLEN] = "10.8.0.1", st_dns[256];
static int ss_phase, ss_sock = -1, ss_udp, ss_tun = -1, ss_netlock, ss_io_running, ss_ready;
static int ss_stop[2] = { -1, -1 }, ss_kick[2] = { -1, -1 };
static atomic_int ss_stopping;
static long long ss_deadline, ss_last_auth;
static char *ss_auth;
static char ss_rbuf[RBUF_SIZE];
static size_t ss_rlen;
static pthread_t ss_io;
static jobject cl_obj;
static jmethodID mid_protect;

/* ---------- state helpers (cl_lock held) ---------- */

static void set_failure_locked(const char *type, const char *msg)
{
    free(st_ftype);
    free(st_fmsg);
    st_ftype = fv_strdup(type);
    st_fmsg = fv_strdup(msg);
}

static void stop_locked(const char *type, const char *msg)
{
    if (st_state != ST_STOPPED || !st_ftype || !*st_ftype) {
        set_failure_locked(type, msg);   /* an earlier real failure is not wiped by a later "" */
        if (st_state != ST_STOPPED || *type)
            fv_log(FV_LOG_INFO, "vpn stopped: type \"%s\" message \"%s\"", type, msg);
    }
    st_state = ST_STOPPED;
    if (!atomic_exchange(&ss_stopping, 1) && ss_stop[1] >= 0 && write(ss_stop[1], "x", 1) < 0)
        fv_log(FV_LOG_WARN, "stop pipe: %s", strerror(errno));
}

static void stop(const char *type, const char *msg)
{
    pthread_mutex_lock(&cl_lock);
    stop_locked(type, msg);
    pthread_mutex_unlock(&cl_lock);
}

/* the server is gone: stop, or with network lock stay at 200 with the failure set */
static void session_lost(const char *type, const char *msg)
{
    pthread_mutex_lock(&cl_lock);
    if (ss_netlock && st_state == ST_CONNECTED) {
        set_failure_locked(type, msg);
        fv_log(FV_LOG_INFO, "vpn lost (%s %s); network lock keeps the tunnel blocking", type, msg);
    } else {
        stop_locked(type, msg);
    }
    pthread_mutex_unlock(&cl_lock);
}

static void count(long long *c, long long n)
{
    pthread_mutex_lock(&cl_lock);
    *c += n;
    pthread_mutex_unlock(&cl_lock);
}

/* ---------- Java access ---------- */

static void take_this(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&cl_lock);
    if (thiz && (!cl_obj || !(*env)->IsSameObject(env, cl_obj, thiz))) {
        jclass c = (*env)->GetObjectClass(env, thiz);
        mid_protect = (*env)->GetMethodID(env, c, "protectSocketFd", "(I)Z");
        if (fv_exc(env, "FVClient.protectSocketFd lookup"))
            mid_protect = NULL;
        cl_obj = (*env)->NewGlobalRef(env, thiz);   /* an older ref is kept: other threads may use it */
        (*env)->DeleteLocalRef(env, c);
    }
    if (!st_ftype)
        set_failure_locked("", "");
    pthread_mutex_unlock(&cl_lock);
}

static int protect(JNIEnv *env, int fd)
{
    pthread_mutex_lock(&cl_lock);
    jobject obj = cl_obj;
    jmethodID m = mid_protect;
    pthread_mutex_unlock(&cl_lock);
    if (!env || !obj || !m)
        return 0;
    jboolean ok = (*env)->CallBooleanMethod(env, obj, m, (jint)fd);
    if (fv_exc(env, "FVClient.protectSocketFd"))
        return 0;
    return ok == JNI_TRUE;
}

void fvc_protect_if_active(int fd, void *unused)
{
    (void)unused;
    pthread_mutex_lock(&cl_lock);
    int active = st_state != ST_STOPPED;
    pthread_mutex_unlock(&cl_lock);
    if (active)
        protect(fv_attach(), fd);
}

static char *str_field(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
    char *r = (!f || fv_exc(env, name)) ? fv_strdup("") : NULL;
    if (!r) {
        jstring s = (*env)->GetObjectField(env, o, f);
        r = fv_jstr(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, c);
    return r;
}

static int int_field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    int v = 0;
    if (!f || fv_exc(env, name))
        v = 0;
    else if (sig[0] == 'Z')
        v = (*env)->GetBooleanField(env, o, f) == JNI_TRUE;
    else
        v = (*env)->GetIntField(env, o, f);
    (*env)->DeleteLocalRef(env, c);
    return v;
}

/* ---------- session resources ---------- */

static void close_fd(int *fd)
{
    if (*fd >= 0)
        close(*fd);
    *fd = -1;
}

static int send_frame_head(int fd, const char *text)
{
    return fv_send_all(fd, text, strlen(text), 2000, &ss_stopping);
}

/* stop the I/O thread and close everything; the failure and the counters stay (cl_work held) */
static void session_close(void)
{
    pthread_mutex_lock(&cl_lock);
    if (!atomic_exchange(&ss_stopping, 1) && ss_stop[1] >= 0 && write(ss_stop[1], "x", 1) < 0)
        fv_log(FV_LOG_WARN, "stop pipe: %s", strerror(errno));
    int join = ss_io_running;
    ss_io_running = 0;
    pthread_mutex_unlock(&cl_lock);
    if (join)
        pthread_join(ss_io, NULL);
    if (ss_sock >= 0 && ss_phase == PH_UP) {
        atomic_store(&ss_stopping, 0);          /* let the goodbye through */
        send_frame_head(ss_sock, "BYE\n");
        atomic_store(&ss_stopping, 1);
    }
    pthread_mutex_lock(&cl_lock);
    close_fd(&ss_sock);
    close_fd(&ss_tun);
    close_fd(&ss_stop[0]);
    close_fd(&ss_stop[1]);
    close_fd(&ss_kick[0]);
    close_fd(&ss_kick[1]);
    ss_phase = PH_IDLE;
    ss_rlen = 0;
    ss_ready = 0;
    free(ss_auth);
    ss_auth = NULL;
    pthread_mutex_unlock(&cl_lock);
}

/* ---------- data plane (I/O thread) ---------- */

static void tun_write(const char *p, size_t n)
{
    int fd;
    pthread_mutex_lock(&cl_lock);
    fd = ss_tun;
    pthread_mutex_unlock(&cl_lock);
    if (fd < 0)
        return;
    ssize_t w = send(fd, p, n, MSG_NOSIGNAL | MSG_DONTWAIT);
    if (w < 0 && errno == ENOTSOCK)
        w = write(fd, p, n);
    if (w < 0 && errno != EAGAIN && errno != EWOULDBLOCK)
        fv_log(FV_LOG_DEBUG, "tun write: %s", strerror(errno));
}

/* a control line from the server while connected; returns -1 when the session is over */
static int server_line(char *line)
{
    if (!strncmp(line, "BYE", 3) && (line[3] == ' ' || !line[3])) {
        char *type = line + 3 + (line[3] == ' ');
        char *msg = type + strcspn(type, " ");
        if (*msg)
            *msg++ = 0;
        session_lost(*type ? type : "net", *msg ? msg : "disconnected by server");
        return -1;
    }
    fv_log(FV_LOG_DEBUG, "ignored server line: %.80s", line);
    return 0;
}

/* one UDP datagram, or the frames complete in the TCP buffer; -1 when the session is over */
static int server_input(const char *p, size_t n, size_t *used)
{
    size_t off = 0;
    while (off < n) {
        const char *nl = memchr(p + off, '\n', n - off);
        if (!nl) {
            if (n - off > 64)
                goto bad;
            break;
        }
        size_t hl = (size_t)(nl - (p + off)) + 1;
        if (hl > 1024)
            goto bad;
        if (!strncmp(p + off, "DATA ", 5)) {
            long len = strtol(p + off + 5, NULL, 10);
            if (len < 0 || len > MAX_FRAME)
                goto bad;
            if (n - off - hl < (size_t)len) {
                if (!ss_udp)
                    break;                       /* wait for the rest of the frame */
                len = (long)(n - off - hl);      /* a short datagram: take what is there */
            }
            count(&st_rx, len);
            tun_write(p + off + hl, (size_t)len);
            off += hl + (size_t)len;
            continue;
        }
        char line[1024];
        memcpy(line, p + off, hl - 1);
        line[hl - 1] = 0;
        if (hl >= 2 && line[hl - 2] == '\r')
            line[hl - 2] = 0;
        off += hl;
        if (server_line(line) < 0)
            return -1;
    }
    *used = off;
    return 0;
bad:
    session_lost("net", "bad frame from server");
    return -1;
}

static void *io_thread(void *arg)
{
    static char pkt[MAX_FRAME + 32];
    int sock, tun = -1, up = 1;
    (void)arg;
    pthread_mutex_lock(&cl_lock);
    sock = ss_sock;
    pthread_mutex_unlock(&cl_lock);
    if (ss_rlen) {                               /* bytes that came right after the OK line */
        size_t used = 0;
        if (server_input(ss_rbuf, ss_rlen, &used) < 0)
            up = 0;
        memmove(ss_rbuf, ss_rbuf + used, ss_rlen - used);
        ss_rlen -= used;
    }
    while (!atomic_load(&ss_stopping)) {
        pthread_mutex_lock(&cl_lock);
        tun = ss_tun;
        int stopfd = ss_stop[0], kick = ss_kick[0];
        pthread_mutex_unlock(&cl_lock);
        struct pollfd p[4] = { { stopfd, POLLIN, 0 }, { kick, POLLIN, 0 },
                               { up ? sock : -1, POLLIN, 0 }, { tun, POLLIN, 0 } };
        if (poll(p, 4, 1000) < 0 && errno != EINTR)
            break;
        if (p[0].revents)
            break;
        if (p[1].revents) {
            char b[64];
            while (read(kick, b, sizeof b) > 0)
                ;
        }
        if (p[2].revents) {
            ssize_t n = recv(sock, ss_udp ? pkt : ss_rbuf + ss_rlen, ss_udp ? sizeof pkt : RBUF_SIZE - ss_rlen, 0);
            if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) {
                /* spurious */
            } else if (n <= 0 && (!ss_udp || n < 0)) {
                session_lost("net", n == 0 ? "connection closed by server" : strerror(errno));
                up = 0;
            } else if (ss_udp) {
                size_t used;
                if (server_input(pkt, (size_t)n, &used) < 0)
                    up = 0;
            } else {
                size_t used = 0;
                ss_rlen += (size_t)n;
                if (server_input(ss_rbuf, ss_rlen, &used) < 0)
                    up = 0;
                memmove(ss_rbuf, ss_rbuf + used, ss_rlen - used);
                ss_rlen -= used;
                if (up && ss_rlen == RBUF_SIZE) {
                    session_lost("net", "bad frame from server");
                    up = 0;
                }
            }
        }
        if (p[3].revents) {
            ssize_t n = read(tun, pkt + 16, MAX_FRAME);
            if (n > 0 && up) {
                char head[24];
                int hl = snprintf(head, sizeof head, "DATA %d\n", (int)n);
                char *frame = pkt + 16 - hl;
                memcpy(frame, head, (size_t)hl);
                if (fv_send_all(sock, frame, (size_t)(hl + n), 2000, &ss_stopping) == 0) {
                    count(&st_tx, n);
                } else if (!atomic_load(&ss_stopping)) {
                    session_lost("net", errno == ECONNREFUSED ? "connection refused" : "send to server failed");
                    up = 0;
                }
            } else if (n == 0 || (n < 0 && errno != EAGAIN && errno != EWOULDBLOCK && errno != EINTR)) {
                fv_log(FV_LOG_INFO, "tun fd %d closed", tun);
                pthread_mutex_lock(&cl_lock);
                if (ss_tun == tun)
                    close_fd(&ss_tun);
                pthread_mutex_unlock(&cl_lock);
            }
        }
    }
    return NULL;
}

/* ---------- handshake (work) ---------- */

static void on_ok(char *args)
{
    char *save = NULL, *cvip = strtok_r(args, " ", &save), *svip = strtok_r(NULL, " ", &save);
    char *mtu = strtok_r(NULL, " ", &save), *dns = strtok_r(NULL, " ", &save);
    struct in_addr a;
    pthread_mutex_lock(&cl_lock);
    if (cvip && inet_pton(AF_INET, cvip, &a) == 1)
        snprintf(st_cvip, sizeof st_cvip, "%s", cvip);
    if (svip && inet_pton(AF_INET, svip, &a) == 1)
        snprintf(st_svip, sizeof st_svip, "%s", svip);
    int m = mtu ? atoi(mtu) : 0;
    st_mtu = m >= 576 && m <= MAX_FRAME ? m : 1400;
    st_dns[0] = 0;
    for (size_t i = 0, j = 0; dns && dns[i] && j + 1 < sizeof st_dns; i++)
        if (strchr("0123456789abcdefABCDEF.:,", dns[i]))
            st_dns[j++] = dns[i], st_dns[j] = 0;
    if (st_state == ST_PREPARED) {
        st_state = ST_CONNECTED;
        st_latch = 1;
        ss_phase = PH_UP;       /* handshake_step starts the I/O thread once it is done */
        fv_log(FV_LOG_INFO, "vpn connected: %s -> %s, mtu %d, dns \"%s\"", st_cvip, st_svip, st_mtu, st_dns);
    }
    pthread_mutex_unlock(&cl_lock);
}

/* one answer line during the handshake; 1 when it settled the handshake */
static int handshake_line(char *line)
{
    if (!strncmp(line, "OK ", 3) || !strcmp(line, "OK")) {
        on_ok(line + 2);
        return 1;
    }
    if (!strncmp(line, "FAIL", 4) && (line[4] == ' ' || !line[4])) {
        char *type = line + 4 + (line[4] == ' ');
        char *msg = type + strcspn(type, " ");
        if (*msg)
            *msg++ = 0;
        stop(*type ? type : "internal", msg);
        return 1;
    }
    fv_log(FV_LOG_DEBUG, "ignored handshake line: %.80s", line);
    return 0;
}

static void send_auth(void)
{
    if (fv_send_all(ss_sock, ss_auth, strlen(ss_auth), 1000, &ss_stopping) != 0 && !atomic_load(&ss_stopping))
        stop("net", errno == ECONNREFUSED ? "connection refused" : "cannot send to server");
    ss_last_auth = fv_mono_ms();
}

static void start_connect(JNIEnv *env, jobject thiz)
{
    char *host = str_field(env, thiz, "serverIp"), *user = str_field(env, thiz, "userName");
    char *pw = str_field(env, thiz, "password");
    int port = int_field(env, thiz, "serverPort", "I"), impl = int_field(env, thiz, "implType", "I");
    struct addrinfo hints, *res = NULL;
    char portstr[16];
    for (char *p = user; *p; p++)
        if (*p == '\n' || *p == '\r' || *p == ' ')
            *p = '_';
    for (char *p = pw; *p; p++)
        if (*p == '\n' || *p == '\r')
            *p = ' ';
    ss_netlock = int_field(env, thiz, "networkLock", "Z");
    ss_udp = impl != 1;
    ss_auth = fv_printf("AUTH %s %s\n", user, pw);
    ss_deadline = fv_mono_ms() + ANSWER_TIMEOUT_MS;
    ss_rlen = 0;
    fv_log(FV_LOG_INFO, "vpn connecting to %s:%d over %s as %s", host, port, ss_udp ? "UDP" : "TCP", user);
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = ss_udp ? SOCK_DGRAM : SOCK_STREAM;
    hints.ai_flags = AI_NUMERICSERV;
    snprintf(portstr, sizeof portstr, "%d", port);
    if (!*host || port <= 0 || port > 65535) {
        stop("internal", "no server address");
    } else if (getaddrinfo(host, portstr, &hints, &res) != 0 || !res) {
        stop("net", "cannot resolve the server address");
    } else if ((ss_sock = socket(res->ai_family, res->ai_socktype, res->ai_protocol)) < 0) {
        stop("internal", "cannot create a socket");
    } else {
        fcntl(ss_sock, F_SETFD, FD_CLOEXEC);
        fcntl(ss_sock, F_SETFL, fcntl(ss_sock, F_GETFL) | O_NONBLOCK);
        if (!protect(env, ss_sock))
            fv_log(FV_LOG_DEBUG, "protectSocketFd(%d) returned false", ss_sock);
        if (connect(ss_sock, res->ai_addr, res->ai_addrlen) == 0) {
            ss_phase = PH_AUTH;
            send_auth();
        } else if (errno == EINPROGRESS) {
            ss_phase = PH_CONNECTING;
        } else {
            stop("net", strerror(errno));
        }
    }
    if (res)
        freeaddrinfo(res);
    free(host);
    free(user);
    free(pw);
}

/* drive the handshake for up to STEP_MS */
static void handshake_step(void)
{
    long long end = fv_mono_ms() + STEP_MS;
    for (;;) {
        pthread_mutex_lock(&cl_lock);
        int state = st_state;
        pthread_mutex_unlock(&cl_lock);
        long long now = fv_mono_ms();
        if (state != ST_PREPARED || ss_phase == PH_UP || ss_phase == PH_DONE)
            return;
        if (now >= ss_deadline) {
            stop("timeout", ss_phase == PH_CONNECTING ? "connecting to the server timed out" : "no answer from the server");
            return;
        }
        if (now >= end)
            return;
        long long wait = (ss_deadline < end ? ss_deadline : end) - now;
        if (ss_udp && ss_phase == PH_AUTH && ss_last_auth + 1000 - now < wait)
            wait = ss_last_auth + 1000 - now;
        struct pollfd p[2] = { { ss_stop[0], POLLIN, 0 },
                               { ss_sock, ss_phase == PH_CONNECTING ? POLLOUT : POLLIN, 0 } };
        int r = poll(p, 2, wait > 0 ? (int)wait : 0);
        if (r < 0 && errno != EINTR) {
            stop("internal", strerror(errno));
            return;
        }
        if (p[0].revents)
            return;
        if (ss_udp && ss_phase == PH_AUTH && fv_mono_ms() - ss_last_auth >= 1000)
            send_auth();                         /* UDP: resend until answered */
        if (!p[1].revents)
            continue;
        if (ss_phase == PH_CONNECTING) {
            int err = 0;
            socklen_t sl = sizeof err;
            getsockopt(ss_sock, SOL_SOCKET, SO_ERROR, &err, &sl);
            if (err) {
                stop(err == ETIMEDOUT ? "timeout" : "net", strerror(err));
                return;
            }
            ss_phase = PH_AUTH;
            send_auth();
            continue;
        }
        ssize_t n = recv(ss_sock, ss_rbuf + ss_rlen, RBUF_SIZE - 1 - ss_rlen, 0);
        if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR))
            continue;
        if (n < 0 || (n == 0 && !ss_udp)) {
            stop("net", n == 0 ? "connection closed by server" : strerror(errno));
            return;
        }
        if (n == 0)
            continue;                            /* empty datagram */
        if (ss_udp && ss_rbuf[n - 1] != '\n')
            ss_rbuf[n++] = '\n';                  /* one datagram = one message */
        ss_rlen += (size_t)n;
        char *nl;
        while (ss_phase == PH_AUTH && (nl = memchr(ss_rbuf, '\n', ss_rlen)) != NULL) {
            size_t hl = (size_t)(nl - ss_rbuf) + 1;
            char line[1024];
            size_t ll = hl - 1 < sizeof line - 1 ? hl - 1 : sizeof line - 1;
            memcpy(line, ss_rbuf, ll);
            line[ll] = 0;
            if (ll && line[ll - 1] == '\r')
                line[ll - 1] = 0;
            memmove(ss_rbuf, ss_rbuf + hl, ss_rlen - hl);
            ss_rlen -= hl;
            if (handshake_line(line) && ss_phase != PH_UP)
                ss_phase = PH_DONE;
        }
        if (ss_udp)
            ss_rlen = 0;
        else if (ss_rlen >= RBUF_SIZE - 1)
            stop("net", "bad answer from server");
        if (ss_phase == PH_UP) {
            pthread_mutex_lock(&cl_lock);
            ss_io_running = pthread_create(&ss_io, NULL, io_thread, NULL) == 0;
            if (!ss_io_running)
                stop_locked("internal", "cannot start the I/O thread");
            pthread_mutex_unlock(&cl_lock);
            return;
        }
    }
}

/* ---------- natives ---------- */

#define CL(ret, name) JNIEXPORT ret JNICALL Java_com_garralia_android_fvcore_FVClient_##name

CL(void, test)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
}

CL(jboolean, prepare)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    pthread_mutex_lock(&cl_work);
    session_close();
    pthread_mutex_lock(&cl_lock);
    if (pipe(ss_stop) != 0 || pipe(ss_kick) != 0)
        fv_log(FV_LOG_ERROR, "pipe: %s", strerror(errno));
    for (int i = 0; i < 2; i++) {
        if (ss_stop[i] >= 0)
            fcntl(ss_stop[i], F_SETFL, O_NONBLOCK);
        if (ss_kick[i] >= 0)
            fcntl(ss_kick[i], F_SETFL, O_NONBLOCK);
    }
    atomic_store(&ss_stopping, 0);
    set_failure_locked("", "");
    st_state = ST_PREPARED;
    st_latch = 0;
    st_rx = st_tx = 0;
    st_mtu = 1400;
    strcpy(st_cvip, "10.8.0.2");
    strcpy(st_svip, "10.8.0.1");
    st_dns[0] = 0;
    pthread_mutex_unlock(&cl_lock);
    pthread_mutex_unlock(&cl_work);
    return JNI_TRUE;
}

CL(void, work)(JNIEnv *env, jobject thiz, jint routeMode)
{
    (void)routeMode;
    take_this(env, thiz);
    pthread_mutex_lock(&cl_work);
    pthread_mutex_lock(&cl_lock);
    int state = st_state, stopfd = ss_stop[0];
    pthread_mutex_unlock(&cl_lock);
    if (state == ST_PREPARED) {
        if (ss_phase == PH_IDLE)
            start_connect(env, thiz);
        handshake_step();
    } else if (state != ST_STOPPED) {
        /* connected: the I/O thread does the work; wait for a change, at most one step */
        struct pollfd p = { stopfd, POLLIN, 0 };
        if (poll(&p, 1, STEP_MS) < 0 && errno != EINTR)
            usleep(100000);
    }
    pthread_mutex_unlock(&cl_work);
}

CL(jint, getState)(JNIEnv *env, jobject thiz)
{
    (void)env, (void)thiz;
    pthread_mutex_lock(&cl_lock);
    int s = st_state;
    pthread_mutex_unlock(&cl_lock);
    return s;
}

CL(jboolean, isWorkStateChanged)(JNIEnv *env, jobject thiz)
{
    (void)env, (void)thiz;
    pthread_mutex_lock(&cl_lock);
    int l = st_latch;
    st_latch = 0;
    pthread_mutex_unlock(&cl_lock);
    return l ? JNI_TRUE : JNI_FALSE;
}

CL(void, switchStateStopped)(JNIEnv *env, jobject thiz, jstring type, jstring msg)
{
    take_this(env, thiz);
    char *t = fv_jstr(env, type), *m = fv_jstr(env, msg);
    stop(t, m);
    free(t);
    free(m);
}

CL(jstring, getFailureType)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    pthread_mutex_lock(&cl_lock);
    char *s = fv_strdup(st_ftype);
    pthread_mutex_unlock(&cl_lock);
    jstring r = fv_newstr(env, s);
    free(s);
    return r;
}

CL(jstring, getFailureMessage)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    pthread_mutex_lock(&cl_lock);
    char *s = fv_strdup(st_fmsg);
    pthread_mutex_unlock(&cl_lock);
    jstring r = fv_newstr(env, s);
    free(s);
    return r;
}

CL(void, resetState)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    pthread_mutex_lock(&cl_work);
    session_close();
    pthread_mutex_lock(&cl_lock);
    st_state = ST_STOPPED;
    st_latch = 0;
    st_rx = st_tx = 0;
    set_failure_locked("", "");
    pthread_mutex_unlock(&cl_lock);
    pthread_mutex_unlock(&cl_work);
}

CL(jint, getDevMtu)(JNIEnv *env, jobject thiz)
{
    (void)env, (void)thiz;
    pthread_mutex_lock(&cl_lock);
    int m = st_mtu;
    pthread_mutex_unlock(&cl_lock);
    return m;
}

static jstring locked_string(JNIEnv *env, const char *s)
{
    char copy[256];
    pthread_mutex_lock(&cl_lock);
    snprintf(copy, sizeof copy, "%s", s);
    pthread_mutex_unlock(&cl_lock);
    return fv_newstr(env, copy);
}

CL(jstring, getClientVirtualIp)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    return locked_string(env, st_cvip);
}

CL(jstring, getServerVirtualIp)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    return locked_string(env, st_svip);
}

CL(jstring, getDnsServersNative)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    return locked_string(env, st_dns);
}

CL(jlong, getNetRxBytes)(JNIEnv *env, jobject thiz)
{
    (void)env, (void)thiz;
    pthread_mutex_lock(&cl_lock);
    long long v = st_rx;
    pthread_mutex_unlock(&cl_lock);
    return v;
}

CL(jlong, getNetTxBytes)(JNIEnv *env, jobject thiz)
{
    (void)env, (void)thiz;
    pthread_mutex_lock(&cl_lock);
    long long v = st_tx;
    pthread_mutex_unlock(&cl_lock);
    return v;
}

CL(jboolean, attachDev)(JNIEnv *env, jobject thiz, jint fd)
{
    take_this(env, thiz);
    if (fd < 0)
        return JNI_FALSE;
    fcntl(fd, F_SETFD, FD_CLOEXEC);
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    pthread_mutex_lock(&cl_lock);
    if (ss_tun >= 0 && ss_tun != fd)
        close(ss_tun);
    ss_tun = fd;
    if (ss_kick[1] >= 0 && write(ss_kick[1], "k", 1) < 0)
        fv_log(FV_LOG_DEBUG, "kick: %s", strerror(errno));
    pthread_mutex_unlock(&cl_lock);
    fv_log(FV_LOG_INFO, "tun fd %d attached", fd);
    return JNI_TRUE;
}

CL(void, onClientNetReady)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    pthread_mutex_lock(&cl_lock);
    ss_ready = 1;   /* forwarding already runs from attachDev on; this only marks the tunnel usable */
    pthread_mutex_unlock(&cl_lock);
    fv_log(FV_LOG_INFO, "client network ready");
}

CL(void, clean)(JNIEnv *env, jobject thiz)
{
    take_this(env, thiz);
    pthread_mutex_lock(&cl_lock);
    if (st_state != ST_STOPPED)
        stop_locked("internal", "client cleaned while running");
    pthread_mutex_unlock(&cl_lock);
    pthread_mutex_lock(&cl_work);
    session_close();
    pthread_mutex_unlock(&cl_work);
}
