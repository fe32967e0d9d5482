/* Stand-in for the native game (the C++ game on Cocos2d-x), which is not in this project: each static native
 * method of AppActivity prints its name and arguments on one line of stdout, and appends the same line to the
 * file named by the environment variable GAME_LOG where it is set. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define GAME(name) JNIEXPORT void JNICALL Java_com_alnelia_nuan3_core_AppActivity_##name

/* types has one letter an argument: i an int, s a string, b a byte array (printed in hex). */
static void call(JNIEnv *env, const char *name, const char *types, ...) {
    char *text;
    size_t length;
    FILE *out = open_memstream(&text, &length);
    va_list args;
    va_start(args, types);
    fprintf(out, "%s(", name);
    for (const char *type = types; *type; type++) {
        fputs(type == types ? "" : ", ", out);
        if (*type == 'i') {
            fprintf(out, "%d", va_arg(args, jint));
        } else if (*type == 's') {
            jstring s = va_arg(args, jstring);
            const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
            fputs(chars, out);
            if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
        } else {
            jbyteArray array = va_arg(args, jbyteArray);
            jsize n = array ? (*env)->GetArrayLength(env, array) : 0;
            jbyte *bytes = array ? (*env)->GetByteArrayElements(env, array, NULL) : NULL;
            for (jsize i = 0; i < n; i++) fprintf(out, "%02x", (unsigned char) bytes[i]);
            if (bytes) (*env)->ReleaseByteArrayElements(env, array, bytes, JNI_ABORT);
        }
    }
    va_end(args);
    fputs(")\n", out);
    fclose(out);
    fputs(text, stdout);
    fflush(stdout);
    const char *path = getenv("GAME_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;
    if (log) {
        fputs(text, log);
        fclose(log);
    }
    free(text);
}

GAME(OnLoginCallBackSuccess)(JNIEnv *env, jclass c, jstring userID, jstring name, jstring pictureUrl, jstring accessToken, jint types) {
    call(env, "OnLoginCallBackSuccess", "ssssi", userID, name, pictureUrl, accessToken, types);
}
GAME(OnLoginCallBackFailure)(JNIEnv *env, jclass c, jint code, jint types) {
    call(env, "OnLoginCallBackFailure", "ii", code, types);
}
GAME(onAppBilingCallBack)(JNIEnv *env, jclass c, jint receipt, jstring data) {
    call(env, "onAppBilingCallBack", "is", receipt, data);
}
GAME(onAppBilingDataCallBack)(JNIEnv *env, jclass c, jstring token, jstring data) {
    call(env, "onAppBilingDataCallBack", "ss", token, data);
}
GAME(onAppBilingRestoreAndroidCallBack)(JNIEnv *env, jclass c, jstring productid, jstring token) {
    call(env, "onAppBilingRestoreAndroidCallBack", "ss", productid, token);
}
GAME(onAmazonBilingCallBack)(JNIEnv *env, jclass c, jstring token, jstring receipt, jstring data) {
    call(env, "onAmazonBilingCallBack", "sss", token, receipt, data);
}
GAME(onAmazonBilingCallBackFailure)(JNIEnv *env, jclass c, jstring errorcode, jstring errorString) {
    call(env, "onAmazonBilingCallBackFailure", "ss", errorcode, errorString);
}
GAME(onNetworkState)(JNIEnv *env, jclass c, jint state) {
    call(env, "onNetworkState", "i", state);
}
GAME(downloadProgress)(JNIEnv *env, jclass c, jint taskId, jint soFarBytes, jint totalBytes, jint speed) {
    call(env, "downloadProgress", "iiii", taskId, soFarBytes, totalBytes, speed);
}
GAME(downloadStatus)(JNIEnv *env, jclass c, jint taskId, jstring url) {
    call(env, "downloadStatus", "is", taskId, url);
}
GAME(onGooglePayLog)(JNIEnv *env, jclass c, jstring txt, jstring txt2) {
    call(env, "onGooglePayLog", "ss", txt, txt2);
}
GAME(panoramaDismiss)(JNIEnv *env, jclass c, jbyteArray data, jint isTouchTrackingEnabled) {
    call(env, "panoramaDismiss", "bi", data, isTouchTrackingEnabled);
}
GAME(responseFaceBookInfo)(JNIEnv *env, jclass c, jstring friendsJson) {
    call(env, "responseFaceBookInfo", "s", friendsJson);
}
GAME(onFbShareCallBack)(JNIEnv *env, jclass c, jint type, jstring s1) {
    call(env, "onFbShareCallBack", "is", type, s1);
}
GAME(responseProductIdInfo)(JNIEnv *env, jclass c, jstring productsjson) {
    call(env, "responseProductIdInfo", "s", productsjson);
}
