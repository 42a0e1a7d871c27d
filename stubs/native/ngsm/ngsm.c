/*
 * Stand-in for the native memory-guard engine libngsm.so (com.callalin.ngsm.Ngsm), which is not
 * served here: built for this machine by the pom, it answers init and run at once with SUCCESS
 * and keeps each guarded value in a slot, masked with a per-slot key, behind the handle that
 * NgsmSecuData holds. A handle that is 0, freed, or of another value type is refused. A run
 * verifies the user it is given; GetNgsmToken then makes that user's token for the game's server.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define SLOTS 4096
#define J_NORMAL 1
#define J_FLOAT 2
#define J_DOUBLE 3

typedef struct {
    int type;          /* 0: free */
    uint64_t key;
    uint64_t masked;   /* the value's bits XOR key */
} slot_t;

static slot_t slots[SLOTS];
static uint64_t next_key = 0x9e3779b97f4a7c15ULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static slot_t *slot_of(jlong handle, int type) {
    if (handle <= 0 || handle > SLOTS) return NULL;
    slot_t *s = &slots[handle - 1];
    return s->type == type ? s : NULL;
}

static void put_bits(slot_t *s, uint64_t bits) { s->masked = bits ^ s->key; }
static uint64_t get_bits(const slot_t *s) { return s->masked ^ s->key; }

static uint64_t d2b(double d) { uint64_t b; memcpy(&b, &d, 8); return b; }
static double b2d(uint64_t b) { double d; memcpy(&d, &b, 8); return d; }

