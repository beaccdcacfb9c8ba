/*
 * Gives a float square root by computing it in double and narrowing the result back to float.
 */
package callara.client.android.utils.java;

/**
 * Stands in for android.util.FloatMath, which later Android versions removed.
 */
public class FloatMath {

    private FloatMath() {
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
