/*
 * Stand-in for the SDK core's native library libgarsadexsdk, which SFSecuritySDK.loadSDK loads:
 * the natives of SFSecuritySDK, SFAuthEntry, SFLineEntry, SFTunnelEntry, SFServerSelector,
 * SFOnlineEntry, SFMultiProcessesEntry, ActivityLifeManager and DownloadRequest. Each call is
 * handed, with the calling object (or class) first, to the static method of the same name in
 * com.garsadex.natives.SdkCore (stubs/java), which speaks to the server and makes the callbacks.
 */
#include "jni_util.h"

static jclass stub;

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    if (stub == NULL) {
        stub = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/garsadex/natives/SdkCore"));
    }
    return (*env)->GetStaticMethodID(env, stub, name, sig);
}

#define CALL(Kind, name, sig, ...) \
    jmethodID m = method(env, #name, sig); \
    return (*env)->CallStatic##Kind##Method(env, stub, m, o, ##__VA_ARGS__)
#define SDK(ret, name) JNIEXPORT ret JNICALL Java_com_garsadex_sdk_SFSecuritySDK_##name
#define ENTRY(cls, ret, name) JNIEXPORT ret JNICALL Java_com_garsadex_sdk_entry_##cls##_##name
#define S jstring
#define Z jboolean
#define O "Ljava/lang/Object;"
#define STR "Ljava/lang/String;"
#define MAP "Ljava/util/Map;"

SDK(jlong, initNative)(JNIEnv *env, jobject o, jint type, jint flags, S dir) { CALL(Long, initNative, "(" O "II" STR ")J", type, flags, dir); }
SDK(void, unInitNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, unInitNative, "(" O "J)V", p); }
SDK(void, setDeviceIdNative)(JNIEnv *env, jobject o, jlong p, S id) { CALL(Void, setDeviceIdNative, "(" O "J" STR ")V", p, id); }
SDK(void, cancelNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, cancelNative, "(" O "J)V", p); }
SDK(void, logoutNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, logoutNative, "(" O "J)V", p); }
SDK(void, startSessionAuthNative)(JNIEnv *env, jobject o, jlong p, S url, S s) { CALL(Void, startSessionAuthNative, "(" O "J" STR STR ")V", p, url, s); }
SDK(Z, startAutoTicketNative)(JNIEnv *env, jobject o, jlong p) { CALL(Boolean, startAutoTicketNative, "(" O "J)Z", p); }
SDK(S, getSessionNative)(JNIEnv *env, jobject o, jlong p) { CALL(Object, getSessionNative, "(" O "J)" STR, p); }
SDK(Z, allowResetPasswordNative)(JNIEnv *env, jobject o, jlong p) { CALL(Boolean, allowResetPasswordNative, "(" O "J)Z", p); }
SDK(void, resetPasswordNative)(JNIEnv *env, jobject o, jlong p, S a, S b, jobject l) { CALL(Void, resetPasswordNative, "(" O "J" STR STR "Lcom/garsadex/sdk/base/SFResetPasswordListener;)V", p, a, b, l); }
SDK(void, getPswStrategyNative)(JNIEnv *env, jobject o, jlong p, jobject l) { CALL(Void, getPswStrategyNative, "(" O "JLcom/garsadex/sdk/base/SFGetPswStrategyListener;)V", p, l); }
SDK(void, setOptionNative)(JNIEnv *env, jobject o, jlong p, S k, S v) { CALL(Void, setOptionNative, "(" O "J" STR STR ")V", p, k, v); }
SDK(void, setWhiteAppListNative)(JNIEnv *env, jobject o, jlong p, jobjectArray a, jobjectArray s) { CALL(Void, setWhiteAppListNative, "(" O "J[" STR "[" STR ")V", p, a, s); }
SDK(Z, setNetworkWhitelistNative)(JNIEnv *env, jobject o, jlong p, S w) { CALL(Boolean, setNetworkWhitelistNative, "(" O "J" STR ")Z", p, w); }
SDK(S, getValueForKeyNative)(JNIEnv *env, jobject o, jlong p, S k) { CALL(Object, getValueForKeyNative, "(" O "J" STR ")" STR, p, k); }
SDK(void, setValueForKeyNative)(JNIEnv *env, jobject o, jlong p, S k, S v) { CALL(Void, setValueForKeyNative, "(" O "J" STR STR ")V", p, k, v); }
SDK(Z, needProcessNative)(JNIEnv *env, jobject o, jlong p, S r) { CALL(Boolean, needProcessNative, "(" O "J" STR ")Z", p, r); }
SDK(void, uploadLogNative)(JNIEnv *env, jobject o, jlong p, S k, S z) { CALL(Void, uploadLogNative, "(" O "J" STR STR ")V", p, k, z); }
SDK(void, refuseUploadLogNative)(JNIEnv *env, jobject o, jlong p, S k) { CALL(Void, refuseUploadLogNative, "(" O "J" STR ")V", p, k); }

