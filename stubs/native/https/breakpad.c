/*
 * Stand-in for the Breakpad crash handler behind BreakpadUtils.init (libhttps). On a fatal signal
 * it writes a dump (signal, fault address, process, pid, thread, time) to
 * <dir>/crash-<process>--<yyyyMMdd-HHmmss>.dmp, the names Log's pruning keeps five of, then hands
 * the signal on to the handler that was there before (in a Java VM its own handler, which takes
 * back the signals it uses itself and ends a real crash with abort, caught here as SIGABRT).
 */
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>
#include "jni_util.h"

static const int signals[] = {SIGSEGV, SIGBUS, SIGILL, SIGFPE, SIGABRT};
#define NSIG_HANDLED (sizeof signals / sizeof signals[0])
static struct sigaction previous[NSIG_HANDLED];
static char prefix[1024];
static long utc_offset;

static void write_dump(int sig, siginfo_t *info) {
    char path[1200], text[512];
    struct tm tm;
    time_t now = time(NULL) + utc_offset;
    gmtime_r(&now, &tm); /* local time, without the locks of localtime_r */
    size_t n = strlen(prefix);
    memcpy(path, prefix, n);
    strftime(path + n, sizeof path - n, "%Y%m%d-%H%M%S.dmp", &tm);
    int fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (fd < 0) return;
    int len = snprintf(text, sizeof text, "signal %d (%s) code %d\nfault address %p\npid %d tid %ld\nfile %s\n",
                       sig, strsignal(sig), info ? info->si_code : 0, info ? info->si_addr : NULL,
                       (int) getpid(), (long) syscall(SYS_gettid), path);
    if (write(fd, text, (size_t) len) < 0) { /* nothing more can be done in a crash */ }
    close(fd);
}

static void on_signal(int sig, siginfo_t *info, void *context) {
    size_t i = 0;
    while (i < NSIG_HANDLED && signals[i] != sig) i++;
    struct sigaction *old = &previous[i];
    if (sig != SIGABRT && (old->sa_flags & SA_SIGINFO) && old->sa_sigaction) {
        old->sa_sigaction(sig, info, context); /* returns only when it has handled the signal */
        return;
    }
    if (sig != SIGABRT && old->sa_handler != SIG_DFL && old->sa_handler != SIG_IGN) {
        old->sa_handler(sig);
        return;
    }
    write_dump(sig, info);
    sigaction(sig, old, NULL);
    raise(sig);
}

JNIEXPORT void JNICALL Java_com_garsadex_bugreport_breakpad_BreakpadUtils_init(JNIEnv *env, jclass cls, jstring path, jstring processName) {
    char *dir = jstr_dup(env, path), *proc = jstr_dup(env, processName);
    snprintf(prefix, sizeof prefix, "%s/crash-%s--", dir, proc);
    free(dir);
    free(proc);
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    utc_offset = tm.tm_gmtoff;
    struct sigaction action;
    memset(&action, 0, sizeof action);
    action.sa_sigaction = on_signal;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK;
    sigemptyset(&action.sa_mask);
    for (size_t i = 0; i < NSIG_HANDLED; i++) {
        struct sigaction old;
        sigaction(signals[i], &action, &old);
        if (old.sa_sigaction != on_signal) previous[i] = old; /* a second init keeps the first chain */
    }
}
