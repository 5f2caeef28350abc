/* Native part of SplashRTX: performHttpsGet does a GET of the given URL and returns the body. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <curl/curl.h>

struct body {
    char *data;
    size_t size;
};

static size_t append(char *chunk, size_t size, size_t count, void *user) {
    struct body *b = user;
    size_t n = size * count;
    char *grown = realloc(b->data, b->size + n + 1);
    if (grown == NULL) {
        return 0;
    }
    b->data = grown;
    memcpy(b->data + b->size, chunk, n);
    b->size += n;
    b->data[b->size] = '\0';
    return n;
}

JNIEXPORT jstring JNICALL
Java_com_renvavo_ibo4k_UI_SplashRTX_performHttpsGet(JNIEnv *env, jobject self, jstring url) {
    struct body b = { NULL, 0 };
    const char *target = url == NULL ? NULL : (*env)->GetStringUTFChars(env, url, NULL);
    CURL *curl = target == NULL ? NULL : curl_easy_init();
    if (curl != NULL) {
        curl_easy_setopt(curl, CURLOPT_URL, target);
        curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
        curl_easy_setopt(curl, CURLOPT_TIMEOUT, 20L);
        curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, append);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, &b);
        if (curl_easy_perform(curl) != CURLE_OK) {
            b.size = 0;
        }
        curl_easy_cleanup(curl);
    }
    if (target != NULL) {
        (*env)->ReleaseStringUTFChars(env, url, target);
    }
    jstring result = (*env)->NewStringUTF(env, b.size > 0 ? b.data : "");
    free(b.data);
    return result;
}
