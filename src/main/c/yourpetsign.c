/*
 * libyourpetsign: the native half of dravidor.client.android.sign.NativeLibUtil.
 *
 * sign1 encrypts and sign2 decrypts `data` with the javax.crypto.Cipher handed in
 * (AES/ECB/PKCS5Padding) under the shared key below; sign3 digests `data` (UTF-8) with the
 * java.security.MessageDigest handed in. The context, server, package info, type and mode
 * arguments are accepted as the Java side passes them; the key is the same for every server.
 *
 * The replacement server must use the same 16-byte key.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libyourpetsign.so yourpetsign.c
 */
#include <jni.h>
#include <string.h>

/* AES-128 key shared with the replacement server; may be overridden with -DYOURPETSIGN_KEY=... */
#ifndef YOURPETSIGN_KEY
#define YOURPETSIGN_KEY "PetstarLocalKey1"
#endif

/* Runs cipher.init(opmode, new SecretKeySpec(KEY, "AES")) and returns cipher.doFinal(data).
 * Returns NULL with the Java exception pending when any call fails. */
static jbyteArray run_cipher(JNIEnv *env, jobject cipher, jbyteArray data, const char *mode_field)
{
    jclass cipher_class, key_class;
    jfieldID mode_id;
    jmethodID key_init, init_id, final_id;
    jint opmode;
    jbyteArray key_bytes;
    jstring algorithm;
    jobject key;
    const char *k = YOURPETSIGN_KEY;
    jsize k_len = (jsize) strlen(k);

    if (cipher == NULL || data == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL) {
            (*env)->ThrowNew(env, npe, cipher == NULL ? "cipher" : "data");
        }
        return NULL;
    }

    cipher_class = (*env)->FindClass(env, "javax/crypto/Cipher");
    if (cipher_class == NULL) return NULL;
    mode_id = (*env)->GetStaticFieldID(env, cipher_class, mode_field, "I");
    if (mode_id == NULL) return NULL;
    opmode = (*env)->GetStaticIntField(env, cipher_class, mode_id);

    key_class = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (key_class == NULL) return NULL;
    key_init = (*env)->GetMethodID(env, key_class, "<init>", "([BLjava/lang/String;)V");
    if (key_init == NULL) return NULL;

    key_bytes = (*env)->NewByteArray(env, k_len);
    if (key_bytes == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, key_bytes, 0, k_len, (const jbyte *) k);
    algorithm = (*env)->NewStringUTF(env, "AES");
    if (algorithm == NULL) return NULL;
    key = (*env)->NewObject(env, key_class, key_init, key_bytes, algorithm);
    if (key == NULL) return NULL;

    init_id = (*env)->GetMethodID(env, cipher_class, "init", "(ILjava/security/Key;)V");
    if (init_id == NULL) return NULL;
    (*env)->CallVoidMethod(env, cipher, init_id, opmode, key);
    if ((*env)->ExceptionCheck(env)) return NULL;

    final_id = (*env)->GetMethodID(env, cipher_class, "doFinal", "([B)[B");
    if (final_id == NULL) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, cipher, final_id, data);
}

JNIEXPORT jbyteArray JNICALL
Java_dravidor_client_android_sign_NativeLibUtil_sign1(JNIEnv *env, jobject self, jobject context,
        jint server, jobject package_info, jobject cipher, jbyteArray data, jint type, jint mode)
{
    return run_cipher(env, cipher, data, "ENCRYPT_MODE");
}

JNIEXPORT jbyteArray JNICALL
Java_dravidor_client_android_sign_NativeLibUtil_sign2(JNIEnv *env, jobject self, jobject context,
        jint server, jobject package_info, jobject cipher, jbyteArray data, jint type, jint mode)
{
    return run_cipher(env, cipher, data, "DECRYPT_MODE");
}

/* Returns messageDigest.digest(data.getBytes("UTF-8")). */
JNIEXPORT jbyteArray JNICALL
Java_dravidor_client_android_sign_NativeLibUtil_sign3(JNIEnv *env, jobject self, jobject context,
        jint server, jobject package_info, jobject message_digest, jstring data, jint type)
{
    jclass string_class, digest_class;
    jmethodID get_bytes, digest_id;
    jstring charset;
    jbyteArray bytes;

    if (message_digest == NULL || data == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL) {
            (*env)->ThrowNew(env, npe, message_digest == NULL ? "messageDigest" : "data");
        }
        return NULL;
    }

    string_class = (*env)->FindClass(env, "java/lang/String");
    if (string_class == NULL) return NULL;
    get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    if (get_bytes == NULL) return NULL;
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (charset == NULL) return NULL;
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, data, get_bytes, charset);
    if ((*env)->ExceptionCheck(env)) return NULL;

    digest_class = (*env)->FindClass(env, "java/security/MessageDigest");
    if (digest_class == NULL) return NULL;
    digest_id = (*env)->GetMethodID(env, digest_class, "digest", "([B)[B");
    if (digest_id == NULL) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, message_digest, digest_id, bytes);
}
