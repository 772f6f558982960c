package ml;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the person detector's model runtime (the on-device neural network the camera's AI
 * follow loads). It is not a neural network: it finds person-sized shapes that stand out from the
 * frame's background colour, which is enough for the camera's tracking, framing and AI pick to
 * run on real pictures. One instance is one loaded model; close() unloads it.
 */
public final class PersonModel implements Closeable {
    /** Grid the frame is judged on: one cell is 10×10 pixels of a 320×180 frame. */
    static final int CELLS_X = 32;
    static final int CELLS_Y = 18;

    private volatile boolean closed;

    /**
     * Runs the model on one RGBA frame; each row is one person: left, top, width, height (fractions
     * of the frame from the top-left corner) and confidence.
     */
    public float[][] run(byte[] rgba, int width, int height) {
        if (closed) {
            throw new IllegalStateException("model closed");
        }
        return detect(rgba, width, height).toArray(new float[0][]);
    }

    @Override
    public void close() {
        closed = true;
    }

    /** Boxes of the connected foreground regions that are taller than wide, largest first. */
    static List<float[]> detect(byte[] rgba, int width, int height) {
        // The background is the most common colour (4 bits per channel) of the frame.
        int[] counts = new int[4096];
        for (int i = 0; i < width * height; i++) {
            counts[quant(rgba, i * 4)]++;
        }
        int background = 0;
        for (int c = 1; c < counts.length; c++) {
            if (counts[c] > counts[background]) {
                background = c;
            }
        }
        int br = (background >> 8) * 16 + 8, bg = ((background >> 4) & 15) * 16 + 8, bb = (background & 15) * 16 + 8;
        // A cell is foreground when at least 40% of its pixels are far from the background.
        boolean[][] fg = new boolean[CELLS_Y][CELLS_X];
        for (int cy = 0; cy < CELLS_Y; cy++) {
            for (int cx = 0; cx < CELLS_X; cx++) {
                int x0 = cx * width / CELLS_X, x1 = (cx + 1) * width / CELLS_X;
                int y0 = cy * height / CELLS_Y, y1 = (cy + 1) * height / CELLS_Y;
                int far = 0, all = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int p = (y * width + x) * 4;
                        int d = Math.abs((rgba[p] & 255) - br) + Math.abs((rgba[p + 1] & 255) - bg) + Math.abs((rgba[p + 2] & 255) - bb);
                        if (d > 90) {
                            far++;
                        }
                        all++;
                    }
                }
                fg[cy][cx] = all > 0 && far * 10 >= all * 4;
            }
        }
        List<float[]> found = new ArrayList<>();
        boolean[][] seen = new boolean[CELLS_Y][CELLS_X];
        int[] stack = new int[CELLS_X * CELLS_Y];
        for (int sy = 0; sy < CELLS_Y; sy++) {
            for (int sx = 0; sx < CELLS_X; sx++) {
                if (!fg[sy][sx] || seen[sy][sx]) {
                    continue;
                }
                int top = sy, bottom = sy, left = sx, right = sx, cells = 0, n = 0;
                stack[n++] = sy * CELLS_X + sx;
                seen[sy][sx] = true;
                while (n > 0) {
                    int cell = stack[--n];
                    int y = cell / CELLS_X, x = cell % CELLS_X;
                    cells++;
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    int[][] next = {{y - 1, x}, {y + 1, x}, {y, x - 1}, {y, x + 1}};
                    for (int[] q : next) {
                        if (q[0] >= 0 && q[0] < CELLS_Y && q[1] >= 0 && q[1] < CELLS_X && fg[q[0]][q[1]] && !seen[q[0]][q[1]]) {
                            seen[q[0]][q[1]] = true;
                            stack[n++] = q[0] * CELLS_X + q[1];
                        }
                    }
                }
                int w = right - left + 1, h = bottom - top + 1;
                // People are at least three cells tall and taller than about 0.6 of their width
                // (in pixels: cells are square), and don't fill the whole frame.
                if (h >= 3 && h * 10 >= w * 6 && cells < CELLS_X * CELLS_Y * 3 / 4) {
                    found.add(new float[]{(float) left / CELLS_X, (float) top / CELLS_Y, (float) w / CELLS_X, (float) h / CELLS_Y,
                            Math.min(0.99f, 0.4f + 0.6f * cells / (w * h))});
                }
            }
        }
        found.sort((a, b) -> Float.compare(b[2] * b[3], a[2] * a[3]));
        return found.size() > 10 ? found.subList(0, 10) : found;
    }

    static int quant(byte[] rgba, int p) {
        return (((rgba[p] & 255) >> 4) << 8) | (((rgba[p + 1] & 255) >> 4) << 4) | ((rgba[p + 2] & 255) >> 4);
    }
}
