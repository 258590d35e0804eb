/*
 * A MIDlet with empty lifecycle methods; no method here sets its conn field.
 */
package fendarel;

import javax.microedition.midlet.MIDlet;

public class CMainClassBtSelector extends MIDlet
{

  CBtConnection conn = null;
  public void startApp()
  {
  }
  public void pauseApp()
  {
  }
  public void destroyApp(boolean unconditional)
  {
  }
  public static void quitApp()
  {
  }
}
