/* Stand-in for the project's native libraries: helpers shared by every stubs/native library. */
#include <stdlib.h>
#include <string.h>
#include "jni_util.h"

char *jstr_dup(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}
