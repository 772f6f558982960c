/*
 * Runs one of two background jobs chosen by kind, with the generic fields cast to different types
 * in each. Kind 0 hands a bitmap to the mixer for upload into a surface source, but only while its
 * request number still matches the activity's retryCount, and logs the first line of an
 * accompanying text. Any other kind reads UVC video packets from a USB bulk endpoint into a shared
 * frame buffer until the capture's running flag turns false. It splits frames using the header's
 * frame-id toggle and end-of-frame bit.
 */
package app.director.ui;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Parcelable;
import android.util.Log;

import com.fenviria.switcher.director.DirectorActivity;

import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class PollTask implements Runnable {
    public final int kind;
    public final int number;
    public final Object owner;
    public final Object target;
    public final Parcelable parcelable;
    public final Object payload;

    public PollTask(int number, Object owner, Object target, Parcelable parcelable, Object payload, int kind) {
        this.kind = kind;
        this.number = number;
        this.owner = owner;
        this.target = target;
        this.parcelable = parcelable;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DirectorActivity directorActivity = (DirectorActivity) this.owner;
                // A number that no longer equals retryCount makes this task do nothing.
                if (this.number == directorActivity.retryCount) {
                    ControlPanel2 mixer = directorActivity.getMixer();
                    Bitmap bitmap = (Bitmap) this.parcelable;
                    SurfaceSource dst = (SurfaceSource) this.target;
                    mixer.handler.post(new TextureUploadTask(mixer, dst, bitmap, 0));
                    String str = (String) SequencesKt.firstOrNull(StringsKt.lineSequence((String) this.payload));
                    Log.i("Lumora", "CI: layout box words '" + (str != null ? StringsKt.take(str, 24) : "") + "'");
                }
                return;
            }
            default: {
                // Here number is the read size, and one buffer of that size is reused for every
                // transfer.
                int size = this.number;
                UvcCapture uvcCapture = (UvcCapture) this.owner;
                UsbDeviceConnection usbDeviceConnection = (UsbDeviceConnection) this.target;
                UsbEndpoint usbEndpoint = (UsbEndpoint) this.parcelable;
                FrameBuffer frameBuffer = (FrameBuffer) this.payload;
                byte[] buffer = new byte[size];
                while (uvcCapture.running) {
                    // Each read waits at most 1000 ms, so a cleared running flag is noticed within
                    // about a second; reads shorter than 2 bytes or failed reads are skipped.
                    int transferred = usbDeviceConnection.bulkTransfer(usbEndpoint, buffer, size, 1000);
                    if (transferred > 0 && transferred >= 2) {
                        // UVC payload header: length in byte 0, flags in byte 1
                        // (bit 0 frame id, bit 1 end of frame, bit 6 error).
                        int headerLength = buffer[0] & 255;
                        if (headerLength >= 2 && headerLength <= transferred) {
                            byte flags = buffer[1];
                            int frameId = flags & 1;
                            int previousId = frameBuffer.index;
                            // A changed frame id with bytes already buffered means a new frame
                            // began without an end-of-frame bit, so the old one is flushed first;
                            // for example, index 0 holding 3000 bytes followed by a packet with id
                            // 1 flushes, then index becomes 1.
                            if (previousId < 0 || frameId == previousId || frameBuffer.length <= 0) {
                                frameBuffer.index = frameId;
                            } else {
                                frameBuffer.flush();
                                frameBuffer.index = frameId;
                            }
                            if ((flags & 64) != 0) {
                                frameBuffer.closed = true;
                            }
                            int payloadLength = transferred - headerLength;
                            if (payloadLength > 0) {
                                int length = frameBuffer.length;
                                byte[] data = (byte[]) frameBuffer.data;
                                // Payload that would overrun data is not copied and closed is set
                                // instead; for example, a 60000-byte array already holding 59900
                                // bytes rejects a 200-byte payload.
                                if (length + payloadLength <= data.length) {
                                    System.arraycopy(buffer, headerLength, data, length, payloadLength);
                                    frameBuffer.length += payloadLength;
                                } else {
                                    frameBuffer.closed = true;
                                }
                            }
                            // End of frame flushes only after this packet's payload has been
                            // appended.
                            if ((flags & 2) != 0) {
                                frameBuffer.flush();
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
