/*
 * Stand-in for the missing native core (libfvcore), written from its Java callers.
 * FVRoute natives: IPv4 route sets as sorted address ranges, turned back into CIDR blocks.
 *   Inclusion (1): the given networks + the DNS servers as /32, minus the server address.
 *   Exclusion (2): 0.0.0.0/0 minus the given networks, plus the DNS servers (they must stay in
 *                  the tunnel), minus the server address.
 * Output: "a.b.c.d/prefix" lines joined by "\n" (never null).
 */
#include "fvcore.h"

#include <arpa/inet.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>

typedef struct { uint64_t lo, hi; } range;   /* inclusive; 64-bit so hi + 1 cannot overflow */
typedef struct { range *v; size_t n, cap; } rset;

static pthread_mutex_t rt_lock = PTHREAD_MUTEX_INITIALIZER;
static int rt_mode;
static rset rt_nets, rt_dns;
static uint64_t rt_server;
static int rt_has_server;

static void rs_add(rset *s, uint64_t lo, uint64_t hi)
{
    if (s->n == s->cap) {
        s->cap = s->cap ? s->cap * 2 : 64;
        s->v = realloc(s->v, s->cap * sizeof(range));
        if (!s->v)
            abort();
    }
    s->v[s->n].lo = lo;
    s->v[s->n++].hi = hi;
}

static void rs_free(rset *s)
{
    free(s->v);
    memset(s, 0, sizeof *s);
}

static int cmp_range(const void *a, const void *b)
{
    const range *x = a, *y = b;
    return x->lo < y->lo ? -1 : x->lo > y->lo;
}

/* sort and merge overlapping or adjacent ranges */
static void rs_normalize(rset *s)
{
    size_t out = 0;
    if (!s->n)
        return;
    qsort(s->v, s->n, sizeof(range), cmp_range);
    for (size_t i = 1; i < s->n; i++) {
        if (s->v[i].lo <= s->v[out].hi + 1) {
            if (s->v[i].hi > s->v[out].hi)
                s->v[out].hi = s->v[i].hi;
        } else {
            s->v[++out] = s->v[i];
        }
    }
    s->n = out + 1;
}

/* a - b, both normalized; the result is normalized */
static rset rs_subtract(const rset *a, const rset *b)
{
    rset r = { NULL, 0, 0 };
    size_t j = 0;
    for (size_t i = 0; i < a->n; i++) {
        uint64_t lo = a->v[i].lo, hi = a->v[i].hi;
        while (j < b->n && b->v[j].hi < lo)
            j++;
        for (size_t k = j; k < b->n && b->v[k].lo <= hi && lo <= hi; k++) {
            if (b->v[k].lo > lo)
                rs_add(&r, lo, b->v[k].lo - 1);
            lo = b->v[k].hi + 1;
        }
        if (lo <= hi)
            rs_add(&r, lo, hi);
    }
    return r;
}

static void rs_union(rset *a, const rset *b)
{
    for (size_t i = 0; i < b->n; i++)
        rs_add(a, b->v[i].lo, b->v[i].hi);
    rs_normalize(a);
}

/* the fewest CIDR blocks covering each range exactly */
static char *rs_to_cidr(const rset *s)
{
    size_t cap = 4096, len = 0;
    char *out = malloc(cap);
    if (!out)
        abort();
    out[0] = 0;
    for (size_t i = 0; i < s->n; i++) {
        uint64_t lo = s->v[i].lo, hi = s->v[i].hi;
        while (lo <= hi) {
            int bits = 32;                       /* block size 2^bits, aligned at lo */
            while (bits > 0 && (lo & ((1ULL << bits) - 1)) != 0)
                bits--;
            while (lo + (1ULL << bits) - 1 > hi)
                bits--;
            if (len + 24 > cap) {
                out = realloc(out, cap *= 2);
                if (!out)
                    abort();
            }
            len += (size_t)sprintf(out + len, "%s%u.%u.%u.%u/%d", len ? "\n" : "",
                                   (unsigned)(lo >> 24) & 255, (unsigned)(lo >> 16) & 255,
                                   (unsigned)(lo >> 8) & 255, (unsigned)lo & 255, 32 - bits);
            lo += 1ULL << bits;
        }
    }
    return out;
}

