/*
 * Stand-in for the project's native library libauth_forward: the natives of GarsadexAuthForward,
 * DeviceIDManger and AuthNativesManager. Each call is handed to the static method of the same
 * name and signature in com.garsadex.natives.AuthForward (stubs/java), which speaks to the gateway
 * and makes the callbacks.
 */
#include "jni_util.h"

static jclass stub;

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    if (stub == NULL) {
        stub = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/garsadex/natives/AuthForward"));
    }
    return (*env)->GetStaticMethodID(env, stub, name, sig);
}

#define CALL(Kind, name, sig, ...) \
    jmethodID m = method(env, #name, sig); \
    return (*env)->CallStatic##Kind##Method(env, stub, m, ##__VA_ARGS__)
#define GAF(ret, name) JNIEXPORT ret JNICALL Java_com_garsadex_ssl_easyapp_GarsadexAuthForward_##name
#define S jstring
#define Z jboolean

GAF(jint, nVpnInit)(JNIEnv *env, jobject o, jlong ip, jint port, jint flag, Z r) { CALL(Int, nVpnInit, "(JIIZ)I", ip, port, flag, r); }
GAF(void, nUpdateVpnInfo)(JNIEnv *env, jobject o, jlong ip, jint port) { CALL(Void, nUpdateVpnInfo, "(JI)V", ip, port); }
GAF(jint, nSetLoginParam)(JNIEnv *env, jobject o, S k, S v, Z r) { CALL(Int, nSetLoginParam, "(Ljava/lang/String;Ljava/lang/String;Z)I", k, v, r); }
GAF(void, nClearAuthProperties)(JNIEnv *env, jobject o) { CALL(Void, nClearAuthProperties, "()V"); }
GAF(jint, nVpnLogin)(JNIEnv *env, jobject o, jint type, Z r) { CALL(Int, nVpnLogin, "(IZ)I", type, r); }
GAF(jint, nVpnRelogin)(JNIEnv *env, jobject o, Z r) { CALL(Int, nVpnRelogin, "(Z)I", r); }
GAF(jint, nVpnCancelLogin)(JNIEnv *env, jobject o, Z r) { CALL(Int, nVpnCancelLogin, "(Z)I", r); }
GAF(jint, nRegetSmsCode)(JNIEnv *env, jobject o) { CALL(Int, nRegetSmsCode, "()I"); }
GAF(jint, nVpnGetRndCode)(JNIEnv *env, jobject o, Z r) { CALL(Int, nVpnGetRndCode, "(Z)I", r); }
GAF(S, nChangePassword)(JNIEnv *env, jobject o, S a, S b) { CALL(Object, nChangePassword, "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", a, b); }
GAF(jint, nVpnLogout)(JNIEnv *env, jobject o, Z r) { CALL(Int, nVpnLogout, "(Z)I", r); }
GAF(jint, nVpnQuit)(JNIEnv *env, jobject o, Z r) { CALL(Int, nVpnQuit, "(Z)I", r); }
GAF(jint, nVpnGetLocalStatus)(JNIEnv *env, jobject o) { CALL(Int, nVpnGetLocalStatus, "()I"); }
GAF(S, nGetTwfid)(JNIEnv *env, jobject o) { CALL(Object, nGetTwfid, "()Ljava/lang/String;"); }
GAF(void, nSetTwfid)(JNIEnv *env, jobject o, S t) { CALL(Void, nSetTwfid, "(Ljava/lang/String;)V", t); }
GAF(void, nCleanSession)(JNIEnv *env, jobject o) { CALL(Void, nCleanSession, "()V"); }
GAF(S, nGetResultProperty)(JNIEnv *env, jobject o, S k) { CALL(Object, nGetResultProperty, "(Ljava/lang/String;)Ljava/lang/String;", k); }
GAF(S, nGetTicketInfo)(JNIEnv *env, jobject o, S k) { CALL(Object, nGetTicketInfo, "(Ljava/lang/String;)Ljava/lang/String;", k); }
GAF(S, nGetLocalRclist)(JNIEnv *env, jobject o, Z l) { CALL(Object, nGetLocalRclist, "(Z)Ljava/lang/String;", l); }
GAF(S, nGetSmsPhoneNum)(JNIEnv *env, jobject o) { CALL(Object, nGetSmsPhoneNum, "()Ljava/lang/String;"); }
GAF(S, nGetSmsCountdown)(JNIEnv *env, jobject o) { CALL(Object, nGetSmsCountdown, "()Ljava/lang/String;"); }
GAF(S, nGetChallengeMessage)(JNIEnv *env, jobject o) { CALL(Object, nGetChallengeMessage, "()Ljava/lang/String;"); }
GAF(S, nGetPasswordPolicy)(JNIEnv *env, jobject o) { CALL(Object, nGetPasswordPolicy, "()Ljava/lang/String;"); }
GAF(S, nVpnGeterr)(JNIEnv *env, jobject o, Z r) { CALL(Object, nVpnGeterr, "(Z)Ljava/lang/String;", r); }
GAF(jint, nVpnGetErrorCode)(JNIEnv *env, jobject o) { CALL(Int, nVpnGetErrorCode, "()I"); }
GAF(void, nVpnSetErrorCode)(JNIEnv *env, jobject o, jint c, Z r) { CALL(Void, nVpnSetErrorCode, "(IZ)V", c, r); }
GAF(void, nVpnSeterr)(JNIEnv *env, jobject o, S e, Z r) { CALL(Void, nVpnSeterr, "(Ljava/lang/String;Z)V", e, r); }
GAF(S, nVpnGetAuthMessage)(JNIEnv *env, jobject o) { CALL(Object, nVpnGetAuthMessage, "()Ljava/lang/String;"); }
GAF(void, nSetTcpMode)(JNIEnv *env, jobject o) { CALL(Void, nSetTcpMode, "()V"); }
GAF(jint, nStartForward)(JNIEnv *env, jobject o) { CALL(Int, nStartForward, "()I"); }
GAF(S, nGetLoginAuthConf)(JNIEnv *env, jobject o, S k) { CALL(Object, nGetLoginAuthConf, "(Ljava/lang/String;)Ljava/lang/String;", k); }
GAF(jint, nSetLoginAuthConf)(JNIEnv *env, jobject o, S k, S v) { CALL(Int, nSetLoginAuthConf, "(Ljava/lang/String;Ljava/lang/String;)I", k, v); }
GAF(S, nVpnQueryHardID)(JNIEnv *env, jobject o, Z r) { CALL(Object, nVpnQueryHardID, "(Z)Ljava/lang/String;", r); }
GAF(S, nVpnGetVersion)(JNIEnv *env, jobject o, Z r) { CALL(Object, nVpnGetVersion, "(Z)Ljava/lang/String;", r); }
GAF(S, nGetPastAuthEmm)(JNIEnv *env, jobject o) { CALL(Object, nGetPastAuthEmm, "()Ljava/lang/String;"); }
GAF(S, getCertSubject)(JNIEnv *env, jobject o, S f, S p) { CALL(Object, getCertSubject, "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", f, p); }

JNIEXPORT jint JNICALL Java_com_garsadex_ssl_common_DeviceIDManger_storeDeviceId(JNIEnv *env, jobject o, S mac, S id, S model) {
    CALL(Int, storeDeviceId, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", mac, id, model);
}

JNIEXPORT S JNICALL Java_com_garsadex_ssl_service_auth_AuthNativesManager_nEncryptoMobileId(JNIEnv *env, jobject o, S id) {
    CALL(Object, nEncryptoMobileId, "(Ljava/lang/String;)Ljava/lang/String;", id);
}
