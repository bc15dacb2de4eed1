/*
 * Stand-in for the missing native core (libfvcore), written from its Java callers.
 * Socket helpers shared by the HTTP client, the VPN client and the ping manager: resolve and
 * connect with a timeout, waiting in short slices so that a cancel flag is seen promptly.
 */
#include "fvcore.h"

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define SLICE_MS 100

int fv_wait_fd(int fd, short events, int timeout_ms, atomic_int *cancel)
{
    long long end = fv_mono_ms() + (timeout_ms < 0 ? 0 : timeout_ms);
    for (;;) {
        if (cancel && atomic_load(cancel))
            return -1;
        long long left = end - fv_mono_ms();
        if (left < 0)
            left = 0;
        struct pollfd p = { fd, events, 0 };
        int r = poll(&p, 1, (int)(cancel && left > SLICE_MS ? SLICE_MS : left));
        if (r > 0)
            return 1;
        if (r < 0 && errno != EINTR)
            return -1;
        if (r == 0 && left == 0)
            return 0;
    }
}

int fv_connect(const char *host, int port, int socktype, int timeout_ms,
               atomic_int *cancel, fv_sock_hook before_connect, void *ctx, int *err)
{
    struct addrinfo hints, *res = NULL;
    char portstr[16];
    int fd = -1, e = FV_ERR_RESOLVE;
    long long end = fv_mono_ms() + timeout_ms;

    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = socktype;
    hints.ai_flags = AI_NUMERICSERV;
    snprintf(portstr, sizeof portstr, "%d", port);
    if (!host || !*host || port <= 0 || port > 65535 || getaddrinfo(host, portstr, &hints, &res) != 0) {
        *err = FV_ERR_RESOLVE;
        return -1;
    }
    for (struct addrinfo *ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            e = FV_ERR_OTHER;
            continue;
        }
        fcntl(fd, F_SETFD, FD_CLOEXEC);
        fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
        if (before_connect)
            before_connect(fd, ctx);
        int r = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (r != 0 && errno == EINPROGRESS) {
            long long left = end - fv_mono_ms();
            int w = fv_wait_fd(fd, POLLOUT, left > 0 ? (int)left : 0, cancel);
            if (w <= 0) {
                e = w == 0 ? FV_ERR_TIMEOUT : (cancel && atomic_load(cancel)) ? FV_ERR_CANCEL : FV_ERR_OTHER;
                close(fd);
                fd = -1;
                break;
            }
            socklen_t sl = sizeof r;
            if (getsockopt(fd, SOL_SOCKET, SO_ERROR, &r, &sl) != 0)
                r = errno;
            errno = r;
            r = r ? -1 : 0;
        }
        if (r == 0)
            break;
        e = (errno == ECONNREFUSED || errno == ENETUNREACH || errno == EHOSTUNREACH || errno == ECONNRESET)
                ? FV_ERR_REFUSED : errno == ETIMEDOUT ? FV_ERR_TIMEOUT : FV_ERR_OTHER;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    *err = fd >= 0 ? 0 : e;
    return fd;
}

int fv_send_all(int fd, const void *buf, size_t len, int timeout_ms, atomic_int *cancel)
{
    const char *p = buf;
    while (len) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n > 0) {
            p += n;
            len -= (size_t)n;
        } else if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) {
            if (fv_wait_fd(fd, POLLOUT, timeout_ms, cancel) != 1)
                return -1;
        } else {
            return -1;
        }
    }
    return 0;
}
