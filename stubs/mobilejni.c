/*
 * Stand-in for the native library mobilejni behind wrap/Wrap, with the natives that are called.
 * getMobileInfo gives a value that no signing key's modulus matches, so LockOverlay's key check
 * stays in force; getMobileInc gives no extra broadcast actions.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_smart_mobile_lin_wrap_Wrap_getMobileInfo(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "-");
}

JNIEXPORT jstring JNICALL Java_com_smart_mobile_lin_wrap_Wrap_getMobileInc(JNIEnv *env, jclass cls)
{
    return NULL;
}
