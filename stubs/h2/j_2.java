package h2;

/**
 * A stand-in for the Google Analytics v4 (not served) helper that names indexed hit parameters:
 * custom dimensions and custom metrics of an e-commerce item.
 */
public final class j_2 {
    private j_2() {
    }

    /**
     * Parameter name of the custom dimension with the given index, e.g. "cd3".
     */
    public static String b(int index) {
        return "cd" + index;
    }

    /**
     * Parameter name of the custom metric with the given index, e.g. "cm3".
     */
    public static String d(int index) {
        return "cm" + index;
    }
}
