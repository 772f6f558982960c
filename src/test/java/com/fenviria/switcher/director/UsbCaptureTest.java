package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.director.ui.HdmiCardSource;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;
import javax.imageio.ImageIO;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A USB/HDMI capture card on the Director: added from the source menu with the USB permission asked
 * and granted (or refused), its format chosen, streamed, stopped, and started when plugged in again. The host
 * (Robolectric's ShadowUsbManager and CardConnection below) holds the card; this test does the host's part of
 * the permission dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = UsbCaptureTest.CardConnection.class)
public class UsbCaptureTest extends DirectorHarness {
    public UsbCaptureTest() {
        super(10, Drain.MAIN);
    }

    /** A UVC card as the USB host lists it: a video control and a video streaming interface with a bulk IN endpoint. */
    private static UsbDevice card() {
        UsbInterface control = new UsbInterface(0, 0, "control", 14, 1, 0);
        control.setEndpoints(new Parcelable[0]);
        UsbInterface stream = new UsbInterface(1, 0, "stream", 14, 2, 0);
        stream.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "video", 0x80, 250);
        config.setInterfaces(new Parcelable[]{control, stream});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x534d, 0x2109, 239, 2, 1, "MacroSilicon", "USB Video", "2.00",
                new UsbConfiguration[]{config}, "2021", false, false, false, false, true).build(
                (android.hardware.usb.IUsbSerialReader) java.lang.reflect.Proxy.newProxyInstance(UsbCaptureTest.class.getClassLoader(),
                        new Class<?>[]{android.hardware.usb.IUsbSerialReader.class}, (proxy, method, args) -> method.getName().equals("getSerial") ? "2021" : null));
    }

    /** Plugs the card in, adds it from the source menu and grants the USB permission as the system dialog would. */
    private HdmiCardSource addCard(DirectorActivity a, UsbDevice device) throws Exception {
        UsbManager usb = (UsbManager) a.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        a.tiles.performLongClick();
        pick("USB capture card");
        pick("HDMI capture card: ");
        idle(100);
        assertTrue(a.cameraScenes.isEmpty()); // nothing is added before the permission is granted
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        a.sendBroadcast(new Intent(a.getPackageName() + ".USB_PERMISSION").setPackage(a.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(300);
        assertEquals(1, a.cameraScenes.size());
        return a.cameraScenes.get(0);
    }

    @Before
    public void plugIn() {
        CardConnection.busy = CardConnection.closed = false;
    }

    @Test
    public void aCardIsAddedWithPermissionStreamsItsChosenFormatAndStops() throws Exception {
        DirectorActivity a = open();
        HdmiCardSource card = addCard(a, card());
        assertEquals("534d:2109", a.getPrefs().getString("uvc", ""));
        TextView title = find(a.localRow, "HDMI card USB Video");
        assertNotNull(title);
        // The mixer starts the capture on its own thread: descriptors, PROBE/COMMIT, then the bulk reader.
        for (int i = 0; i < 50 && (card.capture.framesIn < 2 || card.capture.getFramesShown() < 1); i++) idle(100);
        assertEquals("1920x1080p30 MJPEG", String.valueOf(card.capture.getCandidate()));
        assertEquals(2, card.capture.framesIn);
        assertTrue(card.capture.getFramesShown() >= 1); // a frame older than the one shown is skipped
        assertEquals(1, card.capture.outputSurfaces.size()); // drawn on the mixer's surface for this source
        Thread reader = card.capture.getBulkThread();
        ((View) title.getParent()).performLongClick();
        pick("Remove");
        idle(300);
        for (int i = 0; i < 30 && !CardConnection.closed; i++) Thread.sleep(100); // the card stops on its own thread
        assertTrue(a.cameraScenes.isEmpty());
        assertFalse(card.capture.running);
        assertFalse(reader.isAlive());
        assertTrue(CardConnection.closed);
        assertEquals("", a.getPrefs().getString("uvc", "x"));
    }

    @Test
    public void aCardRefusedUsbAccessIsNotAdded() throws Exception {
        DirectorActivity a = open();
        shadowOf((UsbManager) a.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(card(), false);
        a.tiles.performLongClick();
        pick("USB capture card");
        pick("HDMI capture card: ");
        a.sendBroadcast(new Intent(a.getPackageName() + ".USB_PERMISSION").setPackage(a.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        idle(300);
        assertEquals("USB access was not allowed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.cameraScenes.isEmpty());
    }

    @Test
    public void aBusyCardIsStartedWhenPluggedInAgainAndStopsWithTheDirector() throws Exception {
        CardConnection.busy = true;
        DirectorActivity a = open();
        UsbDevice device = card();
        HdmiCardSource card = addCard(a, device);
        for (int i = 0; i < 50 && card.capture.status.startsWith("Starting"); i++) idle(100);
        assertEquals("⚠ the card is busy (close other camera apps)", card.capture.status);
        CardConnection.busy = false;
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        for (int i = 0; i < 50 && card.capture.getFramesShown() < 1; i++) idle(100);
        assertEquals(2, card.capture.framesIn);
        assertEquals(1, a.cameraScenes.size());
        close(); // closing the Director stops the card
        controller = null;
        for (int i = 0; i < 30 && !CardConnection.closed; i++) Thread.sleep(100);
        assertTrue(CardConnection.closed);
    }

    /** Descriptor bytes with their length in front. */
    private static void d(ByteArrayOutputStream out, int... bytes) {
        out.write(bytes.length + 1);
        for (int b : bytes) out.write(b);
    }

    /** A frame descriptor (MJPEG 7, uncompressed 5) with one 30 fps interval. */
    private static void frame(ByteArrayOutputStream out, int subtype, int index, int w, int h) {
        d(out, 0x24, subtype, index, 0, w & 255, w >> 8, h & 255, h >> 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x40, 0,
                0x15, 0x16, 5, 0, 1, 0x15, 0x16, 5, 0);
    }

    /**
     * The host's side of the card's connection: its descriptors (a control and a streaming interface with a bulk
     * IN endpoint, MJPEG 1280x720/1920x1080 and YUY2 640x360), PROBE/COMMIT as the card keeps them, and two JPEG
     * frames as bulk payloads (UVC header, 16 KB each), then nothing, as an idle card.
     */
    @Implements(UsbDeviceConnection.class)
    public static class CardConnection extends ShadowUsbDeviceConnection {
        static boolean busy, closed;
        private final byte[] probe = new byte[34];
        private final ArrayDeque<byte[]> payloads = new ArrayDeque<>();

        public CardConnection() throws Exception {
            probe[23] = (byte) 0x80; // dwMaxPayloadTransferSize 32 KB
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
            byte[] f = jpg.toByteArray();
            for (int fid = 0; fid < 2; fid++) {
                for (int at = 0; at < f.length; at += 16000) {
                    payloads.add(payload(fid | (at + 16000 >= f.length ? 2 : 0), f, at, Math.min(16000, f.length - at)));
                }
            }
        }

        private static byte[] payload(int flags, byte[] data, int from, int n) {
            byte[] p = new byte[12 + n];
            p[0] = 12;
            p[1] = (byte) (0x80 | flags);
            System.arraycopy(data, from, p, 12, n);
            return p;
        }

        @Implementation
        protected byte[] getRawDescriptors() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            d(out, 2, 0, 0, 2, 1, 0, 0x80, 250);
            d(out, 4, 0, 0, 0, 14, 1, 0, 0);
            d(out, 0x24, 1, 0x10, 1, 0x0d, 0, 0, 0, 0, 0, 1, 1);
            d(out, 4, 1, 0, 1, 14, 2, 0, 0);
            d(out, 5, 0x81, 2, 0, 2, 0);
            d(out, 0x24, 6, 1, 2, 0, 1, 0, 0, 0, 0);
            frame(out, 7, 1, 1280, 720);
            frame(out, 7, 2, 1920, 1080);
            d(out, 0x24, 4, 2, 1, 'Y', 'U', 'Y', '2', 0, 0, 0x10, 0, 0x80, 0, 0, 0xaa, 0, 0x38, 0x9b, 0x71, 16, 1, 0, 0, 0, 0);
            frame(out, 5, 1, 640, 360);
            return out.toByteArray();
        }

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return !busy && super.claimInterface(intf, force);
        }

        @Implementation
        @Override
        protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (type == 0x21) System.arraycopy(buffer, 0, probe, 0, length);
            else System.arraycopy(probe, 0, buffer, 0, length);
            return length;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            byte[] p = payloads.poll();
            if (p == null) {
                SystemClock.sleep(100);
                return -1;
            }
            System.arraycopy(p, 0, buffer, 0, p.length);
            return p.length;
        }

        @Implementation
        protected void close() {
            closed = true;
        }
    }
}
