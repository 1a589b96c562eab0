/*
 * Samples a key-frame track at time t and writes three blended components into the caller's array,
 * starting at offset. Each key stores three Values, laid out flat as values[key * 3 + axis] and
 * evaluated at t. A binary search finds the two keys around t, and their results are blended
 * linearly by how far t lies between their times.
 */
package com.obtevan.demoniclegends.standalone;

/**
 * Piecewise-linear key-frame sampler. Times outside the key range clamp to the first or last key.
 */
public final class AnimationSamples {
    static void sample(float[] times, AnimationExpression.Value[] values, float t,
            float[] output, int offset) {
        int count = times.length;
        if (count == 1 || t <= times[0]) {
            int index = 0;
            for (int axis = 0; axis < 3; axis++) {
                output[offset + axis] = values[index * 3 + axis].eval(t);
            }
            return;
        }
        if (t >= times[count - 1]) {
            int index = count - 1;
            for (int axis = 0; axis < 3; axis++) {
                output[offset + axis] = values[index * 3 + axis].eval(t);
            }
            return;
        }

        // The search starts at 1, so low ends at the first key whose time is at or after t and low
        // - 1 is always a valid key. For example, times {0, 1, 2} with t = 1.5 give low 2,
        // previous 1 and alpha 0.5.
        int high = count - 1;
        int low = 1;
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (times[middle] < t) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }

        int previous = low - 1;
        float span = times[low] - times[previous];
        float alpha = span <= 0f ? 1f : (t - times[previous]) / span;
        for (int axis = 0; axis < 3; axis++) {
            float a = values[previous * 3 + axis].eval(t);
            float b = values[low * 3 + axis].eval(t);
            output[offset + axis] = a + alpha * (b - a);
        }
    }

    private AnimationSamples() {
    }
}
