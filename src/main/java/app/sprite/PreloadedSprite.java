/*
 * Decodes every frame image during load and then drops the raw bytes, keeping only the images.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;

public final class PreloadedSprite extends ImageSprite
{
  public PreloadedSprite()
  {
    this.preloaded = true;
  }

  protected final void load(DataInputStream stream)
    throws IOException
  {
    super.load(stream, 0);
    for (int i = 0; i < this.frameCount; i++)
      getImage(i);
    release(false);
  }

  public final int getFrameHeight(int index)
  {
    // The size comes from the decoded image, because release cleared the data that the parent
    // method reads.
    return getImage(index).getHeight();
  }

  public final int getFrameWidth(int index) {
    return getImage(index).getWidth();
  }
}
