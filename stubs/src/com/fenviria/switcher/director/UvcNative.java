package com.fenviria.switcher.director;

import android.graphics.Bitmap;

/**
 * Stand-in for the UVC native library (the JNI part that streams a USB capture card's isochronous
 * or bulk transfers). This Java class is the library of this build, so isLibraryLoaded() says it is
 * loaded; Java cannot issue the usbfs transfers on the file descriptor, so start() fails with
 * ENOSYS and UvcCapture streams a bulk card through its Java bulk reader (an isochronous card
 * does not start). The pixel conversion the library also offers (YUY2 and NV12 to a bitmap) is done
 * here in Java.
 */
public final class UvcNative {
    public static final int YUY2 = 844715353;
    public static final int NV12 = 842094158;
    private static final int ENOSYS = 38;

    private static volatile int lastError;

    private UvcNative() {
    }

    public static boolean isLibraryLoaded() {
        return true;
    }

    /** Starts streaming from the endpoint; 0 (and lastError) when it can't. */
    public static long start(int fd, int endpoint, int packetSize, int packetsPerTransfer, int queue, boolean bulk, Object capture) {
        lastError = ENOSYS;
        return 0L;
    }

    public static void stop(long handle) {
    }

    /** Transfers, data packets, bytes, frames, errors, header-only and bad packets of a stream; null without one. */
    public static long[] stats(long handle) {
        return null;
    }

    public static int lastError() {
        return lastError;
    }

    /** The errno name of a code, as the library reports its failures. */
    public static String errorName(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "EPERM";
            case 2: return "ENOENT";
            case 5: return "EIO";
            case 12: return "ENOMEM";
            case 13: return "EACCES";
            case 16: return "EBUSY";
            case 19: return "ENODEV";
            case 22: return "EINVAL";
            case 28: return "ENOSPC";
            case 32: return "EPIPE";
            case 38: return "ENOSYS";
            case 71: return "EPROTO";
            case 75: return "EOVERFLOW";
            case 110: return "ETIMEDOUT";
            default: return "error " + code;
        }
    }

    /** Converts one YUY2 or NV12 frame into the bitmap; false for other formats or a short frame. */
    public static boolean yuvToBitmap(byte[] data, int size, int format, int width, int height, Bitmap target) {
        int[] argb = new int[width * height];
        if (format == YUY2 && size >= width * height * 2) {
            for (int i = 0; i < width * height; i++) {
                int pair = (i / 2) * 4;
                argb[i] = rgb(data[pair + (i % 2) * 2] & 255, data[pair + 1] & 255, data[pair + 3] & 255);
            }
        } else if (format == NV12 && size >= width * height * 3 / 2) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int uv = width * height + (y / 2) * width + (x / 2) * 2;
                    argb[y * width + x] = rgb(data[y * width + x] & 255, data[uv] & 255, data[uv + 1] & 255);
                }
            }
        } else {
            return false;
        }
        target.setPixels(argb, 0, width, 0, 0, width, height);
        return true;
    }

    /** BT.601 limited range. */
    private static int rgb(int y, int u, int v) {
        int c = y - 16, d = u - 128, e = v - 128;
        int r = clamp((298 * c + 409 * e + 128) >> 8);
        int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
        int b = clamp((298 * c + 516 * d + 128) >> 8);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
