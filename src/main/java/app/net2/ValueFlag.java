package app.net2;

public class ValueFlag {
    private boolean flag;
    private String value;

    public ValueFlag(String value2, boolean flag2) {
        this.value = value2;
        this.flag = flag2;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
