/*
 * Stand-in for libgameapp, the game's C++ engine and renderer, which is not in these sources.
 * One JNI function for each native method of cn.galtatro.cos.GameRenderer, each doing nothing,
 * so that the Java side loads and runs. doCMethod returns NULL: the engine has no handler.
 */
#include <jni.h>

#define GR(name) Java_cn_galtatro_cos_GameRenderer_##name

JNIEXPORT jbyteArray JNICALL GR(doCMethod)(JNIEnv *env, jclass cls, jstring method, jbyteArray data) { return NULL; }
JNIEXPORT void JNICALL GR(renderFrame)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL GR(initGame)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL GR(resizeWindow)(JNIEnv *env, jobject obj, jint w, jint h) {}
JNIEXPORT void JNICALL GR(releaseGame)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL GR(onTouchDown)(JNIEnv *env, jobject obj, jint n, jfloat x, jfloat y, jint pid) {}
JNIEXPORT void JNICALL GR(onTouchMove)(JNIEnv *env, jobject obj, jint n, jfloatArray x, jfloatArray y, jintArray pid) {}
JNIEXPORT void JNICALL GR(onTouchUp)(JNIEnv *env, jobject obj, jint n, jfloat x, jfloat y, jint pid) {}
JNIEXPORT void JNICALL GR(onKeyDown)(JNIEnv *env, jobject obj, jint keyCode) {}
JNIEXPORT void JNICALL GR(onPause)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL GR(onResume)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL GR(onStop)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL GR(onNativeImageLoaded)(JNIEnv *env, jobject obj, jint w, jint h, jintArray pixels) {}
JNIEXPORT void JNICALL GR(setEditResult)(JNIEnv *env, jobject obj, jstring result) {}
JNIEXPORT void JNICALL GR(setLanguage)(JNIEnv *env, jobject obj, jint lang) {}
JNIEXPORT void JNICALL GR(setApkFile)(JNIEnv *env, jobject obj, jstring str) {}
JNIEXPORT void JNICALL GR(setFilesDir)(JNIEnv *env, jobject obj, jstring str) {}
JNIEXPORT void JNICALL GR(setCacheDir)(JNIEnv *env, jobject obj, jstring str) {}
JNIEXPORT void JNICALL GR(setSDCardDir)(JNIEnv *env, jobject obj, jstring str) {}
JNIEXPORT void JNICALL GR(sendChatMsg)(JNIEnv *env, jobject obj, jstring str) {}
