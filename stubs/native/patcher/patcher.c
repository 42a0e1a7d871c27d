/*
 * Stand-in for the game engine's patcher library (libpatcher, which NXPatcher loads): its JNI
 * functions are the engine's side of com.callalin.patcher.JavaNXPatcher, the static native
 * callbacks through which the patcher answers the engine (nativePatcherInitResult,
 * nativeCheckResourceResult, nativeNewOnComplete, ... and the older checkVersion / download ones).
 * Built for this machine by the pom as libpatcher.so. Each call is recorded as
 * "name(argument, ...)" (arrays as [a, b], a null as null), so that what the engine got can be
 * read back through standin.patcher.PatcherEngine: the number of calls and each of the first LOG.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TEXT 8192
#define LOG 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int calls = 0;
static char *logged[LOG];

/* A call's text as it is built: the name, then each argument appended. */
typedef struct {
    char text[TEXT];
    size_t used;
    int args;
} Call;

static void append(Call *c, const char *format, ...) {
    if (c->used >= sizeof(c->text) - 1) {
        return;
    }
    va_list list;
    va_start(list, format);
    int n = vsnprintf(c->text + c->used, sizeof(c->text) - c->used, format, list);
    va_end(list);
    if (n > 0) {
        c->used += (size_t) n;
        if (c->used > sizeof(c->text) - 1) {
            c->used = sizeof(c->text) - 1;
        }
    }
}

static void start(Call *c, const char *name) {
    c->used = 0;
    c->args = 0;
    c->text[0] = '\0';
    append(c, "%s(", name);
}

static void next(Call *c) {
    if (c->args++ > 0) {
        append(c, ", ");
    }
}

static void arg_long(Call *c, jlong v) { next(c); append(c, "%lld", (long long) v); }
static void arg_int(Call *c, jint v) { next(c); append(c, "%d", (int) v); }
static void arg_bool(Call *c, jboolean v) { next(c); append(c, "%s", v ? "true" : "false"); }

