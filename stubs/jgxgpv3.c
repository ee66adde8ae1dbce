/*
 * Stand-in for the game's native engine library libjgxgpv3 (not the engine): it takes the calls
 * the Java side makes into the engine and records them, one line each, so that runs and tests can
 * read them back through jgxgpv3.EngineLog. It keeps the object handed to setJavaObject, as the
 * engine does to call the purchase methods later. It draws nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *log_text = NULL;
static size_t log_len = 0;
static jobject java_object = NULL;

/* Copies a Java string (null gives "") into buf. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = '\0';
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

static void record(const char *line)
{
	size_t add = strlen(line) + 1;
	pthread_mutex_lock(&lock);
	log_text = realloc(log_text, log_len + add + 1);
	log_len += sprintf(log_text + log_len, "%s\n", line);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_gpv3purchase_GPV3Purchase_setJavaObject(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	if (java_object != NULL)
		(*env)->DeleteGlobalRef(env, java_object);
	java_object = (*env)->NewGlobalRef(env, obj);
	pthread_mutex_unlock(&lock);
	record("setJavaObject");
}

JNIEXPORT void JNICALL Java_com_zennobex_android_gpv3purchase_GPV3Purchase_nativeOnPurchaseDone(JNIEnv *env, jobject obj,
		jint status, jstring productId, jstring orderId, jstring userData)
{
	char p[512], o[512], u[512], line[1600];
	snprintf(line, sizeof line, "nativeOnPurchaseDone %d|%s|%s|%s", status, text(env, productId, p, sizeof p),
			text(env, orderId, o, sizeof o), text(env, userData, u, sizeof u));
	record(line);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_jgxcore_JNIApp_onLineInput(JNIEnv *env, jobject obj, jint button, jstring value)
{
	char t[1024], line[1100];
	snprintf(line, sizeof line, "onLineInput %d|%s", button, text(env, value, t, sizeof t));
	record(line);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_jgxcore_JNIApp_onOpenOrTakeDone(JNIEnv *env, jobject obj, jstring path)
{
	char t[1024], line[1100];
	snprintf(line, sizeof line, "onOpenOrTakeDone %s", text(env, path, t, sizeof t));
	record(line);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_jgxcore_JNIApp_nativeInit(JNIEnv *env, jobject obj)
{
	record("nativeInit");
}

JNIEXPORT void JNICALL Java_com_zennobex_android_jgxcore_JNIApp_nativeResize(JNIEnv *env, jobject obj, jint w, jint h)
{
	char line[64];
	snprintf(line, sizeof line, "nativeResize %d|%d", w, h);
	record(line);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_jgxcore_JNIApp_nativeRender(JNIEnv *env, jobject obj)
{
	/* A frame: nothing to draw and nothing worth a line. */
}

JNIEXPORT jstring JNICALL Java_jgxgpv3_EngineLog_received(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	jstring s = (*env)->NewStringUTF(env, log_text != NULL ? log_text : "");
	pthread_mutex_unlock(&lock);
	return s;
}

JNIEXPORT void JNICALL Java_jgxgpv3_EngineLog_clear(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	log_len = 0;
	if (log_text != NULL)
		log_text[0] = '\0';
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL Java_jgxgpv3_EngineLog_javaObject(JNIEnv *env, jclass cls)
{
	return java_object;
}
