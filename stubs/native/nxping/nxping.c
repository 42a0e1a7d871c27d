/*
 * Stand-in for the network check's two native libraries that kr.co.callalin.npaccount.ping.NXPToyPing
 * loads (nxping, then nxping-wrapper), written from what the Java side calls and reads. The pom
 * builds this file twice:
 * - libnxping.so: the measure, nxping_measure: timed TCP connects to a host ("address[:port]",
 *   port 80 when none is given), each within a timeout;
 * - libnxping-wrapper.so (NXPING_WRAPPER defined, linked to libnxping): the natives of
 *   com.callalin.platform.network.ping.NXPingBridge. init keeps the package and the identifier;
 *   report(host, sampleRate) draws whether this host is measured (sampleRate percent of the
 *   calls), measures it and keeps its report; getResult answers the last report as JSON (the
 *   fields NXPToyPing removes before sending, the host's round trips in microseconds (the log's
 *   numbers are whole), all_succeeded), or "" for a host not drawn.
 */
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

/* One timed connect per attempt; rtt_ms[i] is the round trip of attempt i, or -1 where it failed. */
int nxping_measure(const char *address, int port, int attempts, int timeout_ms, double *rtt_ms, char *error, size_t error_size);

#ifndef NXPING_WRAPPER

static double now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

/* One TCP connect (the SYN and its answer: one round trip); 0 on success, else an errno. */
static int connect_once(const struct addrinfo *to, int timeout_ms, double *rtt) {
    int fd = socket(to->ai_family, SOCK_STREAM, 0);
    if (fd < 0) {
        return errno;
    }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    double start = now_ms();
    int result = 0;
    if (connect(fd, to->ai_addr, to->ai_addrlen) != 0) {
        if (errno != EINPROGRESS) {
            result = errno;
        } else {
            struct pollfd p = {fd, POLLOUT, 0};
            int ready = poll(&p, 1, timeout_ms);
            if (ready == 0) {
                result = ETIMEDOUT;
            } else if (ready < 0) {
                result = errno;
            } else {
                socklen_t size = sizeof(result);
                getsockopt(fd, SOL_SOCKET, SO_ERROR, &result, &size);
            }
        }
    }
    *rtt = now_ms() - start;
    close(fd);
    return result;
}

int nxping_measure(const char *address, int port, int attempts, int timeout_ms, double *rtt_ms, char *error, size_t error_size) {
    char service[16];
    struct addrinfo hints, *to = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof(service), "%d", port);
    error[0] = 0;
    int found = getaddrinfo(address, service, &hints, &to);
    if (found != 0) {
        snprintf(error, error_size, "%s", gai_strerror(found));
        for (int i = 0; i < attempts; i++) {
            rtt_ms[i] = -1;
        }
        return 0;
    }
    int succeeded = 0;
    for (int i = 0; i < attempts; i++) {
        int failed = connect_once(to, timeout_ms, &rtt_ms[i]);
        if (failed) {
            rtt_ms[i] = -1;
            snprintf(error, error_size, "%s", strerror(failed));
        } else {
            succeeded++;
        }
    }
    freeaddrinfo(to);
    return succeeded;
}

#else

#include <jni.h>

#define ATTEMPTS 3
#define TIMEOUT_MS 2000

static char package_name[256];
static char identifier[256];
static char result[2048];

/* text as a JSON string, quoted and escaped, into out */
static void json_string(char *out, size_t size, const char *text) {
    size_t n = 0;
    out[n++] = '"';
    for (const char *c = text; *c && n + 8 < size; c++) {
        if (*c == '"' || *c == '\\') {
            out[n++] = '\\';
            out[n++] = *c;
        } else if ((unsigned char) *c < 0x20) {
            n += snprintf(out + n, size - n, "\\u%04x", *c);
        } else {
            out[n++] = *c;
        }
    }
    out[n++] = '"';
    out[n] = 0;
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size) {
    to[0] = 0;
    if (from != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, from, NULL);
        snprintf(to, size, "%s", text);
        (*env)->ReleaseStringUTFChars(env, from, text);
    }
}

JNIEXPORT void JNICALL Java_com_callalin_platform_network_ping_NXPingBridge_init(JNIEnv *env, jclass cls, jstring package, jstring id) {
    copy_string(env, package, package_name, sizeof(package_name));
    copy_string(env, id, identifier, sizeof(identifier));
    srand((unsigned) time(NULL) ^ (unsigned) getpid());
    result[0] = 0;
}

/* The number of connects that succeeded, or -1 where the host was not drawn. */
JNIEXPORT jint JNICALL Java_com_callalin_platform_network_ping_NXPingBridge_report(JNIEnv *env, jclass cls, jstring host, jfloat sample_rate) {
    result[0] = 0;
    if (sample_rate < 100 && rand() % 10000 >= sample_rate * 100) {
        return -1;
    }
    char address[256], quoted_host[300], quoted_package[300], quoted_id[300], quoted_error[300], error[128];
    copy_string(env, host, address, sizeof(address));
    json_string(quoted_host, sizeof(quoted_host), address);
    int port = 80;
    char *colon = strchr(address, ':');
    if (colon != NULL && strchr(colon + 1, ':') == NULL) { /* address:port (an IPv6 address has more colons) */
        *colon = 0;
        port = atoi(colon + 1);
    }
    double rtt[ATTEMPTS], min = 0, max = 0, sum = 0;
    int received = nxping_measure(address, port, ATTEMPTS, TIMEOUT_MS, rtt, error, sizeof(error));
    for (int i = 0, seen = 0; i < ATTEMPTS; i++) {
        if (rtt[i] >= 0) {
            min = !seen++ || rtt[i] < min ? rtt[i] : min;
            max = rtt[i] > max ? rtt[i] : max;
            sum += rtt[i];
        }
    }
    json_string(quoted_package, sizeof(quoted_package), package_name);
    json_string(quoted_id, sizeof(quoted_id), identifier);
    json_string(quoted_error, sizeof(quoted_error), error);
    snprintf(result, sizeof(result),
             "{\"report_type\":\"network_check\",\"log_type\":\"ping\",\"module_version\":\"standin-1\",\"os\":\"linux\","
             "\"project_id\":%s,\"identifier\":%s,\"host\":%s,\"method\":\"tcp_connect\",\"sample_rate\":%.1f,"
             "\"sent\":%d,\"received\":%d,\"rtt_min_us\":%.0f,\"rtt_avg_us\":%.0f,\"rtt_max_us\":%.0f,\"error\":%s,\"all_succeeded\":%s}",
             quoted_package, quoted_id, quoted_host, sample_rate, ATTEMPTS, received, min * 1000, received ? sum * 1000 / received : 0, max * 1000,
             quoted_error, received == ATTEMPTS ? "true" : "false");
    return received;
}

JNIEXPORT jstring JNICALL Java_com_callalin_platform_network_ping_NXPingBridge_getResult(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, result);
}

#endif
