/*
 * Stand-in for the logging natives of the project's native library (com.garsadex.bugreport.logger.Log).
 * Lines at or above the print level go to standard output; lines at or above the write level are
 * appended to the log file that initLogFile opened. Levels are android.util.Log's (2 VERBOSE .. 7 FATAL).
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>
#include "jni_util.h"

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;
static int print_level = 4;
static int write_level = 2;
static FILE *log_file;
static FILE *vpn_info_file;
static FILE *vpn_flux_file;

static const char *level_name(int level) {
    static const char *names[] = {"VERBOS", "DEBUG", "INFO", "WARN", "ERROR", "FATAL"};
    return (level >= 2 && level <= 7) ? names[level - 2] : "INFO";
}

static void timestamp(char *buf, size_t len) {
    struct timeval tv;
    struct tm tm;
    gettimeofday(&tv, NULL);
    localtime_r(&tv.tv_sec, &tm);
    size_t n = strftime(buf, len, "%Y-%m-%d %H:%M:%S", &tm);
    snprintf(buf + n, len - n, ".%03ld", (long) (tv.tv_usec / 1000));
}

/* Replaces the file held in *slot by path opened for appending; false when it can't be opened. */
static jboolean reopen(FILE **slot, JNIEnv *env, jstring path) {
    char *p = jstr_dup(env, path);
    FILE *f = fopen(p, "a");
    free(p);
    pthread_mutex_lock(&log_lock);
    if (*slot) fclose(*slot);
    *slot = f;
    pthread_mutex_unlock(&log_lock);
    return f != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_bugreport_logger_Log_initLogFile(JNIEnv *env, jclass cls, jstring path, jint bufferSize) {
    jboolean ok = reopen(&log_file, env, path);
    if (ok && bufferSize > 0) setvbuf(log_file, NULL, _IOFBF, (size_t) bufferSize);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_bugreport_logger_Log_initVpnInfoFile(JNIEnv *env, jclass cls, jstring path) {
    return reopen(&vpn_info_file, env, path);
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_bugreport_logger_Log_initVpnFluxFile(JNIEnv *env, jclass cls, jstring path, jstring packageName) {
    if (!reopen(&vpn_flux_file, env, path)) return JNI_FALSE;
    char *pkg = jstr_dup(env, packageName);
    char ts[32];
    timestamp(ts, sizeof ts);
    pthread_mutex_lock(&log_lock);
    fprintf(vpn_flux_file, "%s package=%s\n", ts, pkg);
    fflush(vpn_flux_file);
    pthread_mutex_unlock(&log_lock);
    free(pkg);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_nWriteVpnInfo(JNIEnv *env, jclass cls, jstring key, jstring value) {
    char *k = jstr_dup(env, key), *v = jstr_dup(env, value);
    char ts[32];
    timestamp(ts, sizeof ts);
    pthread_mutex_lock(&log_lock);
    if (vpn_info_file) {
        fprintf(vpn_info_file, "%s %s=%s\n", ts, k, v);
        fflush(vpn_info_file);
    }
    pthread_mutex_unlock(&log_lock);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_flushLog(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&log_lock);
    if (log_file) fflush(log_file);
    pthread_mutex_unlock(&log_lock);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_setLogLevel(JNIEnv *env, jclass cls, jint level) {
    print_level = level;
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_setWriteFileLevel(JNIEnv *env, jclass cls, jint level) {
    write_level = level;
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_logger_Log_nativeLog(JNIEnv *env, jclass cls, jint level, jstring tag, jstring msg) {
    if (level < print_level && (log_file == NULL || level < write_level)) return;
    char *t = jstr_dup(env, tag), *m = jstr_dup(env, msg);
    char ts[32];
    timestamp(ts, sizeof ts);
    pthread_mutex_lock(&log_lock);
    if (level >= print_level) {
        printf("%s %s/%s: %s\n", ts, level_name(level), t, m);
        fflush(stdout);
    }
    if (log_file && level >= write_level) {
        fprintf(log_file, "%s %d %s/%s: %s\n", ts, (int) getpid(), level_name(level), t, m);
        if (level >= 6) fflush(log_file);
    }
    pthread_mutex_unlock(&log_lock);
    free(t);
    free(m);
}
