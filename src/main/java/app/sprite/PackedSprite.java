/*
 * A DataSprite with packed set, so its frame bytes and offsets are loaded and exposed for parsing;
 * an index outside the range gives offset -1.
 */
package app.sprite;

public final class PackedSprite extends DataSprite
{
  public PackedSprite()
  {
    this.packed = true;
  }

  public final int getFrameOffset(int index)
  {
    return (index >= 0) && (index < this.numFrames) ? this.offsets[index] : -1;
  }

  public final byte[] getData()
  {
    return this.data;
  }
}
