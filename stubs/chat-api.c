/*
 * Stand-in for the native chat core chat-api (libchat-api.so): GammaCoreBase's two natives, each
 * handed on to the in-memory chat peer com.mivolia.gammashell.core.ChatApiPeer, which does the work.
 */
#include <jni.h>

#define PEER "com/mivolia/gammashell/core/ChatApiPeer"

JNIEXPORT void JNICALL Java_com_mivolia_gammashell_core_GammaCoreBase_nativeInitGammaCore(
        JNIEnv *env, jclass cls, jobject core, jstring dir, jstring deviceId) {
    jclass peer = (*env)->FindClass(env, PEER);
    jmethodID init = (*env)->GetStaticMethodID(env, peer, "init",
            "(Lcom/mivolia/gammashell/core/GammaCoreBase;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, peer, init, core, dir, deviceId);
}

JNIEXPORT jboolean JNICALL Java_com_mivolia_gammashell_core_GammaCoreBase_nativeRequest(
        JNIEnv *env, jclass cls, jlong seqId, jstring method, jbyteArray payload) {
    jclass peer = (*env)->FindClass(env, PEER);
    jmethodID request = (*env)->GetStaticMethodID(env, peer, "request", "(JLjava/lang/String;[B)Z");
    return (*env)->CallStaticBooleanMethod(env, peer, request, seqId, method, payload);
}
