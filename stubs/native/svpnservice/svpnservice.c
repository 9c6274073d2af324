/* Stand-in for the project's native library libsvpnservice: its natives are written with the issues that bring their callers in. */
#include "jni_util.h"
