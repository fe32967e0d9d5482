/* Stand-in for the native game (the C++ game on Cocos2d-x), which is not in this project: each static native
 * method of AppActivity prints its name and arguments on one line of stdout, and appends the same line to the
 * file named by the environment variable GAME_LOG where it is set. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GAME(name) JNIEXPORT void JNICALL Java_com_alnelia_nuan3_core_AppActivity_##name

static void line(const char *format, ...) {
    va_list args;
    const char *path = getenv("GAME_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;
    va_start(args, format); vprintf(format, args); va_end(args);
    putchar('\n'); fflush(stdout);
    if (log) {
        va_start(args, format); vfprintf(log, format, args); va_end(args);
        fputc('\n', log); fclose(log);
    }
}

static char *text(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("null");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

GAME(OnLoginCallBackSuccess)(JNIEnv *env, jclass c, jstring userID, jstring name, jstring pictureUrl, jstring accessToken, jint types) {
    char *a = text(env, userID), *b = text(env, name), *d = text(env, pictureUrl), *e = text(env, accessToken);
    line("OnLoginCallBackSuccess(%s, %s, %s, %s, %d)", a, b, d, e, types);
    free(a); free(b); free(d); free(e);
}
GAME(OnLoginCallBackFailure)(JNIEnv *env, jclass c, jint code, jint types) {
    line("OnLoginCallBackFailure(%d, %d)", code, types);
}
GAME(onAppBilingCallBack)(JNIEnv *env, jclass c, jint receipt, jstring data) {
    char *a = text(env, data);
    line("onAppBilingCallBack(%d, %s)", receipt, a);
    free(a);
}
GAME(onAppBilingDataCallBack)(JNIEnv *env, jclass c, jstring token, jstring data) {
    char *a = text(env, token), *b = text(env, data);
    line("onAppBilingDataCallBack(%s, %s)", a, b);
    free(a); free(b);
}
GAME(onAppBilingRestoreAndroidCallBack)(JNIEnv *env, jclass c, jstring productid, jstring token) {
    char *a = text(env, productid), *b = text(env, token);
    line("onAppBilingRestoreAndroidCallBack(%s, %s)", a, b);
    free(a); free(b);
}
GAME(onAmazonBilingCallBack)(JNIEnv *env, jclass c, jstring token, jstring receipt, jstring data) {
    char *a = text(env, token), *b = text(env, receipt), *d = text(env, data);
    line("onAmazonBilingCallBack(%s, %s, %s)", a, b, d);
    free(a); free(b); free(d);
}
GAME(onAmazonBilingCallBackFailure)(JNIEnv *env, jclass c, jstring errorcode, jstring errorString) {
    char *a = text(env, errorcode), *b = text(env, errorString);
    line("onAmazonBilingCallBackFailure(%s, %s)", a, b);
    free(a); free(b);
}
GAME(onNetworkState)(JNIEnv *env, jclass c, jint state) {
    line("onNetworkState(%d)", state);
}
GAME(downloadProgress)(JNIEnv *env, jclass c, jint taskId, jint soFarBytes, jint totalBytes, jint speed) {
    line("downloadProgress(%d, %d, %d, %d)", taskId, soFarBytes, totalBytes, speed);
}
GAME(downloadStatus)(JNIEnv *env, jclass c, jint taskId, jstring url) {
    char *a = text(env, url);
    line("downloadStatus(%d, %s)", taskId, a);
    free(a);
}
GAME(onGooglePayLog)(JNIEnv *env, jclass c, jstring txt, jstring txt2) {
    char *a = text(env, txt), *b = text(env, txt2);
    line("onGooglePayLog(%s, %s)", a, b);
    free(a); free(b);
}
GAME(panoramaDismiss)(JNIEnv *env, jclass c, jbyteArray data, jint isTouchTrackingEnabled) {
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    char *hex = calloc(2 * n + 1, 1);
    jbyte *bytes = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    for (jsize i = 0; i < n; i++) sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
    if (bytes) (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    line("panoramaDismiss(%s, %d)", hex, isTouchTrackingEnabled);
    free(hex);
}
GAME(responseFaceBookInfo)(JNIEnv *env, jclass c, jstring type) {
    char *a = text(env, type);
    line("responseFaceBookInfo(%s)", a);
    free(a);
}
GAME(onFbShareCallBack)(JNIEnv *env, jclass c, jint type, jstring s1) {
    char *a = text(env, s1);
    line("onFbShareCallBack(%d, %s)", type, a);
    free(a);
}
GAME(responseProductIdInfo)(JNIEnv *env, jclass c, jstring productsjson) {
    char *a = text(env, productsjson);
    line("responseProductIdInfo(%s)", a);
    free(a);
}
