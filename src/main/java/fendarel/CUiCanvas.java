/*
 * Base for panels drawn into a given rectangle; subclasses must paint, other hooks have defaults.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;

public abstract class CUiCanvas
{

  public abstract void paint(Graphics g,int x,int y,int w,int h);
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
