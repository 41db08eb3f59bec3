/*
 * Reads a frame offset table from a sprite resource and, when packed is set, also the frame data
 * that follows it. openFrame reopens the resource by fileName and skips to one frame's bytes, so
 * load must run first. The remaining Sprite methods here do nothing or return null or 0.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class DataSprite extends Sprite
{
  protected byte[] data;
  protected int[] offsets;
  protected boolean packed = false;

  public DataSprite()
  {
    this.packed = false;
  }
  /**
   * Stored values are biased by version: the count loses version, and entry i loses version times
   * i. With version 2, a stored third offset of 104 becomes 100.
   */
  public void load(DataInputStream stream) throws IOException { this.version = stream.readUnsignedByte();
    this.numFrames = (stream.readUnsignedShort() - this.version);
    this.offsets = new int[this.numFrames];
    for (int i = 0; i < this.numFrames; i++)
      this.offsets[i] = (stream.readInt() - this.version * i);
    if (this.packed)
    {
      // The last offset marks where the frame data ends, so it sizes the buffer.
      this.data = new byte[this.offsets[(this.numFrames - 1)]];
      stream.read(this.data);
    }
  }

  public DataInputStream openFrame(int index) {
    try {
      // The skip covers 1 type byte, 4 bytes per offset entry, 3 header bytes and then the frame's
      // offset. With 10 frames and offset 200, that is 244 bytes.
      DataInputStream stream;
      // Skip the type byte, the header and the offset table to reach the frame
      (stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(this.fileName).toString())))
        .skip(1 + (this.numFrames << 2) + 3 + this.offsets[index]);
      return stream; } catch (Exception e) {
    }
    return null;
  }

  public final void release(boolean clearImages)
  {
  }

  public final void clearCache()
  {
  }

  public final Image getImageVariant(int index, byte type, int scale)
  {
    return null;
  }

  public final Image getImage(int index)
  {
    return null;
  }

  public final int getFrameHeight(int index)
  {
    return 0;
  }

  public final int getFrameWidth(int index)
  {
    return 0;
  }

  public final void drawFrame(int x, int y, int anchor, int mode)
  {
  }

  public int getFrameOffset(int index)
  {
    return 0;
  }

  public byte[] getData()
  {
    return null;
  }
}
