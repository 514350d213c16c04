/*
 * STAND-IN for libAiwJ, the JNI library of the AIW messaging middleware (aiwj.LibAiwJ), which
 * cannot be had here. It moves the messages through files of a spool folder and answers nothing
 * of its own.
 *
 * Settings (Java system properties):
 *   aiwj.spoolPath  the spool folder (required)
 *   aiwj.spoolEnd   "true": the message loop ends when no message file is left in the folder
 *                   and every message handed over has been ended; otherwise J_GetMessageApl
 *                   waits for the next message file.
 *
 * Files in the spool folder:
 *   NAME.msg   a message put there by the user (224-byte AIW header and data, as received from
 *              the AIW); handed to AIWJ one by one, in name order, and renamed to NAME.got
 *   NAME.snd   each message AIWJ sends for NAME (J_SendMessageApl), appended as sent
 *   NAME.end   the end-of-message status of NAME (J_EndMessageApl/J_EndMessageAplJ);
 *              NAME.got is then renamed to NAME.done
 * A message sent or ended belongs to the taken message (NAME.got) with the same AIW number and
 * log sequence number (header bytes 64 to 69).
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "aiwspool.h"
static int spoolEnd = 0;
static int wkey = 0;

/* LibAiwJ.errno takes the C errno of a failed call. */
static void setErrno(JNIEnv *env, jobject self, int err)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "errno", "I");
    if (f != NULL) (*env)->SetIntField(env, self, f, err);
}

static void setStat(JNIEnv *env, jintArray stat, jint value)
{
    if (stat != NULL) (*env)->SetIntArrayRegion(env, stat, 0, 1, &value);
}

static int fail(JNIEnv *env, jobject self, jintArray stat)
{
    setErrno(env, self, errno);
    setStat(env, stat, -1);
    return -1;
}

static int property(JNIEnv *env, const char *name, char *value, size_t size)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
        "(Ljava/lang/String;)Ljava/lang/String;");
    jstring s = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
    const char *c;
    if (s == NULL) return 0;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(value, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return 1;
}

/* The first NAME.msg in name order; 0 when there is none. *taken counts the NAME.got files. */
static int nextMessage(char *base, int *taken)
{
    DIR *d = opendir(spool);
    struct dirent *e;
    int found = 0;
    *taken = 0;
    if (d == NULL) return -1;
    while ((e = readdir(d)) != NULL) {
        if (hasSuffix(e->d_name, ".got")) ++*taken;
        if (!hasSuffix(e->d_name, ".msg")) continue;
        if (!found || strcmp(e->d_name, base) < 0) {
            snprintf(base, NAME_MAX + 1, "%s", e->d_name);
            found = 1;
        }
    }
    closedir(d);
    if (found) base[strlen(base) - 4] = '\0';
    return found;
}

static int writeFile(const char *base, const char *suffix, const char *mode, const void *data, size_t len)
{
    char path[PATH_MAX];
    FILE *f;
    size_t n;
    snprintf(path, sizeof(path), "%s/%s%s", spool, base, suffix);
    if ((f = fopen(path, mode)) == NULL) return -1;
    n = fwrite(data, 1, len, f);
    if (fclose(f) != 0 || n != len) return -1;
    return 0;
}