static void text(JNIEnv *env, Call *c, jstring s) {
    if (s == NULL) {
        append(c, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    append(c, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void arg_string(JNIEnv *env, Call *c, jstring s) { next(c); text(env, c, s); }

static void arg_strings(JNIEnv *env, Call *c, jobjectArray a) {
    next(c);
    if (a == NULL) {
        append(c, "null");
        return;
    }
    append(c, "[");
    jsize n = (*env)->GetArrayLength(env, a);
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
        append(c, i > 0 ? ", " : "");
        text(env, c, s);
        (*env)->DeleteLocalRef(env, s);
    }
    append(c, "]");
}

static void arg_ints(JNIEnv *env, Call *c, jintArray a) {
    next(c);
    if (a == NULL) {
        append(c, "null");
        return;
    }
    append(c, "[");
    jsize n = (*env)->GetArrayLength(env, a);
    jint *values = (*env)->GetIntArrayElements(env, a, NULL);
    for (jsize i = 0; i < n; i++) {
        append(c, i > 0 ? ", %d" : "%d", (int) values[i]);
    }
    (*env)->ReleaseIntArrayElements(env, a, values, JNI_ABORT);
    append(c, "]");
}

static void record(Call *c) {
    append(c, ")");
    pthread_mutex_lock(&lock);
    if (calls < LOG) {
        logged[calls] = strdup(c->text);
    }
    calls++;
    pthread_mutex_unlock(&lock);
}

/* the eight sizes both progress and result calls carry: total, then current download */
static void sizes(Call *c, jlong totalSize, jlong downloadedSize, jint totalFileCount, jint downloadedFileCount,
                  jlong currentTotalSize, jlong currentDownloadedSize, jint currentTotalFileCount, jint currentDownloadedFileCount) {
    arg_long(c, totalSize); arg_long(c, downloadedSize); arg_int(c, totalFileCount); arg_int(c, downloadedFileCount);
    arg_long(c, currentTotalSize); arg_long(c, currentDownloadedSize); arg_int(c, currentTotalFileCount); arg_int(c, currentDownloadedFileCount);
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_callalin_patcher_JavaNXPatcher_##name

/* API V3 */

NATIVE(nativePatcherInitResult)(JNIEnv *env, jclass cls, jboolean result, jint code, jstring message) {
    Call c; start(&c, "nativePatcherInitResult");
    arg_bool(&c, result); arg_int(&c, code); arg_string(env, &c, message);
    record(&c);
}

NATIVE(nativeCheckBuildResult)(JNIEnv *env, jclass cls, jint code, jint errorCode, jstring errorMsg) {
    Call c; start(&c, "nativeCheckBuildResult");
    arg_int(&c, code); arg_int(&c, errorCode); arg_string(env, &c, errorMsg);
    record(&c);
}

NATIVE(nativeCheckPatchVersionResult)(JNIEnv *env, jclass cls, jint index, jint errorCode, jstring errorMsg) {
    Call c; start(&c, "nativeCheckPatchVersionResult");
    arg_int(&c, index); arg_int(&c, errorCode); arg_string(env, &c, errorMsg);
    record(&c);
}

NATIVE(nativeCheckResourceProgress)(JNIEnv *env, jclass cls, jint verified, jint total) {
    Call c; start(&c, "nativeCheckResourceProgress");
    arg_int(&c, verified); arg_int(&c, total);
    record(&c);
}

NATIVE(nativeCheckResourceResult)(JNIEnv *env, jclass cls, jlong totalSize, jlong downloadedSize, jint totalFileCount,
                                  jint downloadedFileCount, jlong currentTotalSize, jlong currentDownloadedSize,
                                  jint currentTotalFileCount, jint currentDownloadedFileCount, jint patchStatus,
                                  jobjectArray names, jintArray fileCount, jint version, jint errorCode, jstring errorMsg) {
    Call c; start(&c, "nativeCheckResourceResult");
    sizes(&c, totalSize, downloadedSize, totalFileCount, downloadedFileCount,
          currentTotalSize, currentDownloadedSize, currentTotalFileCount, currentDownloadedFileCount);
    arg_int(&c, patchStatus); arg_strings(env, &c, names); arg_ints(env, &c, fileCount);
    arg_int(&c, version); arg_int(&c, errorCode); arg_string(env, &c, errorMsg);
    record(&c);
}

NATIVE(nativeNewOnDownloadProgress)(JNIEnv *env, jclass cls, jlong totalSize, jlong downloadedSize, jint totalFileCount,
                                    jint downloadedFileCount, jlong currentTotalSize, jlong currentDownloadedSize,
                                    jint currentTotalFileCount, jint currentDownloadedFileCount) {
    Call c; start(&c, "nativeNewOnDownloadProgress");
    sizes(&c, totalSize, downloadedSize, totalFileCount, downloadedFileCount,
          currentTotalSize, currentDownloadedSize, currentTotalFileCount, currentDownloadedFileCount);
    record(&c);
}

NATIVE(nativeNewOnFileDownloaded)(JNIEnv *env, jclass cls, jstring name, jstring filePath) {
    Call c; start(&c, "nativeNewOnFileDownloaded");
    arg_string(env, &c, name); arg_string(env, &c, filePath);
    record(&c);
}

NATIVE(nativeNewOnComplete)(JNIEnv *env, jclass cls, jobjectArray names, jobjectArray path, jint targetVersion,
                            jint errorCode, jstring errorMessage) {
    Call c; start(&c, "nativeNewOnComplete");
    arg_strings(env, &c, names); arg_strings(env, &c, path); arg_int(&c, targetVersion);
    arg_int(&c, errorCode); arg_string(env, &c, errorMessage);
    record(&c);
}

NATIVE(nativeValidateResourceProgress)(JNIEnv *env, jclass cls, jint validated, jint total) {
    Call c; start(&c, "nativeValidateResourceProgress");
    arg_int(&c, validated); arg_int(&c, total);
    record(&c);
}

NATIVE(nativeValidateResourceResult)(JNIEnv *env, jclass cls, jint errorCode, jstring message) {
    Call c; start(&c, "nativeValidateResourceResult");
    arg_int(&c, errorCode); arg_string(env, &c, message);
    record(&c);
}

/* API V2: checkVersion (and verifyResource) and its download */

NATIVE(nativeCheckVersionOnError)(JNIEnv *env, jclass cls, jint code, jstring errorMessage) {
    Call c; start(&c, "nativeCheckVersionOnError");
    arg_int(&c, code); arg_string(env, &c, errorMessage);
    record(&c);
}

NATIVE(nativeCheckVersionOnProgress)(JNIEnv *env, jclass cls, jint currentCount, jint total) {
    Call c; start(&c, "nativeCheckVersionOnProgress");
    arg_int(&c, currentCount); arg_int(&c, total);
    record(&c);
}

NATIVE(nativeCheckVersionOnResult)(JNIEnv *env, jclass cls, jlong totalSize, jlong downloadedSize, jint totalFileCount,
                                   jint downloadedFileCount, jlong currentTotalSize, jlong currentDownloadedSize,
                                   jint currentTotalFileCount, jint currentDownloadedFileCount, jint buildStatus, jint patchStatus) {
    Call c; start(&c, "nativeCheckVersionOnResult");
    sizes(&c, totalSize, downloadedSize, totalFileCount, downloadedFileCount,
          currentTotalSize, currentDownloadedSize, currentTotalFileCount, currentDownloadedFileCount);
    arg_int(&c, buildStatus); arg_int(&c, patchStatus);
    record(&c);
}

NATIVE(nativeDownloadOnComplete)(JNIEnv *env, jclass cls, jobjectArray names, jobjectArray path) {
    Call c; start(&c, "nativeDownloadOnComplete");
    arg_strings(env, &c, names); arg_strings(env, &c, path);
    record(&c);
}

NATIVE(nativeDownloadOnError)(JNIEnv *env, jclass cls, jint errorCode, jstring errorMessage, jint fileCount, jlong fileSize) {
    Call c; start(&c, "nativeDownloadOnError");
    arg_int(&c, errorCode); arg_string(env, &c, errorMessage); arg_int(&c, fileCount); arg_long(&c, fileSize);
    record(&c);
}

NATIVE(nativeDownloadOnProgress)(JNIEnv *env, jclass cls, jlong totalSize, jlong downloadedSize, jint totalFileCount,
                                 jint downloadedFileCount, jlong currentTotalSize, jlong currentDownloadedSize,
                                 jint currentTotalFileCount, jint currentDownloadedFileCount, jint buildStatus, jint patchStatus) {
    Call c; start(&c, "nativeDownloadOnProgress");
    sizes(&c, totalSize, downloadedSize, totalFileCount, downloadedFileCount,
          currentTotalSize, currentDownloadedSize, currentTotalFileCount, currentDownloadedFileCount);
    arg_int(&c, buildStatus); arg_int(&c, patchStatus);
    record(&c);
}

NATIVE(nativeDownloadOnStop)(JNIEnv *env, jclass cls) {
    Call c; start(&c, "nativeDownloadOnStop");
    record(&c);
}

NATIVE(nativeDownloadOnDownloaded)(JNIEnv *env, jclass cls, jstring filename, jstring filepath) {
    Call c; start(&c, "nativeDownloadOnDownloaded");
    arg_string(env, &c, filename); arg_string(env, &c, filepath);
    record(&c);
}

/* the engine's view, read back */

JNIEXPORT jint JNICALL Java_standin_patcher_PatcherEngine_callCount(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int n = calls;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jstring JNICALL Java_standin_patcher_PatcherEngine_call(JNIEnv *env, jclass cls, jint index) {
    pthread_mutex_lock(&lock);
    jstring s = index >= 0 && index < calls && index < LOG ? (*env)->NewStringUTF(env, logged[index]) : NULL;
    pthread_mutex_unlock(&lock);
    return s;
}