static void call_back(JNIEnv *env, jobject ngsm, const char *name, jint code) {
    jclass cls = (*env)->GetObjectClass(env, ngsm);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(I)V");
    if (m != NULL) (*env)->CallVoidMethod(env, ngsm, m, code);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeInit(JNIEnv *env, jobject self, jobject act, jobject ctx, jobject ng, jint key) {
    call_back(env, ng != NULL ? ng : self, "onInitComplete", 0);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeResume(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativePause(JNIEnv *env, jobject self) {}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in 4.7.0");
}

/* the user the last run verified (its npaCode and npsn) and how many runs there were: the token is made for that user only */
static char run_npa[128], run_npsn[64];
static unsigned run_count;

static void copy_utf(JNIEnv *env, jstring text, char *to, size_t size) {
    const char *chars = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(to, size, "%s", chars == NULL ? "" : chars);
    if (chars != NULL) (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeRun(JNIEnv *env, jobject self, jstring url, jstring key) {
    pthread_mutex_lock(&lock);
    copy_utf(env, url, run_npa, sizeof(run_npa));
    copy_utf(env, key, run_npsn, sizeof(run_npsn));
    run_count++;
    pthread_mutex_unlock(&lock);
    call_back(env, self, "onRunComplete", 0);
}

/* the token for the game's server: E5002 before a run verified anyone, E5000 for another user than the run's, else a digest of the user and the run */
JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_GetNgsmToken(JNIEnv *env, jobject self, jstring npaCode, jstring npsn) {
    char npa[128], sn[64], token[128];
    copy_utf(env, npaCode, npa, sizeof(npa));
    copy_utf(env, npsn, sn, sizeof(sn));
    pthread_mutex_lock(&lock);
    if (run_count == 0) {
        snprintf(token, sizeof(token), "E5002");
    } else if (strcmp(npa, run_npa) != 0 || strcmp(sn, run_npsn) != 0) {
        snprintf(token, sizeof(token), "E5000");
    } else {
        uint64_t h = 1469598103934665603ULL; /* FNV-1a over npaCode, npsn and the run's number */
        char data[256];
        int n = snprintf(data, sizeof(data), "%s|%s|%u", npa, sn, run_count);
        for (int i = 0; i < n && i < (int) sizeof(data); i++) h = (h ^ (unsigned char) data[i]) * 1099511628211ULL;
        snprintf(token, sizeof(token), "ngsm.%s.%u.%016llx", sn, run_count, (unsigned long long) h);
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, token);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetTouchPosition(JNIEnv *env, jobject self, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetDragPosition(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat vx, jfloat vy, jint index) {}

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeCreateSecuData(JNIEnv *env, jobject self, jint type) {
    if (type != J_NORMAL && type != J_FLOAT && type != J_DOUBLE) return 0;
    jlong handle = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS; i++) {
        if (slots[i].type == 0) {
            next_key = next_key * 6364136223846793005ULL + 1442695040888963407ULL;
            slots[i].type = type;
            slots[i].key = next_key;
            put_bits(&slots[i], type == J_NORMAL ? 0 : d2b(0.0));
            handle = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuData(JNIEnv *env, jobject self, jlong handle) {
    pthread_mutex_lock(&lock);
    if (handle > 0 && handle <= SLOTS) memset(&slots[handle - 1], 0, sizeof(slot_t));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuDataAll(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    memset(slots, 0, sizeof(slots));
    pthread_mutex_unlock(&lock);
}

/* long values */
static jboolean long_op(jlong handle, jlong value, int op) {
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    slot_t *s = slot_of(handle, J_NORMAL);
    if (s != NULL) {
        int64_t v = (int64_t) get_bits(s);
        v = op == 0 ? value : op > 0 ? v + value : v - value;
        put_bits(s, (uint64_t) v);
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetSecuData(JNIEnv *env, jobject self, jlong h, jlong v) { return long_op(h, v, 0); }
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeAddSecuData(JNIEnv *env, jobject self, jlong h, jlong v) { return long_op(h, v, 1); }
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSubSecuData(JNIEnv *env, jobject self, jlong h, jlong v) { return long_op(h, v, -1); }

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuData(JNIEnv *env, jobject self, jlong handle) {
    jlong v = 0;
    pthread_mutex_lock(&lock);
    slot_t *s = slot_of(handle, J_NORMAL);
    if (s != NULL) v = (jlong) get_bits(s);
    pthread_mutex_unlock(&lock);
    return v;
}

/* float and double values, kept as double bits in a slot of their own type */
static jboolean real_op(jlong handle, int type, double value, int op) {
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&lock);
    slot_t *s = slot_of(handle, type);
    if (s != NULL) {
        double v = b2d(get_bits(s));
        v = op == 0 ? value : op > 0 ? v + value : v - value;
        if (type == J_FLOAT) v = (float) v;
        put_bits(s, d2b(v));
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

static double real_get(jlong handle, int type) {
    double v = 0;
    pthread_mutex_lock(&lock);
    slot_t *s = slot_of(handle, type);
    if (s != NULL) v = b2d(get_bits(s));
    pthread_mutex_unlock(&lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetSecuDataFloat(JNIEnv *env, jobject self, jlong h, jfloat v) { return real_op(h, J_FLOAT, v, 0); }
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeAddSecuDataFloat(JNIEnv *env, jobject self, jlong h, jfloat v) { return real_op(h, J_FLOAT, v, 1); }
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSubSecuDataFloat(JNIEnv *env, jobject self, jlong h, jfloat v) { return real_op(h, J_FLOAT, v, -1); }
JNIEXPORT jfloat JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuDataFloat(JNIEnv *env, jobject self, jlong h) { return (jfloat) real_get(h, J_FLOAT); }

JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetSecuDataDouble(JNIEnv *env, jobject self, jlong h, jdouble v) { return real_op(h, J_DOUBLE, v, 0); }
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeAddSecuDataDouble(JNIEnv *env, jobject self, jlong h, jdouble v) { return real_op(h, J_DOUBLE, v, 1); }
JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSubSecuDataDouble(JNIEnv *env, jobject self, jlong h, jdouble v) { return real_op(h, J_DOUBLE, v, -1); }
JNIEXPORT jdouble JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeGetSecuDataDouble(JNIEnv *env, jobject self, jlong h) { return real_get(h, J_DOUBLE); }
