package fendarel;

import javax.microedition.lcdui.Image;

/**
 * Image helpers.
 */
public class CTools
{
  /**
   * Returns src resized to w x h by picking the nearest source pixel; transparency is kept.
   */
  public static Image scale(Image src, int w, int h)
  {
    int sw = src.getWidth();
    int sh = src.getHeight();
    int in[] = new int[sw * sh];
    src.getRGB(in, 0, sw, 0, 0, sw, sh);
    int out[] = new int[w * h];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        out[y * w + x] = in[(y * sh / h) * sw + x * sw / w];
    return Image.createRGBImage(out, w, h, true);
  }
}
