/*
 * STAND-IN for libPqGetbackJ, the JNI library that gives the POS inquiry report back to the POS
 * (aiwj.LibPqGetback), which cannot be had here. It answers nothing of its own: J_EndGB writes the
 * report it is given into the spool folder of the libAiwJ stand-in.
 *
 * Setting (Java system property): aiwj.spoolPath, the spool folder.
 *
 * The report goes to NAME.rpt, where NAME.got is the message taken by the libAiwJ stand-in with
 * the same AIW number and log sequence number (header bytes 64 to 69) as the inquiry.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>

#include "aiwspool.h"

static void setErrno(JNIEnv *env, jobject self, int err)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "errno", "I");
    if (f != NULL) (*env)->SetIntField(env, self, f, err);
}

static void setState(JNIEnv *env, jintArray state, jint value)
{
    if (state != NULL) (*env)->SetIntArrayRegion(env, state, 0, 1, &value);
}

static int fail(JNIEnv *env, jobject self, jintArray state)
{
    setErrno(env, self, errno);
    setState(env, state, -1);
    return -1;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibPqGetback_J_1JNI_1InitGB
  (JNIEnv *env, jobject self, jint aiw, jshort aiwNo, jintArray state)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
        "(Ljava/lang/String;)Ljava/lang/String;");
    jstring s = (jstring)(*env)->CallStaticObjectMethod(env, sys, get,
        (*env)->NewStringUTF(env, "aiwj.spoolPath"));
    const char *c;
    DIR *d;
    if (s == NULL) {
        errno = EINVAL;
        return fail(env, self, state);
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(spool, sizeof(spool), "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    if ((d = opendir(spool)) == NULL) return fail(env, self, state);
    closedir(d);
    setState(env, state, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibPqGetback_J_1JNI_1StartGB
  (JNIEnv *env, jobject self, jbyteArray message, jint message_len, jlong lastTime,
   jlong aplTime, jlong dummyTime, jintArray state)
{
    setState(env, state, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibPqGetback_J_1JNI_1EndGB
  (JNIEnv *env, jobject self, jbyteArray message, jint message_len, jbyteArray report,
   jint reportLen, jintArray state)
{
    char base[NAME_MAX + 1], path[PATH_MAX];
    jbyte *msg = (*env)->GetByteArrayElements(env, message, NULL);
    int found = takenMessage((unsigned char *)msg, message_len, base);
    jbyte *rpt;
    FILE *f;
    size_t n;
    (*env)->ReleaseByteArrayElements(env, message, msg, JNI_ABORT);
    if (!found) return fail(env, self, state);
    snprintf(path, sizeof(path), "%s/%s.rpt", spool, base);
    if ((f = fopen(path, "wb")) == NULL) return fail(env, self, state);
    rpt = (*env)->GetByteArrayElements(env, report, NULL);
    n = fwrite(rpt, 1, (size_t)reportLen, f);
    (*env)->ReleaseByteArrayElements(env, report, rpt, JNI_ABORT);
    if (fclose(f) != 0 || n != (size_t)reportLen) return fail(env, self, state);
    setState(env, state, 0);
    return 0;
}
