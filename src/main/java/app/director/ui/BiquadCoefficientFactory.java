/*
 * Builds a new BiquadFilter each time invoke runs, choosing one of two fixed designs by kind: 0
 * gives a peaking section, and every other value gives a high shelf, both for a 48 kHz sample
 * rate. Coefficients follow the audio EQ cookbook formulas, with every term divided by a0 so the
 * filter's leading denominator coefficient is 1.
 */
package app.director.ui;

import kotlin.jvm.functions.Function0;

public final class BiquadCoefficientFactory implements Function0 {
	public final AudioProcessor source;
	public final int kind;

	public BiquadCoefficientFactory(AudioProcessor source, int kind) {
		this.kind = kind;
		this.source = source;
	}

	@Override
	public final Object invoke() {
		switch (kind) {
		case 0:
			// peaking filter: 2.5 kHz, +3 dB, Q 1, at 48 kHz
			AudioProcessor f = source;
			// getClass() only forces a NullPointerException when source is null; source is not
			// otherwise used.
			f.getClass();
			// 15707.96 is 2π·2500, so w0 is the angular frequency for 2.5 kHz divided by the
			// sample rate.
			double w0_1 = 15707.963267948966 / 48000;
			double alpha_1 = Math.sin(w0_1) / (2 * 1.0);
			double cosw0_1 = Math.cos(w0_1);
			// A = 10^(3/40) is the amplitude for +3 dB. Dividing alpha by A in the denominator and
			// multiplying it by A in b0 and b2 gives the boost around w0.
			double a0_1 = 1 + alpha_1 / Math.pow(10.0, 3 / 40.0);
			// In a peaking design b1 equals a1, so -2cos(w0)/a0 fills both slots.
			return new BiquadFilter((1 + alpha_1 * Math.pow(10.0, 3 / 40.0)) / a0_1, (-2 * cosw0_1) / a0_1, (1 - alpha_1 * Math.pow(10.0, 3 / 40.0)) / a0_1, (-2 * cosw0_1) / a0_1, (1 - alpha_1 / Math.pow(10.0, 3 / 40.0)) / a0_1);
		default:
			// high shelf: 7 kHz, -4 dB, at 48 kHz
			AudioProcessor f2 = this.source;
			f2.getClass();
			double w0_2 = 43982.2971502571 / 48000;
			// This is the shelf form of alpha with slope 1, which reduces the square-root factor
			// to √2.
			double alpha_2 = Math.sqrt(2.0) * (Math.sin(w0_2) / 2);
			double cosw0_2 = Math.cos(w0_2);
			// A = 10^(-4/40) for -4 dB. 2√A·alpha is the cookbook shelf term, shared by a0, b0 and
			// b2.
			double betaSqrt_1 = 2 * Math.sqrt(Math.pow(10.0, -4 / 40.0));
			double a0_2 = (Math.pow(10.0, -4 / 40.0) + 1) - (Math.pow(10.0, -4 / 40.0) - 1) * cosw0_2 + (betaSqrt_1 * alpha_2);
			return new BiquadFilter((Math.pow(10.0, -4 / 40.0) * ((Math.pow(10.0, -4 / 40.0) + 1) + (Math.pow(10.0, -4 / 40.0) - 1) * cosw0_2 + (betaSqrt_1 * alpha_2))) / a0_2, ((Math.pow(10.0, -4 / 40.0) - 1) + (Math.pow(10.0, -4 / 40.0) + 1) * cosw0_2) * (-2 * Math.pow(10.0, -4 / 40.0)) / a0_2, (Math.pow(10.0, -4 / 40.0) * ((Math.pow(10.0, -4 / 40.0) + 1) + (Math.pow(10.0, -4 / 40.0) - 1) * cosw0_2 - (betaSqrt_1 * alpha_2))) / a0_2, (((Math.pow(10.0, -4 / 40.0) - 1) - (Math.pow(10.0, -4 / 40.0) + 1) * cosw0_2) * 2) / a0_2, ((Math.pow(10.0, -4 / 40.0) + 1) - (Math.pow(10.0, -4 / 40.0) - 1) * cosw0_2 - (betaSqrt_1 * alpha_2)) / a0_2);
		}
	}
}
