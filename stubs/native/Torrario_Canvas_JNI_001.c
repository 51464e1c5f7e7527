/*
 * Stand-in for the native renderer library Torrario_Canvas_JNI_001: it draws nothing.
 * It keeps a little state per native id, counts the frames for getFPS and prints
 * one line for each call it is handed, so that the Java side can run.
 */
#include <jni.h>
#include <stdio.h>
#include <time.h>

#define MAX_RENDERERS 64
#define NS_PER_SECOND 1000000000LL

struct renderer
{
	int used;
	jint id;
	int initialized;
	jint width;
	jint height;
	long long second;
	jint frames;
	jint fps;
};

static struct renderer renderers[MAX_RENDERERS];



static long long nowNS(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * NS_PER_SECOND + ts.tv_nsec;
}



/* Returns the state of that id, taking a free slot for it when create is set. */
static struct renderer *find(jint id, int create)
{
	struct renderer *slot = NULL;

	for (int i = 0; i < MAX_RENDERERS; i++)
	{
		if (renderers[i].used && renderers[i].id == id)
			return &renderers[i];

		if (!renderers[i].used && slot == NULL)
			slot = &renderers[i];
	}

	if (create && slot != NULL)
	{
		slot->used = 1;
		slot->id = id;
		slot->second = nowNS();
		return slot;
	}

	return NULL;
}



static jint readInt(JNIEnv *env, jobject event, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, event);
	return (*env)->CallIntMethod(env, event, (*env)->GetMethodID(env, cls, name, "()I"));
}



static void printCall(jint id, const char *method, const char *values)
{
	printf("[native] : %d %s%s\n", (int) id, method, values);
	fflush(stdout);
}



static void printMouse(JNIEnv *env, jint id, const char *method, jobject me)
{
	char values[32];
	snprintf(values, sizeof values, " %d,%d", (int) readInt(env, me, "getX"), (int) readInt(env, me, "getY"));
	printCall(id, method, values);
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_onKeyPressed(JNIEnv *env, jclass cls, jint id, jobject ref, jobject ke)
{
	jclass keyClass = (*env)->GetObjectClass(env, ke);
	jchar c = (*env)->CallCharMethod(env, ke, (*env)->GetMethodID(env, keyClass, "getKeyChar", "()C"));
	char values[16];
	snprintf(values, sizeof values, c > 0x20 && c < 0x7f ? " %c" : " U+%04X", (unsigned int) c);
	printCall(id, "onKeyPressed", values);
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_onMousePressed(JNIEnv *env, jclass cls, jint id, jobject ref, jobject me)
{
	printMouse(env, id, "onMousePressed", me);
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_onMouseReleased(JNIEnv *env, jclass cls, jint id, jobject ref, jobject me)
{
	printMouse(env, id, "onMouseReleased", me);
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_onMouseMoved(JNIEnv *env, jclass cls, jint id, jobject ref, jobject me)
{
	printMouse(env, id, "onMouseMoved", me);
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_onMouseWheel(JNIEnv *env, jclass cls, jint id, jobject ref, jobject me)
{
	char values[16];
	snprintf(values, sizeof values, " %d", (int) readInt(env, me, "getWheelRotation"));
	printCall(id, "onMouseWheel", values);
}



/* The frames drawn during the last whole second since the first frame, 0 once a whole second went by without one. */
JNIEXPORT jint JNICALL Java_com_torrario_canvas_jni_natif_Native_getFPS(JNIEnv *env, jclass cls, jint id)
{
	struct renderer *r = find(id, 0);

	if (r == NULL)
		return 0;

	long long elapsed = nowNS() - r->second;

	if (elapsed < NS_PER_SECOND)
		return r->fps;

	return elapsed < 2 * NS_PER_SECOND ? r->frames : 0;
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_delete(JNIEnv *env, jclass cls, jint id)
{
	struct renderer *r = find(id, 0);

	if (r != NULL)
		*r = (struct renderer) { 0 };

	printCall(id, "delete", "");
}



JNIEXPORT jint JNICALL Java_com_torrario_canvas_jni_natif_Native_initializeGL(JNIEnv *env, jclass cls, jint id, jobject canvas)
{
	struct renderer *r = find(id, 1);

	if (r != NULL)
		r->initialized = 1;

	printCall(id, "initializeGL", "");
	return 0;
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_reshapeGL(JNIEnv *env, jclass cls, jint id, jobject canvas, jint width, jint height)
{
	struct renderer *r = find(id, 1);
	char values[32];

	if (r != NULL)
	{
		r->width = width;
		r->height = height;
	}

	snprintf(values, sizeof values, " %dx%d", (int) width, (int) height);
	printCall(id, "reshapeGL", values);
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_drawGL(JNIEnv *env, jclass cls, jint id, jobject canvas)
{
	struct renderer *r = find(id, 1);

	if (r == NULL)
		return;

	long long elapsed = nowNS() - r->second;

	if (elapsed >= NS_PER_SECOND)
	{
		r->fps = elapsed < 2 * NS_PER_SECOND ? r->frames : 0;
		r->frames = 0;
		r->second += elapsed / NS_PER_SECOND * NS_PER_SECOND;
	}

	r->frames++;
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_releaseGL(JNIEnv *env, jclass cls, jint id, jobject canvas)
{
	struct renderer *r = find(id, 0);

	if (r != NULL)
		r->initialized = 0;

	printCall(id, "releaseGL", "");
}



JNIEXPORT void JNICALL Java_com_torrario_canvas_jni_natif_Native_sleepNatif(JNIEnv *env, jclass cls, jlong delay)
{
	struct timespec ts = { delay / 1000, delay % 1000 * 1000000L };
	nanosleep(&ts, NULL);
}
