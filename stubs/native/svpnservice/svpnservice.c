/*
 * Stand-in for the project's native library libsvpnservice: the natives of VpnServiceManager.
 * Each call is handed to the static method of the same name and signature in
 * com.garsadex.natives.SvpnService (stubs/java), which keeps the proxy and tunnel state and sends
 * the status events.
 */
#include "jni_util.h"

static jclass stub;

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    if (stub == NULL) {
        stub = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/garsadex/natives/SvpnService"));
    }
    return (*env)->GetStaticMethodID(env, stub, name, sig);
}

/* The proxy (and its tunnel-probe listener) exists from the library's load. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) {
        method(env, "nativeStopProxy", "()V");
    }
    return JNI_VERSION_1_6;
}

#define CALL(Kind, name, sig, ...) \
    jmethodID m = method(env, #name, sig); \
    return (*env)->CallStatic##Kind##Method(env, stub, m, ##__VA_ARGS__)
#define VSM(ret, name) JNIEXPORT ret JNICALL Java_com_garsadex_ssl_l3vpn_service_VpnServiceManager_##name

VSM(jboolean, nativeStartProxy)(JNIEnv *env, jobject o, jint mode, jint state, jstring runtime, jstring path) {
    CALL(Boolean, nativeStartProxy, "(IILjava/lang/String;Ljava/lang/String;)Z", mode, state, runtime, path);
}
VSM(void, nativeStopProxy)(JNIEnv *env, jobject o) { CALL(Void, nativeStopProxy, "()V"); }
VSM(jint, nativeRestartTun)(JNIEnv *env, jobject o) { CALL(Int, nativeRestartTun, "()I"); }
VSM(void, nativeUpdateState)(JNIEnv *env, jobject o, jint state) { CALL(Void, nativeUpdateState, "(I)V", state); }
VSM(void, nativeUpdateRuntimeInfo)(JNIEnv *env, jobject o, jstring info) { CALL(Void, nativeUpdateRuntimeInfo, "(Ljava/lang/String;)V", info); }
VSM(jint, nativeSetRunTimeInfo)(JNIEnv *env, jobject o, jstring k, jstring v) {
    CALL(Int, nativeSetRunTimeInfo, "(Ljava/lang/String;Ljava/lang/String;)I", k, v);
}
VSM(void, nativeUpdateRclist)(JNIEnv *env, jobject o, jobject list, jstring lanIp) {
    CALL(Void, nativeUpdateRclist, "(Ljava/util/List;Ljava/lang/String;)V", list, lanIp);
}
VSM(void, nativeNetworkChanged)(JNIEnv *env, jobject o, jboolean connected) { CALL(Void, nativeNetworkChanged, "(Z)V", connected); }
