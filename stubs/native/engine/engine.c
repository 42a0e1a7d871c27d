/*
 * Stand-in for the game engine's side of the JNI bridges (npaccount/jnisupport), whose native
 * callbacks (OnResult, OnClose, Finalize, ...) the engine's own library implements: built for this
 * machine by the pom as libengine.so. EngineHost binds a bridge class's native methods here; each
 * call is recorded (method, pointer, number, texts) so the engine's view can be read back: the
 * last call, and each of the first LOG calls in order.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>

#define TEXT 8192
#define LOG 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int calls = 0;
static char last[TEXT * 2 + 256];
static char *logged[LOG];

static void copy(JNIEnv *env, jstring s, char *out, size_t size) {
    if (s == NULL) {
        snprintf(out, size, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void record(const char *shape, jlong ptr, jint number, const char *a, const char *b) {
    pthread_mutex_lock(&lock);
    calls++;
    snprintf(last, sizeof(last), "%s|%lld|%d|%s|%s", shape, (long long) ptr, (int) number, a, b);
    if (calls <= LOG) {
        logged[calls - 1] = strdup(last);
    }
    pthread_mutex_unlock(&lock);
}

static void call_j(JNIEnv *env, jclass c, jlong p) { record("J", p, 0, "", ""); }
static void call_ji(JNIEnv *env, jclass c, jlong p, jint n) { record("JI", p, n, "", ""); }
static void call_js(JNIEnv *env, jclass c, jlong p, jstring s) {
    char a[TEXT]; copy(env, s, a, sizeof(a)); record("JS", p, 0, a, "");
}
static void call_jis(JNIEnv *env, jclass c, jlong p, jint n, jstring s) {
    char a[TEXT]; copy(env, s, a, sizeof(a)); record("JIS", p, n, a, "");
}
static void call_jss(JNIEnv *env, jclass c, jlong p, jstring s, jstring t) {
    char a[TEXT], b[TEXT]; copy(env, s, a, sizeof(a)); copy(env, t, b, sizeof(b)); record("JSS", p, 0, a, b);
}
static void call_s(JNIEnv *env, jclass c, jstring s) {
    char a[TEXT]; copy(env, s, a, sizeof(a)); record("S", 0, 0, a, "");
}

/* Binds one static native method of the bridge class to the recorder of its signature. */
JNIEXPORT jboolean JNICALL Java_standin_engine_EngineHost_bind(JNIEnv *env, jclass host, jclass bridge, jstring name, jstring signature) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *s = (*env)->GetStringUTFChars(env, signature, NULL);
    void *fn = NULL;
    if (strcmp(s, "(J)V") == 0) fn = (void *) call_j;
    else if (strcmp(s, "(JI)V") == 0) fn = (void *) call_ji;
    else if (strcmp(s, "(JLjava/lang/String;)V") == 0) fn = (void *) call_js;
    else if (strcmp(s, "(JILjava/lang/String;)V") == 0) fn = (void *) call_jis;
    else if (strcmp(s, "(JLjava/lang/String;Ljava/lang/String;)V") == 0) fn = (void *) call_jss;
    else if (strcmp(s, "(Ljava/lang/String;)V") == 0) fn = (void *) call_s;
    jboolean ok = JNI_FALSE;
    if (fn != NULL) {
        JNINativeMethod method = {(char *) n, (char *) s, fn};
        ok = (*env)->RegisterNatives(env, bridge, &method, 1) == 0 ? JNI_TRUE : JNI_FALSE;
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, signature, s);
    return ok;
}

JNIEXPORT jint JNICALL Java_standin_engine_EngineHost_callCount(JNIEnv *env, jclass host) {
    pthread_mutex_lock(&lock);
    int n = calls;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jstring JNICALL Java_standin_engine_EngineHost_lastCall(JNIEnv *env, jclass host) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, last);
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jstring JNICALL Java_standin_engine_EngineHost_call(JNIEnv *env, jclass host, jint index) {
    pthread_mutex_lock(&lock);
    jstring s = index >= 0 && index < calls && index < LOG ? (*env)->NewStringUTF(env, logged[index]) : NULL;
    pthread_mutex_unlock(&lock);
    return s;
}
