/*
 * Loads sprites whose frames are stored as separate numbered resources. load reads a last frame
 * index ahead of the shared offset table and then sets the frame count from it. openFrame opens
 * the resource for one frame.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileSprite extends DataSprite
{
  public FileSprite()
  {
    this.packed = false;
  }

  public final void load(DataInputStream stream)
    throws IOException
  {
    int lastIndex = stream.readUnsignedShort();
    super.load(stream);
    this.numFrames = (lastIndex + 1);
  }

  // Each frame lives in its own resource named <file>_NNN
  public final DataInputStream openFrame(int index)
  {
    try
    {
      // The index is zero-padded to three digits: 7 gives _007 and 42 gives _042.
      return new DataInputStream("".getClass().getResourceAsStream("/" + this.fileName + "_" + (index < 10 ? new StringBuffer().append("00").append(index).toString() : index < 100 ? new StringBuffer().append("0").append(index).toString() : new StringBuffer().append("").append(index).toString())));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
