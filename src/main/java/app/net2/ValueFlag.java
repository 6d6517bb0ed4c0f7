/*
 * Pairs a string value with a boolean flag, both fixed in the constructor and exposed read-only.
 */
package app.net2;

public class ValueFlag {
    private boolean flag;
    private String value;

    public ValueFlag(String value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
