/* Stand-in for the project's native libraries: small helpers shared by every stubs/native library. */
#ifndef STUB_JNI_UTIL_H
#define STUB_JNI_UTIL_H
#include <jni.h>

/* A malloc'd UTF-8 copy of s ("" for null); the caller frees it. */
char *jstr_dup(JNIEnv *env, jstring s);

#endif
