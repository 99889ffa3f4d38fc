/*
 * Stand-in for the app's native libraries (libtoughboxagentnativelib.so and
 * libtoughboxclientnativelib.so), which can't be had here. The build compiles this file once for
 * each, with LIB naming the library and PREFIX the JNI prefix of its *PluginJni class.
 * SendCommand("SetAppDir", arg) keeps arg as the app dir; any other command queues one response,
 * "<command> <argument>", and SendCommand returns how many responses then wait. GetResponse takes
 * the oldest, or "" when none waits. Calls come from Cordova's thread pool, so a mutex guards all.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CAT2(a, b) a##b
#define CAT(a, b) CAT2(a, b)
#define JNI(name) CAT(PREFIX, name)
#define STR2(x) #x
#define STR(x) STR2(x)

struct response {
    struct response *next;
    char text[];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct response *oldest, *newest;
static int waiting;
static char *app_dir;

JNIEXPORT jint JNICALL JNI(SendCommand)(JNIEnv *env, jclass cls, jstring com, jstring arg) {
    const char *command = (*env)->GetStringUTFChars(env, com, NULL);
    const char *argument = (*env)->GetStringUTFChars(env, arg, NULL);
    pthread_mutex_lock(&lock);
    if (strcmp(command, "SetAppDir") == 0) {
        free(app_dir);
        app_dir = strdup(argument);
    } else {
        size_t size = strlen(command) + strlen(argument) + 2;
        struct response *r = malloc(sizeof *r + size);
        snprintf(r->text, size, "%s %s", command, argument);
        r->next = NULL;
        if (newest) newest->next = r; else oldest = r;
        newest = r;
        waiting++;
    }
    jint count = waiting;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, com, command);
    (*env)->ReleaseStringUTFChars(env, arg, argument);
    return count;
}

JNIEXPORT jstring JNICALL JNI(GetResponse)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    struct response *r = oldest;
    if (r) {
        oldest = r->next;
        if (!oldest) newest = NULL;
        waiting--;
    }
    pthread_mutex_unlock(&lock);
    jstring text = (*env)->NewStringUTF(env, r ? r->text : "");
    free(r);
    return text;
}

JNIEXPORT jstring JNICALL JNI(stringFromJNI)(JNIEnv *env, jclass cls) {
    char line[4096];
    pthread_mutex_lock(&lock);
    snprintf(line, sizeof line, "%s app dir %s", STR(LIB), app_dir ? app_dir : "");
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, line);
}
