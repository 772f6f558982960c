/*
 * Drains encoder output asynchronously: each buffer is copied into a new byte array, routed by the
 * mode fixed at construction, then released to the codec. Codec-config buffers (flag 2) are stored
 * and sent at once with H264Codec.send. Other buffers go out through sendFrame with their
 * presentation time and key-frame flag (flag 1). Mode 0 feeds the activity's client, counts
 * framesEncoded and queues recorder headers; other modes feed only wideStreamer. Input and format
 * callbacks only check arguments, and codec errors are reported rather than thrown.
 */
package app.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.account.TextHelpers;
import app.audio.H264Codec;
import app.director.ui.FrameHeader;
import app.director.ui.VideoRecorder;

import com.fenviria.switcher.camera.CameraActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.DataOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Async encoder callback — mode 0 sends each encoded frame to the main client
 * and the recorder, any other mode to the second-shot client. Codec config
 * buffers are stored on the client and sent on its output stream.
 */
public final class EncoderCallback extends MediaCodec.Callback {

	/**
	 * 0 selects the main client path; any other value selects the wideStreamer path.
	 */
	public final int mode;

	public final CameraController controller;

	public EncoderCallback(CameraController controller, int mode) {

		this.mode = mode;

		this.controller = controller;

	}

	/**
	 * No input buffer is filled here; both modes only check the argument.
	 */
	public void onInputBufferAvailable(MediaCodec codec, int index) {

		switch (this.mode) {

			case 0:

				Intrinsics.checkNotNullParameter(codec, "codec");

				break;

			default:

				Intrinsics.checkNotNullParameter(codec, "codec");

				break;

		}

	}

	public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {

		switch (this.mode) {

			case 0:

				Intrinsics.checkNotNullParameter(codec, "codec");

				Intrinsics.checkNotNullParameter(info, "info");

				try {

					ByteBuffer buffer = codec.getOutputBuffer(index);

					// Position and limit bound the buffer to offset through offset plus size, so
					// get copies exactly size bytes; null or empty buffers are skipped but still
					// released.
					if (buffer != null && info.size > 0) {

						((Buffer) buffer).position(info.offset);

						((Buffer) buffer).limit(info.offset + info.size);

						byte[] data = new byte[info.size];

						buffer.get(data);

						// Flag 2 is BUFFER_FLAG_CODEC_CONFIG. The bytes are kept in codecConfig
						// and pendingBytes and sent now only if the client has an output stream,
						// and send errors are ignored.
						if ((info.flags & 2) != 0) {

							CameraActivity activity = this.controller.activityRef;

							activity.codecConfig = data;

							SwitcherLink client = activity.client;

							// An unset client throws UninitializedPropertyAccessException, which
							// the IllegalStateException handler below does not catch.
							if (client == null) {

								Intrinsics.throwUninitializedPropertyAccessException("client");

								throw null;

							}

							client.pendingBytes = data;

							DataOutputStream out = client.output;

							if (out != null) {

								try {

									H264Codec.send(H264Codec.instance, out, 2, data);

								} catch (Exception ex) {
								}

							}

						} else {

							CameraController cameraController = this.controller;

							cameraController.framesEncoded = cameraController.framesEncoded + 1;

							CameraActivity activity = cameraController.activityRef;

							long j = info.presentationTimeUs;

							boolean z = true;

							// Flag 1 is BUFFER_FLAG_KEY_FRAME, so z is true only for key frames.
							if ((info.flags & 1) == 0) {

								z = false;

							}

							SwitcherLink client = activity.client;

							if (client == null) {

								Intrinsics.throwUninitializedPropertyAccessException("client");

								throw null;

							}

							client.sendFrame(j, z, data);

							VideoRecorder recorder = activity.recorder;

							if (recorder != null) {

								// The recorder receives the timestamp minus activity.clockOffsetUs.
								FrameHeader header = new FrameHeader(true, j - activity.clockOffsetUs, z, data);

								recorder.enqueue(header);

							}

						}

					}

				} catch (IllegalStateException ex2) {

					// If reading the buffer throws IllegalStateException, the method returns
					// without releasing it.
					return;

				}

				try {

					// Releasing with render false hands the buffer back to the codec; a buffer
					// never released stays unavailable to the encoder.
					codec.releaseOutputBuffer(index, false);

				} catch (IllegalStateException ex5) {
				}

				break;

			default:

				Intrinsics.checkNotNullParameter(codec, "codec");

				Intrinsics.checkNotNullParameter(info, "info");

				try {

					ByteBuffer buffer = codec.getOutputBuffer(index);

					if (buffer != null && info.size > 0) {

						((Buffer) buffer).position(info.offset);

						((Buffer) buffer).limit(info.offset + info.size);

						byte[] data = new byte[info.size];

						buffer.get(data);

						if ((info.flags & 2) != 0) {

							// With no wideStreamer, this mode's config and frame bytes are copied
							// and then dropped.
							SwitcherLink client = this.controller.activityRef.wideStreamer;

							if (client != null) {

								client.pendingBytes = data;

								DataOutputStream out = client.output;

								if (out != null) {

									try {

										H264Codec.send(H264Codec.instance, out, 2, data);

									} catch (Exception ex3) {
									}

								}

							}

						} else {

							CameraController cameraController = this.controller;

							CameraActivity activity = cameraController.activityRef;

							long j2 = info.presentationTimeUs;

							boolean z2 = true;

							if ((info.flags & 1) == 0) {

								z2 = false;

							}

							boolean keyframe = z2;

							SwitcherLink client2 = activity.wideStreamer;

							if (client2 != null) {

								client2.sendFrame(j2, keyframe, data);

							}

						}

					}

				} catch (IllegalStateException ex4) {

					return;

				}

				try {

					codec.releaseOutputBuffer(index, false);

				} catch (IllegalStateException ex6) {
				}

				break;

		}

	}

	public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

		switch (this.mode) {

			case 0:

				Intrinsics.checkNotNullParameter(codec, "codec");

				Intrinsics.checkNotNullParameter(format, "format");

				break;

			default:

				Intrinsics.checkNotNullParameter(codec, "codec");

				Intrinsics.checkNotNullParameter(format, "format");

				break;

		}

	}

	public void onError(MediaCodec codec, MediaCodec.CodecException e) {

		switch (this.mode) {

			case 0:

				Intrinsics.checkNotNullParameter(codec, "codec");

				Intrinsics.checkNotNullParameter(e, "e");

				// Main-encoder errors reach the user through postStatus; errors in the default
				// branch are only logged.
				this.controller.activityRef.postStatus("Encoder: " + e.getDiagnosticInfo());

				break;

			default:

				Intrinsics.checkNotNullParameter(codec, "codec");

				Intrinsics.checkNotNullParameter(e, "e");

				TextHelpers.logWarning("2nd shot encoder: ", e.getDiagnosticInfo(), "Vidora");

				break;

		}

	}

}
