/*
 * Finishes camera startup once the capture session is configured. A session whose device the
 * controller no longer holds is closed. Otherwise the session is stored and a record request
 * targeting every session surface is built. Control modes, the fps range and the stabilization
 * modes the hardware lists are set on it. The request is then applied, and the activity receives
 * the video size and applied fps.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.Surface;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

/**
 * Capture session configured — builds the request (targets, AF, FPS range,
 * stabilization), applies it and hands the video size back to the activity.
 */
public final class SessionConfigCallback extends CameraCaptureSession.StateCallback {

	public final CameraController controller;

	public final CameraDevice device;

	public final List surfaces;

	public SessionConfigCallback(CameraController controller, CameraDevice device, List surfaces) {

		this.controller = controller;

		this.device = device;

		this.surfaces = surfaces;

	}

	@Override

	public final void onConfigured(CameraCaptureSession s) {

		try {

			// A session of a device closed meanwhile (the camera was reopened) is stale: a request on it throws.
			if (this.controller.cameraDevice != this.device) { s.close(); return; }

			this.controller.captureSession = s;

			// Template 3 is CameraDevice.TEMPLATE_RECORD.
			CaptureRequest.Builder builder = this.device.createCaptureRequest(3);

			Intrinsics.checkNotNullExpressionValue(builder, "createCaptureRequest(...)");

			Iterator iterator = this.surfaces.iterator();

			// Each pass adds one surface as a target; once the iterator is empty, the else branch
			// does the rest of the setup and returns.
			while (true) {

				Surface surface;

				if (iterator.hasNext()) {

					Object element = iterator.next();

					surface = (Surface) element;

				} else {

					// CONTROL_MODE 1 is AUTO, and AF mode 3 is CONTINUOUS_VIDEO.
					builder.set(CaptureRequest.CONTROL_MODE, 1);

					builder.set(CaptureRequest.CONTROL_AF_MODE, 3);

					Range range = this.controller.fpsRange;

					if (range != null) {

						builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);

					}

					CameraCharacteristics characteristics = this.controller.characteristics;

					int[] availableVideoStabilizationModes = characteristics != null ? (int[]) characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES) : null;

					// Digital stabilization is set only when the camera lists mode 1 (ON). It is
					// on only if stabilization is true and disableStabilization false; for
					// example, both true gives 0.
					if (availableVideoStabilizationModes != null) {

						if (ArraysKt.contains(availableVideoStabilizationModes, 1)) {

							builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, (!this.controller.stabilization || this.controller.disableStabilization) ? 0 : 1);

						}

					}

					CameraCharacteristics characteristics2 = this.controller.characteristics;

					int[] availableOis = characteristics2 != null ? (int[]) characteristics2.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) : null;

					if (availableOis != null) {

						// Optical stabilization follows stabilization alone and ignores
						// disableStabilization.
						if (ArraysKt.contains(availableOis, 1)) {

							builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, this.controller.stabilization ? 1 : 0);

						}

					}

					// Removing the preview surface leaves it in the session but not fed by this
					// request.
					if (!this.controller.keepPreviewTarget) {

						Surface previewSurface = this.controller.previewSurface;

						if (previewSurface != null) {

							builder.removeTarget(previewSurface);

						}

					}

					this.controller.requestBuilder = builder;

					this.controller.ready = true;

					this.controller.applyRequest();

					// updateFocusState(true) runs only on the wide-render path.
					if (this.controller.wideRenderer != null) {

						this.controller.updateFocusState(true);

					}

					CameraController cameraController = this.controller;

					cameraController.activityRef.onCameraStarted(cameraController.videoSize, cameraController.appliedFps);

					return;

				}

				Surface target = surface;

				builder.addTarget(target);

			}

		} catch (Throwable thrown) {

			throw sneakyThrow(thrown);

		}

	}

	@Override

	public final void onConfigureFailed(CameraCaptureSession s) {

		// A failure only posts a status naming the requested videoSize; nothing is closed here.
		CameraController cameraController = this.controller;

		StringBuilder append = new StringBuilder().append("This phone could not start the camera at ").append(cameraController.videoSize.getWidth()).append('x');

		CameraController cameraController2 = this.controller;

		cameraController.activityRef.postStatus(append.append(cameraController2.videoSize.getHeight()).toString());

	}

	// Rethrows checked camera exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

		throw (T) thrown;

	}

}
