package com.fenviria.switcher.director;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.director.ui.HdmiCardSource;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A USB/HDMI capture card on the Director: added from the source menu with the USB permission asked
 * and granted, started, stopped, and restarted when plugged in again. The host (Robolectric's
 * ShadowUsbManager) holds the card; this test does the host's part of the permission dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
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

    @Test
    public void captureCardIsAddedWithPermissionStartedAndRemoved() throws Exception {
        DirectorActivity a = open();
        HdmiCardSource card = addCard(a, card());
        assertEquals("534d:2109", a.getPrefs().getString("uvc", ""));
        TextView title = find(a.localRow, "HDMI card USB Video");
        assertNotNull(title);
        // The mixer starts the capture on its own thread; in this build it ends at the UVC library.
        for (int i = 0; i < 30 && card.capture.status.startsWith("Starting"); i++) idle(100);
        assertEquals("⚠ USB video part missing in this build", card.capture.status);
        ((View) title.getParent()).performLongClick();
        pick("Remove");
        idle(300);
        assertTrue(a.cameraScenes.isEmpty());
        assertFalse(card.capture.running);
        assertEquals("", a.getPrefs().getString("uvc", "x"));
    }

    @Test
    public void aCardPluggedInAgainIsStartedAgain() throws Exception {
        DirectorActivity a = open();
        UsbDevice device = card();
        HdmiCardSource card = addCard(a, device);
        for (int i = 0; i < 30 && card.capture.status.startsWith("Starting"); i++) idle(100);
        // Plugged in again: the card already added is started again (the start writes its status anew).
        card.capture.status = "unplugged";
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        for (int i = 0; i < 30 && card.capture.status.equals("unplugged"); i++) idle(100);
        assertEquals("⚠ USB video part missing in this build", card.capture.status);
        assertEquals(1, a.cameraScenes.size());
    }
}
