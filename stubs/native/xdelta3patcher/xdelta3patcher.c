/*
 * Stand-in for the patcher's native xdelta3 decoder, the library "xdelta3patcher" that NXPatcher
 * loads (com.callalin.pub.bar.jni.NXPatcherXDelta3Patch): built for this machine by the pom as
 * libxdelta3patcher.so. The decoding is handed to Debian's xdelta3 command
 * (xdelta3 -d -f -s old diff new); its exit status is the answer (0: the new file was written).
 */
#include <errno.h>
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_callalin_pub_bar_jni_NXPatcherXDelta3Patch_xdelta3Decode(JNIEnv *env, jclass c,
        jstring oldFile, jstring diffFile, jstring newFile) {
    if (oldFile == NULL || diffFile == NULL || newFile == NULL) {
        return -1;
    }
    const char *o = (*env)->GetStringUTFChars(env, oldFile, NULL);
    const char *d = (*env)->GetStringUTFChars(env, diffFile, NULL);
    const char *n = (*env)->GetStringUTFChars(env, newFile, NULL);
    char *argv[] = {"xdelta3", "-d", "-f", "-s", (char *) o, (char *) d, (char *) n, NULL};
    pid_t pid;
    int status = -1;
    int result = posix_spawnp(&pid, "xdelta3", NULL, NULL, argv, environ);
    if (result == 0) {
        while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
        }
        result = status != -1 && WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    } else {
        result = -1;
    }
    (*env)->ReleaseStringUTFChars(env, oldFile, o);
    (*env)->ReleaseStringUTFChars(env, diffFile, d);
    (*env)->ReleaseStringUTFChars(env, newFile, n);
    return result;
}
