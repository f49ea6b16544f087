// Stand-in for the bltech ECG native library (libecgalgo): a plain Java pipeline at 250 samples/s that
// filters the samples, finds R peaks and derives heart rate and HRV figures from the R-R intervals.
package com.bltech.mobile.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EcgNative {
    private static final int FS = 250;
    private static final int BLOCK = 500;

    private static int mainsHz = 50;
    private static Pipeline live = new Pipeline(mainsHz);

    /** Resets the live pipeline; mainsHz is the power-line frequency the filter removes. */
    public static void EcgIni(int mainsHz) {
        EcgNative.mainsHz = mainsHz;
        live = new Pipeline(mainsHz);
    }

    /** The device's byte coding is not known here, so bytes pass through unchanged. */
    public static byte decode_raw(byte b) {
        return b;
    }

    /** Queues one sample; returns 0 (sample dropped) while a full block waits for EcgProcessData. */
    public static int EcgInserData(short sample) {
        if (live.filled == BLOCK) {
            return 0;
        }
        live.block[live.filled++] = live.feed(sample);
        return 1;
    }

    /**
     * When 500 filtered samples are ready, copies them to out (scaled by 8, so the callers' /64 gives
     * the input's byte scale), puts the heart rate (bpm) in hr[0] and the last R-R interval (ms) in
     * hr[1], and returns 1; otherwise returns 0.
     */
    public static int EcgProcessData(short[] out, short[] hr) {
        if (live.filled < BLOCK) {
            return 0;
        }
        System.arraycopy(live.block, 0, out, 0, BLOCK);
        live.filled = 0;
        List<Integer> rr = live.rr;
        int n = Math.min(8, rr.size());
        if (n > 0) {
            int sum = 0;
            for (int i = rr.size() - n; i < rr.size(); i++) {
                sum += rr.get(i);
            }
            hr[0] = (short) Math.round(60000f * n / sum);
            hr[1] = (short) (int) rr.get(rr.size() - 1);
        }
        return 1;
    }

    /**
     * Analyses a raw recording (bytes as received). Fills hrv with: 0 mental stress (1-100, from
     * RMSSD), 1 physical load (1-100, from heart rate), 2 fatigue (1-100, from SDNN), 3 stress
     * resistance (1-100, from SDNN), 4 heart-age group (1-5, from SDNN), 5 heart rate (bpm); and
     * analyze with 1 where found: 0 irregular rhythm, 1 tachycardia, 2 bradycardia, 3 pauses,
     * 5 premature beats, 7 frequent premature beats (4, missed beats, is not looked for). Returns
     * the autonomic balance SD2/SD1 of the Poincare plot. With fewer than three usable R-R
     * intervals both arrays stay 0 and 0 is returned.
     */
    public static float HRV_des(String rawFilePath, int[] hrv, int[] analyze) {
        Arrays.fill(hrv, 0);
        Arrays.fill(analyze, 0);
        Pipeline p = new Pipeline(mainsHz);
        try (InputStream in = new BufferedInputStream(new FileInputStream(rawFilePath))) {
            for (int b; (b = in.read()) != -1; ) {
                p.feed((short) ((decode_raw((byte) b) & 0xff) << 3));
            }
        } catch (IOException e) {
            return 0;
        }
        List<Integer> rr = new ArrayList<Integer>();
        for (int r : p.rr) {
            if (r >= 300 && r <= 2000) {
                rr.add(r);
            }
        }
        if (rr.size() < 3) {
            return 0;
        }
        double mean = 0;
        for (int r : rr) {
            mean += r;
        }
        mean /= rr.size();
        double var = 0;
        double succ = 0;
        int shortBeats = 0;
        int longBeats = 0;
        for (int i = 0; i < rr.size(); i++) {
            var += (rr.get(i) - mean) * (rr.get(i) - mean);
            if (i > 0) {
                succ += (rr.get(i) - rr.get(i - 1)) * (rr.get(i) - rr.get(i - 1));
            }
            if (rr.get(i) < 0.8 * mean) {
                shortBeats++;
            } else if (rr.get(i) > 1.5 * mean) {
                longBeats++;
            }
        }
        double sdnn = Math.sqrt(var / rr.size());
        double rmssd = Math.sqrt(succ / (rr.size() - 1));
        int bpm = (int) Math.round(60000 / mean);
        hrv[0] = clamp(100 - rmssd);
        hrv[1] = clamp(bpm - 40);
        hrv[2] = clamp(100 - sdnn);
        hrv[3] = clamp(sdnn);
        hrv[4] = sdnn >= 100 ? 1 : sdnn >= 70 ? 2 : sdnn >= 50 ? 3 : sdnn >= 30 ? 4 : 5;
        hrv[5] = bpm;
        analyze[0] = sdnn / mean > 0.1 ? 1 : 0;
        analyze[1] = bpm > 100 ? 1 : 0;
        analyze[2] = bpm < 60 ? 1 : 0;
        analyze[3] = longBeats > 0 ? 1 : 0;
        analyze[5] = shortBeats > 0 ? 1 : 0;
        analyze[7] = shortBeats * 10 > rr.size() ? 1 : 0;
        double sd1 = rmssd / Math.sqrt(2);
        double sd2 = Math.sqrt(Math.max(0, 2 * sdnn * sdnn - sd1 * sd1));
        return sd1 == 0 ? 0 : (float) (sd2 / sd1);
    }

    private static int clamp(double v) {
        return (int) Math.max(1, Math.min(100, Math.round(v)));
    }

    /** Filter (mains notch + baseline removal) and R-peak detector for one stream of samples. */
    private static class Pipeline {
        final short[] block = new short[BLOCK];
        int filled;
        final List<Integer> rr = new ArrayList<Integer>();

        // A moving average over one mains period nulls the mains frequency and its harmonics.
        private final int[] smooth;
        private int smoothPos;
        private int smoothSum;
        private double baseline;
        private double prevY;
        // Slope energy summed over 150 ms; a beat is its rise above half the recent peak. The first
        // second only learns the peak.
        private final double[] energy = new double[FS * 150 / 1000];
        private int energyPos;
        private double energySum;
        private double peak;
        private boolean above;
        private long n;
        private long lastBeat = -1;

        Pipeline(int mainsHz) {
            smooth = new int[Math.max(1, Math.round((float) FS / mainsHz))];
        }

        short feed(short sample) {
            if (n == 0) {
                Arrays.fill(smooth, sample);
                smoothSum = sample * smooth.length;
                baseline = sample;
                prevY = 0;
            }
            smoothSum += sample - smooth[smoothPos];
            smooth[smoothPos] = sample;
            smoothPos = (smoothPos + 1) % smooth.length;
            double s = (double) smoothSum / smooth.length;
            baseline += (s - baseline) / 64;
            double y = s - baseline;

            double e = (y - prevY) * (y - prevY);
            prevY = y;
            energySum += e - energy[energyPos];
            energy[energyPos] = e;
            energyPos = (energyPos + 1) % energy.length;
            peak = Math.max(energySum, peak * 0.999);
            boolean nowAbove = energySum > peak / 2 && energySum > 0;
            if (nowAbove && !above && n >= FS && (lastBeat < 0 || n - lastBeat > FS / 4)) {
                if (lastBeat >= 0) {
                    rr.add((int) ((n - lastBeat) * 1000 / FS));
                }
                lastBeat = n;
            }
            above = nowAbove;
            n++;
            return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(y * 8)));
        }
    }
}
