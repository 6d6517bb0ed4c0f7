/*
 * Holds a short table, a byte table, a scale and a name for subclasses, and gives indexed reads of
 * the two tables.
 */
package core.codec;

public abstract class CodedTable {

  protected short[] shortTable;
  protected byte[] byteTable;
  protected float scale;
  protected String name;

  public CodedTable(short[] t, byte[] eof, float s, boolean force, String n) {
    shortTable = t;
    byteTable = eof;
    scale = s;
    name = n;
  }

  public String getName() {
    return name;
  }

  /**
   * The 0xff mask turns the signed byte into an index from 0 to 255, so the short table needs at
   * least 256 entries.
   */
  public short lookupShort(byte b) {
    return shortTable[0xff & b];
  }

  public byte byteAt(int i) {
    return byteTable[i];
  }


  public float getScale() {
    return scale;
  }
}
