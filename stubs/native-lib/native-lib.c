/*
 * Stand-in for the game's native engine, libnative-lib.so, which is not rebuilt here.
 * One JNI function per native method the Java code declares. Each call writes one line naming
 * the call and its arguments to standard output, so a run shows what the engine received, and
 * returns a plain value that lets the Java code go on. The lines are also kept, and with the
 * answers of the calls that return a value, reached through stubs/java/nativelib/EngineStandIn.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define APP(name) Java_com_dorrovo_v3x_AppActivity_native_1##name
#define RLX(name) Java_com_dorrovo_kosmikrevenge_rlxApplication_##name

static char *record;
static size_t recordLength;

static jint quitAnswer = 0, fullscreenAnswer = 1, joystickSetupAnswer = 0, compatibleAnswer = 1;

static void say(const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    printf("%s\n", line);
    fflush(stdout);
    size_t length = strlen(line);
    record = realloc(record, recordLength + length + 2);
    memcpy(record + recordLength, line, length);
    record[recordLength + length] = '\n';
    recordLength += length + 1;
    record[recordLength] = 0;
}

static void sayString(JNIEnv *env, const char *format, jstring value)
{
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    say(format, text ? text : "null");
    if (text)
        (*env)->ReleaseStringUTFChars(env, value, text);
}

JNIEXPORT void JNICALL APP(onStart)(JNIEnv *env, jclass cls) { say("native_onStart()"); }
JNIEXPORT void JNICALL APP(onStop)(JNIEnv *env, jclass cls) { say("native_onStop()"); }
JNIEXPORT void JNICALL APP(onDestroy)(JNIEnv *env, jclass cls) { say("native_onDestroy()"); }
JNIEXPORT void JNICALL APP(onPause)(JNIEnv *env, jclass cls) { say("native_onPause()"); }
JNIEXPORT void JNICALL APP(onDrawFrame)(JNIEnv *env, jclass cls) { say("native_onDrawFrame()"); }
JNIEXPORT void JNICALL APP(onLicenseExpired)(JNIEnv *env, jclass cls) { say("native_onLicenseExpired()"); }

JNIEXPORT void JNICALL APP(onResume__Landroid_content_Context_2Landroid_app_Activity_2)(
    JNIEnv *env, jclass cls, jobject context, jobject activity)
{
    say("native_onResume(context, activity)");
}

JNIEXPORT void JNICALL APP(onResume__)(JNIEnv *env, jclass cls) { say("native_onResume()"); }

JNIEXPORT jint JNICALL APP(onQuitRequested)(JNIEnv *env, jclass cls)
{
    say("native_onQuitRequested() = %d", quitAnswer);
    return quitAnswer;
}

JNIEXPORT jint JNICALL APP(onEnterFullscreen)(JNIEnv *env, jclass cls)
{
    say("native_onEnterFullscreen() = %d", fullscreenAnswer);
    return fullscreenAnswer;
}

JNIEXPORT jint JNICALL APP(onJoystickSetup)(JNIEnv *env, jclass cls)
{
    say("native_onJoystickSetup() = %d", joystickSetupAnswer);
    return joystickSetupAnswer;
}

JNIEXPORT jint JNICALL APP(isCompatible)(JNIEnv *env, jclass cls)
{
    say("native_isCompatible() = %d", compatibleAnswer);
    return compatibleAnswer;
}

JNIEXPORT void JNICALL APP(onKeyEvent)(JNIEnv *env, jclass cls, jint keyCode, jint action)
{
    say("native_onKeyEvent(%d, %d)", keyCode, action);
}

JNIEXPORT void JNICALL APP(onJoystickButton)(JNIEnv *env, jclass cls, jint button, jint action)
{
    say("native_onJoystickButton(%d, %d)", button, action);
}

JNIEXPORT void JNICALL APP(onJoystickAxisMoved)(JNIEnv *env, jclass cls, jint axis, jint value, jint device)
{
    say("native_onJoystickAxisMoved(%d, %d, %d)", axis, value, device);
}

JNIEXPORT void JNICALL APP(onJoystickConnected)(JNIEnv *env, jclass cls, jint device, jint vendor, jint product)
{
    say("native_onJoystickConnected(%d, %d, %d)", device, vendor, product);
}

JNIEXPORT void JNICALL APP(onIabQueueCallback)(JNIEnv *env, jclass cls, jint request, jint response, jstring json)
{
    char format[64];
    snprintf(format, sizeof format, "native_onIabQueueCallback(%d, %d, %%s)", request, response);
    sayString(env, format, json);
}

JNIEXPORT void JNICALL APP(onInitUUID)(JNIEnv *env, jclass cls, jstring uuid)
{
    sayString(env, "native_onInitUUID(%s)", uuid);
}

JNIEXPORT void JNICALL APP(onInitLanguage)(JNIEnv *env, jclass cls, jstring language)
{
    sayString(env, "native_onInitLanguage(%s)", language);
}

JNIEXPORT void JNICALL APP(onInitUserName)(JNIEnv *env, jclass cls, jstring name)
{
    sayString(env, "native_onInitUserName(%s)", name);
}

JNIEXPORT void JNICALL APP(onInitFS)(JNIEnv *env, jclass cls, jstring internalPath, jstring externalPath, jint mode)
{
    const char *internal = (*env)->GetStringUTFChars(env, internalPath, NULL);
    const char *external = (*env)->GetStringUTFChars(env, externalPath, NULL);
    say("native_onInitFS(%s, %s, %d)", internal, external, mode);
    (*env)->ReleaseStringUTFChars(env, internalPath, internal);
    (*env)->ReleaseStringUTFChars(env, externalPath, external);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AnalyticsAPI_nativeSetPushImpact(JNIEnv *env, jclass cls, jint impact)
{
    say("nativeSetPushImpact(%d)", impact);
}

JNIEXPORT void JNICALL RLX(setSku)(JNIEnv *env, jclass cls, jint sku)
{
    say("setSku(%d)", sku);
}

JNIEXPORT void JNICALL RLX(onSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height, jint rotation)
{
    say("onSurfaceChanged(%d, %d, %d)", width, height, rotation);
}

JNIEXPORT void JNICALL RLX(onInit)(JNIEnv *env, jclass cls, jint flags)
{
    say("onInit(0x%x)", flags);
}

JNIEXPORT void JNICALL RLX(onTouchEvent)(JNIEnv *env, jclass cls, jint pointer, jfloat x, jfloat y, jint action, jlong time)
{
    say("onTouchEvent(%d, %.1f, %.1f, %d, %lld)", pointer, x, y, action, (long long) time);
}

JNIEXPORT jstring JNICALL Java_nativelib_EngineStandIn_calls(JNIEnv *env, jclass cls)
{
    jstring lines = (*env)->NewStringUTF(env, record ? record : "");
    recordLength = 0;
    if (record)
        record[0] = 0;
    return lines;
}

JNIEXPORT void JNICALL Java_nativelib_EngineStandIn_answer(JNIEnv *env, jclass cls, jstring call, jint value)
{
    const char *name = (*env)->GetStringUTFChars(env, call, NULL);
    if (!strcmp(name, "native_onQuitRequested")) quitAnswer = value;
    else if (!strcmp(name, "native_onEnterFullscreen")) fullscreenAnswer = value;
    else if (!strcmp(name, "native_onJoystickSetup")) joystickSetupAnswer = value;
    else if (!strcmp(name, "native_isCompatible")) compatibleAnswer = value;
    (*env)->ReleaseStringUTFChars(env, call, name);
}
