/*
 * A panel that draws nothing and keeps the base defaults: timer returns true, auto_back false.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;

public class CDummyCanvas extends CUiCanvas
{
  public void paint(Graphics g, int x, int y, int w, int h)
  {

  }
  public void init()
  {
  }
  public void deinit()
  {
  }
  public boolean timer()
  {
     return true;
  }
  public void keycode(int key)
  {
  }
  public boolean auto_back()
  {
     return false;
  }
}
