package com.obtevan.demoniclegends.standalone;

/** Amostrador dos canais de keyframe.
 *
 * Antes do primeiro keyframe toca o primeiro, depois do último toca o último. */
public final class AnimationSamples {
    /** Avalia o canal em t e grava os três eixos em out[outAt..outAt+2], interpolando
     * linearmente entre os keyframes vizinhos. */
    static void sample(float[] keys, AnimationExpression.Value[] terms, float t, float[] out, int outAt) {
        int n = keys.length;
        // With one key, or t outside the range, this uses that end's three terms unblended.
        if (n == 1 || t <= keys[0] || t >= keys[n - 1]) {
            int i = t <= keys[0] ? 0 : n - 1;
            var idx = i * 3;
            for (int axis = 0; axis < 3; axis++) out[outAt + axis] = terms[idx + axis].eval(t);
        } else {
            // lo starts at 1 because t > keys[0]. For example, keys {0,1,2} with t=1.5 give lo=2,
            // prev=1, a=0.5.
            int lo = 1, hi = n - 1;
            // busca binária do primeiro keyframe >= t
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (keys[mid] < t) lo = mid + 1; else hi = mid;
            }
            int prev = lo - 1;
            float span = keys[lo] - keys[prev];
            // Equal key times give a zero span, and the later keyframe then wins outright.
            float a = span <= 0.0f ? 1.0f : (t - keys[prev]) / span;
            for (int axis = 0; axis < 3; axis++) {
                float from = terms[prev * 3 + axis].eval(t);
                out[outAt + axis] = from + (terms[lo * 3 + axis].eval(t) - from) * a;
            }
        }
    }

    private AnimationSamples() {}
}
