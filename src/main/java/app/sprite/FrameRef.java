/*
 * Describes one palette entry: kind 1 holds start and end ranges, kind 2 holds a single value, and
 * -1 means unset.
 */
package app.sprite;

public final class FrameRef { public int value;
  public int[] rangeStarts;
  public int[] rangeEnds;
  public int kind = -1;

  public FrameRef(int[] rangeStarts, int[] rangeEnds)
  {
    this.kind = 1;
    this.rangeStarts = rangeStarts;
    this.rangeEnds = rangeEnds;
  }

  public FrameRef(int value)
  {
    this.kind = 2;
    this.value = value;
  }
}
