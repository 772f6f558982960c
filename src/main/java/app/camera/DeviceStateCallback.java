/*
 * Tracks the camera device's lifecycle for the controller. On open, it stores the device, picks
 * the session surfaces and starts a capture session whose setup continues in SessionConfigCallback
 * on the controller's cameraHandler. On disconnect or error, it closes the device, clears the
 * controller's reference only if it still points at that device, and posts a status.
 */
package app.camera;

import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import app.account.LicenseKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Device-state callback — the wide-render path passes the renderer's camera
 * surface, otherwise the encoder and preview surfaces are used.
 */
public final class DeviceStateCallback extends CameraDevice.StateCallback {

	public final CameraController controller;

	public DeviceStateCallback(CameraController controller) {

		this.controller = controller;

	}

	@Override

	public final void onOpened(CameraDevice d) {

		Intrinsics.checkNotNullParameter(d, "d");

		this.controller.cameraDevice = d;

		WideRenderer renderer = this.controller.wideRenderer;

		List surfaces;

		// With a wide renderer, its camera surface is the only output, and an unset cameraSurface
		// throws before any session starts; otherwise null encoder or preview surfaces are dropped
		// from the list.
		if (renderer != null) {

			Surface cameraSurface = renderer.cameraSurface;

			if (cameraSurface == null) {

				Intrinsics.throwUninitializedPropertyAccessException("cameraSurface");

				throw null;

			}

			surfaces = kotlin.collections.CollectionsKt.listOf(cameraSurface);

		} else {

			Surface[] surfaceArray = {this.controller.encoderSurface, this.controller.previewSurface};

			surfaces = CollectionsKt.listOfNotNull(surfaceArray);

		}

		// A failure to create the session is posted as status, not propagated.
		try {

			d.createCaptureSession(surfaces, new SessionConfigCallback(this.controller, d, surfaces), this.controller.cameraHandler);

		} catch (Exception e) {

			this.controller.activityRef.postStatus("Camera session: " + e.getMessage());

		}

	}

	@Override

	public final void onDisconnected(CameraDevice d) {

		Intrinsics.checkNotNullParameter(d, "d");

		d.close();

		// The identity check stops a newer device, opened after this one, from being cleared.
		if (Intrinsics.areEqual(this.controller.cameraDevice, d)) {

			this.controller.cameraDevice = null;

		}

		this.controller.activityRef.postStatus("Camera disconnected (another app may be using it)");

	}

	@Override

	public final void onError(CameraDevice d, int e) {

		Intrinsics.checkNotNullParameter(d, "d");

		d.close();

		if (Intrinsics.areEqual(this.controller.cameraDevice, d)) {

			this.controller.cameraDevice = null;

		}

		this.controller.activityRef.postStatus("Camera error " + e);

	}

}
