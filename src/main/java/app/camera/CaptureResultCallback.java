/*
 * Copies readings from each completed capture into the shared CameraController. Sensitivity and
 * exposure are copied only while sensorPollCount is zero. Focus distance is copied only while
 * focusDistance is negative. Faces are read only when wasActive or trackingActive is set. Faces
 * that pass the score cut become center-and-size boxes in fractions of the sensor active array;
 * these replace candidates and stamp lastTouchNanos.
 */
package app.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Capture-result callback — records:
 *   - the latest sensor exposure time and ISO,
 *   - the current lens focus distance,
 *   - face boxes (normalized to the active array) when AF or AE is set to follow faces.
 */
public final class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {

	public final CameraController controller;

	public CaptureResultCallback(CameraController controller) {

		this.controller = controller;

	}

	@Override

	public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {

		Intrinsics.checkNotNullParameter(session, "session");

		Intrinsics.checkNotNullParameter(request, "request");

		Intrinsics.checkNotNullParameter(result, "result");

		// Any nonzero sensorPollCount leaves sensitivity and exposureTime unchanged.
		if (this.controller.sensorPollCount == 0) {

			Number sensitivity = (Integer) result.get(CaptureResult.SENSOR_SENSITIVITY);

			if (sensitivity != null) {

				CameraController cameraController = this.controller;

				int sensitivityValue = sensitivity.intValue();

				cameraController.sensitivity = sensitivityValue;

			}

			Number exposureTime = (Long) result.get(CaptureResult.SENSOR_EXPOSURE_TIME);

			if (exposureTime != null) {

				CameraController cameraController2 = this.controller;

				long exposureTimeValue = exposureTime.longValue();

				cameraController2.exposureTime = exposureTimeValue;

			}

		}

		// The gate reads focusDistance but the value is written to lensFocusDistance; a result
		// without LENS_FOCUS_DISTANCE changes nothing.
		if (this.controller.focusDistance < 0.0f) {

			Number lensFocusDistance = (Float) result.get(CaptureResult.LENS_FOCUS_DISTANCE);

			if (lensFocusDistance != null) {

				CameraController cameraController3 = this.controller;

				float lensFocusDistanceValue = lensFocusDistance.floatValue();

				cameraController3.lensFocusDistance = lensFocusDistanceValue;

			}

		}

		if (!this.controller.wasActive && !this.controller.trackingActive) {

			return;

		}

		Face[] facesArray = (Face[]) result.get(CaptureResult.STATISTICS_FACES);

		if (facesArray == null) {

			return;

		}

		CameraCharacteristics characteristics = this.controller.characteristics;

		// Face bounds are in active-array pixels, so without characteristics or the active array
		// size no boxes can be made.
		Rect aRect = characteristics != null ? (Rect) characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) : null;

		if (aRect == null) {

			return;

		}

		ArrayList boxes = new ArrayList();

		Face[] faceArray = facesArray;

		int length = faceArray.length;

		int i = 0;

		while (i < length) {

			Face face = faceArray[i];

			i++;

			// Face scores run from 1 to 100; faces below 30 are dropped.
			if (face.getScore() >= 30) {

				Rect bounds = face.getBounds();

				// Example: active array left 0 and width 4000, with bounds from 1800 to 2200, give
				// centerX 0.5 and width 0.1; the vertical values use top and height the same way.
				float centerX = (bounds.exactCenterX() - aRect.left) / aRect.width();

				float centerY = (bounds.exactCenterY() - aRect.top) / aRect.height();

				float width = (float) bounds.width() / aRect.width();

				float height = (float) bounds.height() / aRect.height();

				boxes.add(new float[]{centerX, centerY, width, height});

			}

		}

		// A frame whose faces are all rejected keeps the previous candidates rather than clearing
		// them.
		if (!boxes.isEmpty()) {

			this.controller.candidates = boxes;

			this.controller.lastTouchNanos = System.nanoTime();

		}

	}

}
