/*
 * Mutable pair of a public string label and a public integer count.
 */
package app.sync2;

public class IdCount{
    public String label;
    public int count;

    public IdCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

}