/* "a.b.c.d", "a.b.c.d/p"; 0 on success */
static int parse_net(const char *text, uint64_t *lo, uint64_t *hi)
{
    char buf[64];
    struct in_addr a;
    int prefix = 32;
    snprintf(buf, sizeof buf, "%s", text);
    char *slash = strchr(buf, '/');
    if (slash) {
        char *end;
        *slash = 0;
        prefix = (int)strtol(slash + 1, &end, 10);
        if (end == slash + 1 || *end || prefix < 0 || prefix > 32)
            return -1;
    }
    if (inet_pton(AF_INET, fv_trim(buf), &a) != 1)
        return -1;
    uint64_t ip = ntohl(a.s_addr), size = 1ULL << (32 - prefix);
    *lo = ip & ~(size - 1) & 0xFFFFFFFFULL;
    *hi = *lo + size - 1;
    return 0;
}

static int resolve_v4(const char *host, uint64_t *ip)
{
    struct in_addr a;
    struct addrinfo hints, *res = NULL;
    if (inet_pton(AF_INET, host, &a) == 1) {
        *ip = ntohl(a.s_addr);
        return 0;
    }
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_INET;
    if (!*host || getaddrinfo(host, NULL, &hints, &res) != 0 || !res)
        return -1;
    *ip = ntohl(((struct sockaddr_in *)res->ai_addr)->sin_addr.s_addr);
    freeaddrinfo(res);
    return 0;
}

static void rt_reset_locked(void)
{
    rs_free(&rt_nets);
    rs_free(&rt_dns);
    rt_mode = 0;
    rt_has_server = 0;
}

#define RT(ret, name) JNIEXPORT ret JNICALL Java_com_garralia_android_fvcore_FVRoute_##name

RT(void, prepareRoutes)(JNIEnv *env, jobject thiz, jint mode, jstring serverIp, jstring dnsList)
{
    (void)thiz;
    char *server = fv_jstr(env, serverIp), *dns = fv_jstr(env, dnsList), *save = NULL;
    pthread_mutex_lock(&rt_lock);
    rt_reset_locked();
    rt_mode = mode;
    rt_has_server = resolve_v4(fv_trim(server), &rt_server) == 0;
    for (char *d = strtok_r(dns, ",; ", &save); d; d = strtok_r(NULL, ",; ", &save)) {
        uint64_t lo, hi;
        if (parse_net(d, &lo, &hi) == 0)
            rs_add(&rt_dns, lo, hi);
    }
    rs_normalize(&rt_dns);
    pthread_mutex_unlock(&rt_lock);
    free(server);
    free(dns);
}

RT(void, processRoute)(JNIEnv *env, jobject thiz, jstring line)
{
    (void)thiz;
    char *text = fv_jstr(env, line), *t = fv_trim(text);
    uint64_t lo, hi;
    if (*t && *t != '#') {
        pthread_mutex_lock(&rt_lock);
        if (parse_net(t, &lo, &hi) == 0)
            rs_add(&rt_nets, lo, hi);
        else
            fv_log(FV_LOG_DEBUG, "route line ignored: %.60s", t);
        pthread_mutex_unlock(&rt_lock);
    }
    free(text);
}

RT(jstring, generateRoutesNative)(JNIEnv *env, jobject thiz, jint mode)
{
    (void)thiz;
    rset result = { NULL, 0, 0 }, server = { NULL, 0, 0 };
    pthread_mutex_lock(&rt_lock);
    if (mode != 1 && mode != 2)
        mode = rt_mode;
    rs_normalize(&rt_nets);
    if (mode == 2) {
        rset all = { NULL, 0, 0 };
        rs_add(&all, 0, 0xFFFFFFFFULL);
        result = rs_subtract(&all, &rt_nets);
        rs_free(&all);
        rs_union(&result, &rt_dns);
    } else if (mode == 1) {
        rs_union(&result, &rt_nets);
        rs_union(&result, &rt_dns);
    }
    if (rt_has_server)
        rs_add(&server, rt_server, rt_server);
    rset final = rs_subtract(&result, &server);
    pthread_mutex_unlock(&rt_lock);
    char *text = rs_to_cidr(&final);
    jstring r = fv_newstr(env, text);
    fv_log(FV_LOG_DEBUG, "routes for mode %d: %zu ranges", (int)mode, final.n);
    free(text);
    rs_free(&result);
    rs_free(&server);
    rs_free(&final);
    return r;
}

RT(void, cleanup)(JNIEnv *env, jobject thiz)
{
    (void)env, (void)thiz;
    pthread_mutex_lock(&rt_lock);
    rt_reset_locked();
    pthread_mutex_unlock(&rt_lock);
}