static int endMessage(JNIEnv *env, jobject self, jint logstatus, jintArray stat, const char *base)
{
    char text[64], from[PATH_MAX], to[PATH_MAX];
    snprintf(text, sizeof(text), "logstatus=%d\n", (int)logstatus);
    if (writeFile(base, ".end", "w", text, strlen(text)) != 0) return fail(env, self, stat);
    snprintf(from, sizeof(from), "%s/%s.got", spool, base);
    snprintf(to, sizeof(to), "%s/%s.done", spool, base);
    if (rename(from, to) != 0) return fail(env, self, stat);
    setStat(env, stat, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibAiwJ_J_1JNI_1InitApl
  (JNIEnv *env, jobject self, jint count, jobjectArray arg, jintArray stat)
{
    char value[16];
    DIR *d;
    int i;
    for (i = 0; i < count; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, arg, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (strncmp(c, "+WKEY", 5) == 0) wkey = atoi(c + 5);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    if (!property(env, "aiwj.spoolPath", spool, sizeof(spool))) {
        errno = EINVAL;
        return fail(env, self, stat);
    }
    spoolEnd = property(env, "aiwj.spoolEnd", value, sizeof(value)) && strcmp(value, "true") == 0;
    if ((d = opendir(spool)) == NULL) return fail(env, self, stat);
    closedir(d);
    setStat(env, stat, 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibAiwJ_J_1JNI_1StartApl
  (JNIEnv *env, jobject self, jintArray stat)
{
    setStat(env, stat, 0);
    return 0;
}

/* Hands over the next message file. With aiwj.spoolEnd, once no message file is left and every
   message handed over has been ended, it returns 0 with stat 1, which ends AIWJ's message loop. */
JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibAiwJ_J_1JNI_1GetMessageApl
  (JNIEnv *env, jobject self, jintArray wait, jbyteArray msg, jintArray length, jintArray stat)
{
    char base[NAME_MAX + 1], from[PATH_MAX], to[PATH_MAX];
    jint size;
    jbyte *buf;
    FILE *f;
    int found, taken;
    while ((found = nextMessage(base, &taken)) == 0) {
        if (spoolEnd && taken == 0) {
            setStat(env, stat, 1);
            return 0;
        }
        usleep(100000);
    }
    if (found < 0) return fail(env, self, stat);
    snprintf(from, sizeof(from), "%s/%s.msg", spool, base);
    snprintf(to, sizeof(to), "%s/%s.got", spool, base);
    if (rename(from, to) != 0 || (f = fopen(to, "rb")) == NULL) return fail(env, self, stat);
    (*env)->GetIntArrayRegion(env, length, 0, 1, &size);
    buf = (*env)->GetByteArrayElements(env, msg, NULL);
    size = (jint)fread(buf, 1, (size_t)size, f);
    (*env)->ReleaseByteArrayElements(env, msg, buf, 0);
    fclose(f);
    (*env)->SetIntArrayRegion(env, length, 0, 1, &size);
    setStat(env, stat, 0);
    return 0;
}

/* Ends the oldest taken message (first NAME.got in name order). */
JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibAiwJ_J_1JNI_1EndMessageApl
  (JNIEnv *env, jobject self, jint logstatus, jintArray stat)
{
    char base[NAME_MAX + 1];
    DIR *d = opendir(spool);
    struct dirent *e;
    int found = 0;
    if (d == NULL) return fail(env, self, stat);
    while ((e = readdir(d)) != NULL) {
        if (hasSuffix(e->d_name, ".got") && (!found || strcmp(e->d_name, base) < 0)) {
            snprintf(base, sizeof(base), "%s", e->d_name);
            found = 1;
        }
    }
    closedir(d);
    if (!found) {
        errno = ENOENT;
        return fail(env, self, stat);
    }
    base[strlen(base) - 4] = '\0';
    return endMessage(env, self, logstatus, stat, base);
}

JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibAiwJ_J_1JNI_1EndMessageAplJ
  (JNIEnv *env, jobject self, jint logstatus, jintArray stat, jbyteArray message, jint message_len)
{
    char base[NAME_MAX + 1];
    jbyte *buf = (*env)->GetByteArrayElements(env, message, NULL);
    int found = takenMessage((unsigned char *)buf, message_len, base);
    (*env)->ReleaseByteArrayElements(env, message, buf, JNI_ABORT);
    if (!found) return fail(env, self, stat);
    return endMessage(env, self, logstatus, stat, base);
}

JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibAiwJ_J_1JNI_1SendMessageApl
  (JNIEnv *env, jobject self, jint wait, jbyteArray msg, jintArray length, jintArray stat)
{
    char base[NAME_MAX + 1];
    jint len;
    jbyte *buf;
    int rc = -1;
    (*env)->GetIntArrayRegion(env, length, 0, 1, &len);
    buf = (*env)->GetByteArrayElements(env, msg, NULL);
    if (takenMessage((unsigned char *)buf, len, base))
        rc = writeFile(base, ".snd", "ab", buf, (size_t)len);
    (*env)->ReleaseByteArrayElements(env, msg, buf, JNI_ABORT);
    if (rc != 0) return fail(env, self, stat);
    setStat(env, stat, 0);
    return 0;
}

/* The work message key given to J_InitApl as +WKEYn. */
JNIEXPORT jint JNICALL Java_ncr_realgate_aiwj_LibAiwJ_J_1JNI_1GetWorkMsgKeyApl
  (JNIEnv *env, jobject self)
{
    return wkey;
}
