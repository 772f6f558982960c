package app.camera;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ml.PersonModel;

/**
 * Finds people in 320×180 RGBA frames of the wide picture with the person model (its runtime is
 * outside code: stubs/src/ml/PersonModel.java stands in for it). Each person comes back as a box,
 * and the detector adds an appearance histogram of the box so the tracker can tell people apart.
 */
public final class PersonDetector {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;

    /** The loaded model; null when it could not be loaded on this phone. */
    public volatile PersonModel interpreter;
    public volatile boolean busy;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new GcThreadFactory(0));
    public final ByteBuffer rawInput = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 4).order(ByteOrder.nativeOrder());
    public volatile long lastInferenceMs;

    public PersonDetector(Context context) {
        try {
            interpreter = new PersonModel();
        } catch (Throwable e) {
            interpreter = null;
        }
    }

    public final boolean isReady() {
        return interpreter != null;
    }

    /** People in one RGBA frame of WIDTH×HEIGHT; withFeatures adds each box's appearance histogram. */
    public final synchronized List detect(ByteBuffer frame, boolean withFeatures) throws Exception {
        ArrayList people = new ArrayList();
        PersonModel model = interpreter;
        if (model == null) {
            return people;
        }
        long start = System.currentTimeMillis();
        byte[] pixels = new byte[WIDTH * HEIGHT * 4];
        frame.rewind();
        frame.get(pixels);
        frame.rewind();
        for (float[] box : model.run(pixels, WIDTH, HEIGHT)) {
            float[] features = withFeatures ? histogram(pixels, box[0], box[1], box[2], box[3]) : new float[0];
            people.add(new Detection(box[0], box[1], box[2], box[3], box[4], features));
        }
        lastInferenceMs = System.currentTimeMillis() - start;
        return people;
    }

    /** Scales the picture to the model's frame and runs detect on it. */
    public final List detectBitmap(Bitmap bitmap) throws Exception {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, WIDTH, HEIGHT, true);
        int[] argb = new int[WIDTH * HEIGHT];
        scaled.getPixels(argb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        ByteBuffer frame = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 4).order(ByteOrder.nativeOrder());
        for (int color : argb) {
            frame.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
        }
        frame.rewind();
        return detect(frame, true);
    }

    /** Normalised 4×4×4 RGB histogram of the box's pixels. */
    public static float[] histogram(byte[] pixels, float left, float top, float width, float height) {
        float[] bins = new float[64];
        int x0 = Math.max(0, (int) (left * WIDTH));
        int y0 = Math.max(0, (int) (top * HEIGHT));
        int x1 = Math.min(WIDTH, (int) ((left + width) * WIDTH));
        int y1 = Math.min(HEIGHT, (int) ((top + height) * HEIGHT));
        int total = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = (y * WIDTH + x) * 4;
                int r = (pixels[p] & 255) >> 6;
                int g = (pixels[p + 1] & 255) >> 6;
                int b = (pixels[p + 2] & 255) >> 6;
                bins[(r << 4) | (g << 2) | b] += 1f;
                total++;
            }
        }
        if (total > 0) {
            for (int i = 0; i < bins.length; i++) {
                bins[i] /= total;
            }
        }
        return bins;
    }
}
