/*
 * Stand-in for the network diagnosis natives of the project's native library libhttps
 * (com.garsadex.diagnose.DiagnoseManager). Each call is handed to the static method of the same
 * name and signature in com.garsadex.natives.Diagnose (stubs/java), which runs the diagnosis and
 * calls back the manager's dispatch methods.
 */
#include "jni_util.h"

static jclass diagnose;

static jmethodID method(JNIEnv *env, const char *name, const char *sig) {
    if (diagnose == NULL) {
        diagnose = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/garsadex/natives/Diagnose"));
    }
    return (*env)->GetStaticMethodID(env, diagnose, name, sig);
}

JNIEXPORT jboolean JNICALL Java_com_garsadex_diagnose_DiagnoseManager_startNative(JNIEnv *env, jclass cls, jobject mgr, jstring info) {
    jmethodID m = method(env, "startNative", "(Ljava/lang/Object;Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, diagnose, m, mgr, info);
}

JNIEXPORT void JNICALL Java_com_garsadex_diagnose_DiagnoseManager_cancelNative(JNIEnv *env, jclass cls) {
    (*env)->CallStaticVoidMethod(env, diagnose, method(env, "cancelNative", "()V"));
}
