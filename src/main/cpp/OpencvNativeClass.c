/*
 * Light-code decoder behind OpencvNativeClass.imageDecode. A lamp flickering at its own rate
 * shows, through the rolling shutter, as horizontal bands whose period in rows is its code.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_sdk_itri_com_itrisdklibrary_OpencvNativeClass_imageDecode(JNIEnv *env, jclass clazz,
                                                              jint height, jint width, jbyteArray data) {
    jsize length = (*env)->GetArrayLength(env, data);
    char result[16] = "0";
    if (height <= 0 || width <= 0) {
        return (*env)->NewStringUTF(env, result);
    }
    /* Each row is followed by its padding; the last row may lack it. */
    long stride = (length + height - 1) / height;
    if ((long) (height - 1) * stride + width > length) {
        return (*env)->NewStringUTF(env, result);
    }
    jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
    double *rows = malloc(sizeof(double) * height);
    double lowest = 255, highest = 0;
    for (int r = 0; r < height; r++) {
        const unsigned char *row = (const unsigned char *) pixels + r * stride;
        long sum = 0;
        for (int c = 0; c < width; c++) {
            sum += row[c];
        }
        rows[r] = (double) sum / width;
        if (rows[r] < lowest) lowest = rows[r];
        if (rows[r] > highest) highest = rows[r];
    }
    (*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);

    if (highest - lowest >= 10) {
        double midpoint = (lowest + highest) / 2;
        int edges = 0, first = 0, last = 0;
        for (int r = 1; r < height; r++) {
            if ((rows[r] > midpoint) != (rows[r - 1] > midpoint)) {
                if (edges == 0) first = r;
                last = r;
                edges++;
            }
        }
        if (edges >= 3) {
            snprintf(result, sizeof(result), "%ld", (long) (2.0 * (last - first) / (edges - 1) + 0.5));
        }
    }
    free(rows);
    return (*env)->NewStringUTF(env, result);
}
