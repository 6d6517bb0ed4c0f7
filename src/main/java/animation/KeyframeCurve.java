/*
 * Stores up to ten keyframes, each a time with three float values, and builds a spline from them.
 * Callers add points with addPoint, set a name, then call build, which sorts the points by time,
 * drops repeated times and hands the times, scaled by 0.01, and the values to Spline.create.
 * applyEase maps an input through one of seven periodic or linear shapes chosen by easeMode, which
 * addPoint raises to the largest mode seen. toString lists the raw points for logging.
 */
package animation;

import builders.BuilderStart;
import text.MessageBuilder;

import java.text.DecimalFormat;

public abstract class KeyframeCurve {
    protected String name;
    protected int easeMode = 0;
    protected long duration;
    protected int pointCount;
    /**
     * times and values share one index per point and hold ten entries each, so an eleventh
     * addPoint call throws ArrayIndexOutOfBoundsException.
     */
    protected int[] times = new int[10];
    protected float[][] values = new float[10][3];
    protected float[] tangents = new float[3];
    protected Spline spline;
    protected boolean dirty = false;
    protected float lastValue = Float.NaN;

    /**
     * One unit of value is one period for the wave modes. For example, at value 0.25 mode 0 gives
     * 1, mode 2 gives 0.75, mode 3 gives 0.5, mode 4 gives -0.5 and mode 6 gives 1. Any mode
     * outside 0 to 6 falls back to the sine.
     */
    protected float applyEase(float value) {
        switch (easeMode) {
            case 0:
                return (float) Math.sin((float) Math.PI * 2 * value);
            case 1:
                return Math.signum((float) Math.PI * 2 * value);
            case 2:
                {
                    float v = Math.abs(value);
                    return (1f - v);
                }

            case 3:
                return ((2 * value + 1) % 2) - 1;
            case 4:
                return 1f - (2 * value + 1) % 2;
            case 5:
                return (float) Math.cos((float) Math.PI * 2 * value);
            case 6:
                {
                    float v = ((float)Math.abs(4 * value % 4 - 2) - 1);
                    return (1- (v * v));
                }
            default:
                return (float) Math.sin((float) Math.PI * 2 * value);
        }
    }

    public void addPoint(int time, float value, float value2, int mode, float value3) {
        times[pointCount] = time;
        values[pointCount][0] = value;
        values[pointCount][1] = value2;
        values[pointCount][2] = value3;
        // easeMode only grows, so the largest mode passed to any addPoint call wins.
        easeMode = Math.max(easeMode, mode);

        pointCount++;
    }

    protected void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void build(int splineMode) {
        // With no points, build only logs to stderr and returns, so spline keeps whatever value it
        // had.
        if (pointCount == 0) {
            System.err.println(MessageBuilder.create("Error no points added to ")
                    .append(name).toString());
            return;
        }
        // iterative quicksort of the points by time, keeping values in step
        int[] stack = new int[times.length + 10];
        int top = 0;
        // high is pushed before low so that the pops below read low first. Each partition pushes
        // both sides, and the low < high test drops empty or single-point ranges.
        stack[top++] = pointCount - 1;
        stack[top++] = 0;
        while (top > 0) {
            int low = stack[--top];
            int high = stack[--top];
            if (low < high) {
                int pivot = times[high];
                int store = low;
                for (int i = low; i < high; i++) {
                    if (times[i] <= pivot) {
                        int t = times[store];
                        times[store] = times[i];
                        times[i] = t;
                        float[] v = values[store];
                        values[store] = values[i];
                        values[i] = v;
                        store++;
                    }
                }
                // Moves the pivot into its final slot, store; every time to its left is no greater
                // than the pivot.
                int t = times[store];
                times[store] = times[high];
                times[high] = t;
                float[] v = values[store];
                values[store] = values[high];
                values[high] = v;
                stack[top++] = store - 1;
                stack[top++] = low;
                stack[top++] = high;
                stack[top++] = store + 1;
            }
        }
        // Sorting puts equal times next to each other, so counting changes between neighbours
        // gives the number of distinct times; for example, 0, 50, 50, 100 gives 3.
        int count = 1;
        for (int i = 1; i < pointCount; i++) {
            if (times[i] != times[i - 1]) {
                count++;
            }
        }
        if (count == 0) {
            count = 1;
        }
        double[] timePoint = new double[count];
        double[][] value = new double[count][3];
        int k = 0;
        for (int j = 0; j < pointCount; j++) {
            if (j > 0) {
                // Only the first point of each run of equal times is kept. The sort is not stable,
                // so which duplicate survives depends on where partitioning placed it.
                if (times[j] == times[j - 1]) {
                    continue;
                }
            }

            // Times are scaled by 0.01 before they reach the spline, so a time of 250 becomes 2.5.
            timePoint[k] = times[j] * 0.01;
            value[k][0] = values[j][0];
            value[k][1] = values[j][1];
            value[k][2] = values[j][2];
            k++;
        }
        spline = Spline.create(splineMode, timePoint, value);
    }

    @Override
    public String toString() {
        String str = name;
        // ##.## prints at most two decimals, so 1.256 prints as 1.26 and 2.0 prints as 2.
        DecimalFormat df = new DecimalFormat("##.##");
        for (int i = 0; i < pointCount; i++) {
            str = BuilderStart.start(str, "[").append(times[i])
                    .append(" , ").append(df.format(values[i][0]))
                    .append(" , ").append(df.format(values[i][1]))
                    .append(" , ").append(df.format(values[i][2]))
                    .append("] ").toString();
        }
        return str;
    }
}
