/*
 * Runs two channels of 48 kHz audio in place, 1024 samples per call, through a chain of steps:
 * optional filters, mode-dependent filters, a stereo-linked compressor, slow automatic gain, and
 * finally a loudness meter whose reading steers the next call's gain. Filter memories, the
 * compressor envelope, the gain and the meter sums stay in fields between calls, so an instance
 * should follow one continuous stream, and reset clears that state between streams. The volatile
 * mode and switches may be set from another thread, and levelDb may be read from one.
 */
package app.director.ui;

import kotlin.NoWhenBranchMatchedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AudioProcessor {
   /**
    * Samples per meter entry. At 48 kHz, 4800 samples is 0.1 s, so one entry spans several
    * 1024-sample calls.
    */
   public final int blockSize;
   public double energySum;
   public int sampleCount;
   /**
    * Ring of 30 block energies, so the meter covers the last 3 s. bufferPos is the next slot to
    * overwrite.
    */
   public final double[] energyHistory;
   public int bufferPos;
   public volatile boolean limiterEnabled;
   public volatile boolean filtersEnabled;
   public volatile float levelDb = -70.0F;
   /**
    * Compressor envelope in dB. It starts at -90 so that compression begins with no gain
    * reduction.
    */
   public double envelopeDb;
   /**
    * Automatic gain, in dB, reached at the end of the last block.
    */
   public volatile float gainDb;
   public final BiquadFilter[] preFilters;
   public final BiquadFilter[] loudnessFilters;
   /**
    * Four channel pairs built from QueueAction stages 1 to 4. They run in list order while
    * filtersEnabled is set.
    */
   public final ArrayList filterChain;
   public final BiquadFilter[] bassFilters;
   public final BiquadFilter[] trebleFilters;
   public final BiquadFilter[] presenceFilters;
   public final BiquadFilter[] airFilters;
   public volatile ServiceMode mode = ServiceMode.OFF;

   public AudioProcessor() {
      kotlin.ranges.IntProgression stages = new kotlin.ranges.IntRange(1, 4);
      ArrayList chain = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(stages, 10));
      Iterator iterator = stages.iterator();
      while (iterator.hasNext()) {
         int stage = ((kotlin.collections.IntIterator) iterator).nextInt();
         chain.add(makePair(new QueueAction(this, stage, 2)));
      }
      this.filterChain = chain;
      this.bassFilters = new BiquadFilter[]{TeluguTextUtils.lowPassCoefficients(100.0D), TeluguTextUtils.lowPassCoefficients(100.0D)};
      this.trebleFilters = new BiquadFilter[]{TeluguTextUtils.lowPassCoefficients(40.0D), TeluguTextUtils.lowPassCoefficients(40.0D)};
      this.presenceFilters = makePair(new BiquadCoefficientFactory(this, 0));
      this.airFilters = makePair(new BiquadCoefficientFactory(this, 1));
      this.preFilters = new BiquadFilter[]{new BiquadFilter(1.53512485958697, -2.69169618940638, 1.19839281085285, -1.69065929318241, 0.73248077421585),
            new BiquadFilter(1.53512485958697, -2.69169618940638, 1.19839281085285, -1.69065929318241, 0.73248077421585)};
      this.loudnessFilters = new BiquadFilter[]{new BiquadFilter(1.0, -2.0, 1.0, -1.99004745483398, 0.99007225036621),
            new BiquadFilter(1.0, -2.0, 1.0, -1.99004745483398, 0.99007225036621)};
      this.envelopeDb = -90.0D;
      this.energyHistory = new double[30];
      this.blockSize = 4800;
   }

   /**
    * Back to the starting state: filter memories, compressor envelope, auto gain and the loudness
    * meter, so nothing of the earlier sound carries into the next.
    */
   public final void reset() {
      for (BiquadFilter[] pair : (ArrayList<BiquadFilter[]>) this.filterChain) {
         clear(pair);
      }
      clear(bassFilters);
      clear(trebleFilters);
      clear(presenceFilters);
      clear(airFilters);
      clear(preFilters);
      clear(loudnessFilters);
      this.envelopeDb = -90.0D;
      this.gainDb = 0.0F;
      this.levelDb = -70.0F;
      this.energySum = 0.0D;
      this.sampleCount = 0;
      this.bufferPos = 0;
      java.util.Arrays.fill(this.energyHistory, 0.0D);
   }

   /**
    * Zeroes only the delay memory and keeps the coefficients, so the filters start a new stream
    * from silence.
    */
   public static void clear(BiquadFilter[] filters) {
      for (BiquadFilter filter : filters) {
         filter.x1 = 0.0D;
         filter.x2 = 0.0D;
         filter.y1 = 0.0D;
         filter.y2 = 0.0D;
      }
   }

   // One filter per channel, both built by the same factory.
   public static BiquadFilter[] makePair(kotlin.jvm.functions.Function0 factory) {
      return new BiquadFilter[]{(BiquadFilter) factory.invoke(), (BiquadFilter) factory.invoke()};
   }

   /**
    * Both arrays must hold at least 1024 samples; only the first 1024 are changed, in place.
    * baseline is channel 0 and processed is channel 1, and each keeps its own filter state.
    */
   public final void process(float[] baseline, float[] processed) {
      // The mode is read once per call, so a change from another thread takes effect at the next
      // block and never partway through one.
      ServiceMode mode = this.mode;
      float[][] channels = {baseline, processed};
      for (int chNum = 0; chNum < 2; chNum++) {
         float[] buf = channels[chNum];
         for (int i = 0; i < 1024; i++) {
            double sample = buf[i];
            if (filtersEnabled) {
               for (BiquadFilter[] pair : (ArrayList<BiquadFilter[]>) this.filterChain) {
                  sample = pair[chNum].process(sample);
               }
            }
            // Ordinal 0 adds no filters, 1 runs bass, presence and air in series, and 2 runs the
            // treble filter alone.
            int ordinal = mode.ordinal();
            if (ordinal != 0) {
               if (ordinal != 1) {
                  if (ordinal != 2) {
                     throw new NoWhenBranchMatchedException();
                  }
                  sample = trebleFilters[chNum].process(sample);
               } else {
                  double bass = bassFilters[chNum].process(sample);
                  double presence = presenceFilters[chNum].process(bass);
                  sample = airFilters[chNum].process(presence);
               }
            }
            buf[i] = (float) sample;
         }
      }

      // Compressor: threshold dB, ratio, attack s, release s, makeup dB
      if (mode != ServiceMode.OFF) {
         List params;
         if (mode == ServiceMode.SERMON) {
            params = kotlin.collections.CollectionsKt.listOf(new Double[]{-24.0, 3.0, 0.01, 0.2, 6.0});
         } else {
            params = kotlin.collections.CollectionsKt.listOf(new Double[]{-18.0, 2.0, 0.02, 0.3, 3.0});
         }
         double threshold = ((Number) params.get(0)).doubleValue();
         double ratio = ((Number) params.get(1)).doubleValue();
         double attack = ((Number) params.get(2)).doubleValue();
         double release = ((Number) params.get(3)).doubleValue();
         double makeup = ((Number) params.get(4)).doubleValue();
         double sampleRate = 48000;
         // Each coefficient is a one-pole smoothing factor. With a 0.01 s attack, exp(-1/480) is
         // about 0.9979, so the envelope covers about 63% of a jump within 480 samples.
         double attackCoef = Math.exp(-1.0 / (attack * sampleRate));
         double releaseCoef = Math.exp(-1.0 / (release * sampleRate));
         for (int i = 0; i < 1024; i++) {
            // The louder channel drives the envelope and both channels get the same gain, which
            // keeps the balance between them steady.
            double peak = Math.max(Math.abs(baseline[i]), Math.abs(processed[i]));
            double peakDb;
            if (peak < 1e-06) {
               peakDb = -120.0;
            } else {
               peakDb = Math.log10(peak) * 20;
            }
            double envelope = this.envelopeDb;
            double next;
            if (peakDb > envelope) {
               next = (1 - attackCoef) * peakDb + envelope * attackCoef;
            } else {
               next = (1 - releaseCoef) * peakDb + releaseCoef * envelope;
            }
            this.envelopeDb = next;
            double over = next - threshold;
            double reduction;
            if (over > 0.0) {
               // Above the threshold only 1/ratio of the excess is kept. For example, with SERMON
               // settings an envelope of -12 dB is 12 dB over -24; ratio 3 removes 8 dB, and
               // adding the 6 dB makeup leaves -2 dB, a gain of about 0.79. Below the threshold
               // only the makeup is applied.
               reduction = -over * (1 - 1 / ratio);
            } else {
               reduction = 0.0;
            }
            float gain = (float) Math.pow(10.0, (reduction + makeup) / 20);
            baseline[i] *= gain;
            processed[i] *= gain;
         }
      }

      // Automatic gain toward -14 dB, ramped across the block
      float previousGainDb = this.gainDb;
      float targetGainDb;
      // levelDb was measured after the previous gain, so subtracting that gain recovers the input
      // level. For example, a level of -20 with a gain of 2 means an input of -22 and a target of
      // 8 dB, clamped to ±12. Below -45 dB the gain is held steady rather than chasing quiet
      // input.
      if (limiterEnabled && levelDb > -45.0F) {
         targetGainDb = kotlin.ranges.RangesKt.coerceIn(-14.0F - (levelDb - previousGainDb), -12.0F, 12.0F);
      } else if (limiterEnabled) {
         targetGainDb = previousGainDb;
      } else {
         // With the limiter off, the gain glides back to 0 dB.
         targetGainDb = 0.0F;
      }
      float blockLength = 1024;
      // That is about 0.0213 dB per block, which at 46.875 blocks per second comes to exactly 1 dB
      // per second.
      float maxStep = (1.0F * blockLength) / 48000;
      float newGainDb;
      if (targetGainDb > previousGainDb) {
         newGainDb = Math.min(targetGainDb, maxStep + previousGainDb);
      } else {
         newGainDb = Math.max(targetGainDb, previousGainDb - maxStep);
      }
      this.gainDb = newGainDb;
      if (newGainDb != 0.0F || previousGainDb != 0.0F) {
         float startGain = (float) Math.pow(10.0D, previousGainDb / 20);
         float endGain = (float) Math.pow(10.0D, newGainDb / 20);
         for (int i2 = 0; i2 < 1024; i2++) {
            // The factor moves linearly from the old value to the new one. The last sample gets
            // 1023/1024 of the way, and the next block starts from the new factor.
            float ramp = (endGain - startGain) * i2 / blockLength + startGain;
            baseline[i2] *= ramp;
            processed[i2] *= ramp;
         }
      }

      // K-weighted loudness meter averaged over the block history
      for (int i3 = 0; i3 < 1024; i3++) {
         // Each channel passes through its pre-filter and then its loudness filter, and the
         // squared outputs of both channels are added to the running sum.
         double left = loudnessFilters[0].process(preFilters[0].process(baseline[i3]));
         double right = loudnessFilters[1].process(preFilters[1].process(processed[i3]));
         double sum = energySum = right * right + left * left + energySum;
         int count = ++sampleCount;
         int block = this.blockSize;
         // Every 4800 samples the mean energy goes into the ring and the running sums restart from
         // zero.
         if (count == block) {
            double[] history = this.energyHistory;
            int pos = bufferPos;
            history[pos] = sum / block;
            bufferPos = (pos + 1) % history.length;
            energySum = 0.0;
            sampleCount = 0;
            int entries = 0;
            double total = 0.0;
            // All 30 slots are averaged, including empty ones, so after reset the level rises as
            // the ring fills.
            for (double energy : history) {
               total += energy;
               entries++;
            }
            double mean;
            if (entries == 0) {
               mean = Double.NaN;
            } else {
               mean = total / entries;
            }
            float level = -70.0F;
            // The level is 10·log10 of the mean minus 0.691, floored at -70, and energies at or
            // below 1e-10 give -70. For example, a mean of 0.01 gives -20.691.
            if (!(mean <= 1e-10)) {
               level = kotlin.ranges.RangesKt.coerceAtLeast((float) (Math.log10(mean) * 10 + -0.691), -70.0F);
            }
            levelDb = level;
         }
      }
   }
}