ENTRY(SFAuthEntry, void, startPrimaryAuthNative)(JNIEnv *env, jobject o, jlong p, S url, jint t, S path, jobject params, jint mode) { CALL(Void, startPrimaryAuthNative, "(" O "J" STR "I" STR MAP "I)V", p, url, t, path, params, mode); }
ENTRY(SFAuthEntry, void, doSecondaryAuthNative)(JNIEnv *env, jobject o, jlong p, jint t, jobject params) { CALL(Void, doSecondaryAuthNative, "(" O "JI" MAP ")V", p, t, params); }
ENTRY(SFAuthEntry, void, reGetRandCodeNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, reGetRandCodeNative, "(" O "J)V", p); }
ENTRY(SFAuthEntry, jint, getAuthStatusNative)(JNIEnv *env, jobject o, jlong p) { CALL(Int, getAuthStatusNative, "(" O "J)I", p); }
ENTRY(SFLineEntry, void, startSelectLineNative)(JNIEnv *env, jobject o, jlong p, S url) { CALL(Void, startSelectLineNative, "(" O "J" STR ")V", p, url); }
ENTRY(SFLineEntry, void, cancelNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, cancelNative, "(" O "J)V", p); }
ENTRY(SFTunnelEntry, void, startTunnelNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, startTunnelNative, "(" O "J)V", p); }
ENTRY(SFTunnelEntry, void, stopTunnelNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, stopTunnelNative, "(" O "J)V", p); }
ENTRY(SFServerSelector, void, probeNative)(JNIEnv *env, jobject o, S url, jint t) { CALL(Void, probeNative, "(" O STR "I)V", url, t); }

ENTRY(SFOnlineEntry, void, changeOnlineStateNative)(JNIEnv *env, jobject o, jlong p, jint s) { CALL(Void, changeOnlineStateNative, "(" O "JI)V", p, s); }
ENTRY(SFOnlineEntry, void, changeOnlineStateWithoutRequestNative)(JNIEnv *env, jobject o, jlong p, jint s) { CALL(Void, changeOnlineStateWithoutRequestNative, "(" O "JI)V", p, s); }
ENTRY(SFOnlineEntry, jint, queryStateNative)(JNIEnv *env, jobject o, jlong p) { CALL(Int, queryStateNative, "(" O "J)I", p); }
ENTRY(SFOnlineEntry, void, setAutoOnlineEnableNative)(JNIEnv *env, jobject o, jlong p, Z e) { CALL(Void, setAutoOnlineEnableNative, "(" O "JZ)V", p, e); }
ENTRY(SFOnlineEntry, jobject, getOnlineInfoNative)(JNIEnv *env, jobject o, jlong p) { CALL(Object, getOnlineInfoNative, "(" O "J)" MAP, p); }

ENTRY(SFMultiProcessesEntry, void, initNative)(JNIEnv *env, jobject o, jlong p) { CALL(Void, initNative, "(" O "J)V", p); }
ENTRY(SFMultiProcessesEntry, S, getBroadcastEncodeFlag)(JNIEnv *env, jobject o, jlong p) { CALL(Object, getBroadcastEncodeFlag, "(" O "J)" STR, p); }
ENTRY(SFMultiProcessesEntry, Z, isBroadcastFlag)(JNIEnv *env, jobject o, jlong p, S f) { CALL(Boolean, isBroadcastFlag, "(" O "J" STR ")Z", p, f); }
ENTRY(SFMultiProcessesEntry, void, doMultiProcessesActionNative)(JNIEnv *env, jobject o, jlong p, S t, S c) { CALL(Void, doMultiProcessesActionNative, "(" O "J" STR STR ")V", p, t, c); }

#define ALM(name) JNIEXPORT void JNICALL Java_com_garsadex_sdk_lifecyclemonitor_ActivityLifeManager_##name(JNIEnv *env, jclass o) { CALL(Void, name, "(" O ")V"); }
ALM(becomeFront)
ALM(becomeBack)
ALM(willBecomeBack)
ALM(didBecomeFront)

#define DR(ret, name) JNIEXPORT ret JNICALL Java_com_garsadex_sdk_atrust_nativeFileDownload_DownloadRequest_##name
DR(jlong, download)(JNIEnv *env, jobject o, jobject params, jobject res, jobject progress) { CALL(Long, download, "(" O "Lcom/garsadex/sdk/atrust/nativeFileDownload/DownloadParams;" O O ")J", params, res, progress); }
DR(void, cancel)(JNIEnv *env, jobject o, jlong p) { CALL(Void, cancel, "(" O "J)V", p); }
DR(void, destroy)(JNIEnv *env, jobject o, jlong p) { CALL(Void, destroy, "(" O "J)V", p); }
