/*
 * STAND-IN for the host link library libHstmsgJ, which cannot be had here.
 * It implements the native methods of ncr.realgate.tools.HstmsgJ with plain files in a spool
 * folder; it answers nothing of its own.
 *
 * Spool folder: the Java system property "hstmsg.spool" (default "target/hostspool"),
 * created when missing.
 * J_HstmsgExecute writes what it was sent:
 *     <spool>/<store>-<term>-<tx>.req       the transaction bytes (sendTx)
 *     <spool>/<store>-<term>-<tx>.req.hdr   the 48-byte store header (sendStoreHdr)
 * When the caller waits (waitTime of 2 seconds or more) it hands back the answer that the user
 * placed for the request, through HstmsgJ.setRcvTx and, when present, setRcvStoreHdr:
 *     <spool>/<store>-<term>-<tx>.ans       the transaction bytes of the host's answer
 *     <spool>/<store>-<term>-<tx>.ans.hdr   (optional) the store header of the answer
 * An answer that was handed back is renamed to .ans.done (and .ans.hdr.done), so it answers
 * one request. With no answer there, the wait runs out as with a silent host: the call returns
 * -1 after waitTime seconds, with errStatus 1 and errNo ETIMEDOUT.
 * Values of its own (there is no middleware to ask): J_HstmsgGetSequence counts the sends of this
 * process, 0, 1, 2, ...; J_HstmsgGetMyServerID gives the Java system property "hstmsg.serverID"
 * (hex, as the server IDs of HostMsgSend), 0 when it is not set.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define SLOTS 64

/* what J_HstmsgPrepare was told, by unique ID, for J_HstmsgExecute to name the files */
static struct { int used, unique, store, term, tx; } slots[SLOTS];
static int next_slot, sequence;

/* the Java system property, or dflt */
static void property(JNIEnv *env, const char *name, const char *dflt, char *buf, size_t len)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring def = (*env)->NewStringUTF(env, dflt);
    jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key, def);
    const char *s = (*env)->GetStringUTFChars(env, val, NULL);
    snprintf(buf, len, "%s", s);
    (*env)->ReleaseStringUTFChars(env, val, s);
}

static void spool_dir(JNIEnv *env, char *buf, size_t len)
{
    property(env, "hstmsg.spool", "target/hostspool", buf, len);
    mkdir(buf, 0777);
}

static int write_file(const char *path, JNIEnv *env, jbyteArray data, jint len)
{
    FILE *f = fopen(path, "wb");
    jbyte *b;
    if (f == NULL)
        return -1;
    b = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(b, 1, (size_t)len, f);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return fclose(f);
}

/* hands the file to HstmsgJ.<setter>(byte[],int); returns 0, or -1 when there is no file */
static int hand_back(JNIEnv *env, jobject self, const char *path, const char *setter)
{
    FILE *f = fopen(path, "rb");
    char *buf;
    long n;
    jbyteArray arr;
    if (f == NULL)
        return -1;
    fseek(f, 0, SEEK_END);
    n = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(n > 0 ? (size_t)n : 1);
    n = (long)fread(buf, 1, (size_t)n, f);
    fclose(f);
    arr = (*env)->NewByteArray(env, (jsize)n);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize)n, (jbyte *)buf);
    free(buf);
    (*env)->CallVoidMethod(env, self,
                           (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), setter, "([BI)V"),
                           arr, (jint)n);
    return 0;
}

static void set_error(JNIEnv *env, jobject self, int status, int no)
{
    jclass c = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, c, "setErrStatus", "(I)V"), (jint)status);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, c, "setErrNo", "(I)V"), (jint)no);
}

JNIEXPORT jint JNICALL Java_ncr_realgate_tools_HstmsgJ_J_1HstmsgGetSequence
  (JNIEnv *env, jobject self, jint store, jint term, jint tx)
{
    return __sync_fetch_and_add(&sequence, 1);
}

JNIEXPORT jint JNICALL Java_ncr_realgate_tools_HstmsgJ_J_1HstmsgPrepare
  (JNIEnv *env, jobject self, jint store, jint term, jint tx, jint seq, jint unique)
{
    int i = __sync_fetch_and_add(&next_slot, 1) % SLOTS;
    slots[i].used = 1;
    slots[i].unique = unique;
    slots[i].store = store;
    slots[i].term = term;
    slots[i].tx = tx;
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_tools_HstmsgJ_J_1HstmsgCancel
  (JNIEnv *env, jobject self, jint unique)
{
    int i;
    for (i = 0; i < SLOTS; i++)
        if (slots[i].used && slots[i].unique == unique)
            slots[i].used = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_tools_HstmsgJ_J_1HstmsgExecute
  (JNIEnv *env, jobject self, jint unique, jbyteArray storeHdr, jbyteArray sendTx, jint sendTxLength,
   jint output, jint sendType, jint dstId, jint srcId, jint waitTime)
{
    char dir[1024], base[1200], path[1300], done[1400];
    int i, found = -1;
    time_t end;
    for (i = 0; i < SLOTS; i++)
        if (slots[i].used && slots[i].unique == unique)
            found = i;
    if (found < 0) {
        set_error(env, self, 2, EINVAL);  /* no J_HstmsgPrepare for this ID */
        return -1;
    }
    spool_dir(env, dir, sizeof dir);
    snprintf(base, sizeof base, "%s/%d-%d-%d", dir, slots[found].store, slots[found].term, slots[found].tx);
    snprintf(path, sizeof path, "%s.req.hdr", base);
    if (write_file(path, env, storeHdr, (*env)->GetArrayLength(env, storeHdr)) != 0) {
        set_error(env, self, 3, errno);
        return -1;
    }
    snprintf(path, sizeof path, "%s.req", base);
    if (write_file(path, env, sendTx, sendTxLength) != 0) {
        set_error(env, self, 3, errno);
        return -1;
    }
    if (waitTime < 2)
        return 0;
    snprintf(path, sizeof path, "%s.ans", base);
    for (end = time(NULL) + waitTime;;) {
        struct stat st;
        if (stat(path, &st) == 0)
            break;
        if (time(NULL) >= end) {
            set_error(env, self, 1, ETIMEDOUT);
            return -1;
        }
        {
            struct timespec ts = {0, 100000000L};
            nanosleep(&ts, NULL);
        }
    }
    hand_back(env, self, path, "setRcvTx");
    snprintf(done, sizeof done, "%s.done", path);
    rename(path, done);
    snprintf(path, sizeof path, "%s.ans.hdr", base);
    if (hand_back(env, self, path, "setRcvStoreHdr") == 0) {
        snprintf(done, sizeof done, "%s.done", path);
        rename(path, done);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_tools_HstmsgJ_J_1HstmsgSendCheck
  (JNIEnv *env, jobject self, jint svrId)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_ncr_realgate_tools_HstmsgJ_J_1HstmsgGetMyServerID
  (JNIEnv *env, jobject self)
{
    char id[32];
    property(env, "hstmsg.serverID", "0", id, sizeof id);
    return (jint)strtol(id, NULL, 16);
}
