/*
 * Runs the MIDlet without a window on an in-process emulated Bluetooth stack. init sets up the
 * emulator context and the Bluetooth server once per JVM. start then launches a MIDlet, keeps its
 * RootCanvas and makes an off-screen image of the same size. keys, open and paint all work on that
 * canvas and image, so start has to be called before them. reg and pixel read back register values
 * and painted colours for the assertions.
 */
package fendarel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import nanoxml.kXMLElement;

/** Runs the app the way MicroEmulator does, without a window, on BlueCove's emulated Bluetooth. */
class AppHarness
{
  /**
   * Set by start and used by every other helper.
   */
  static RootCanvas canvas;
  static Image screen;
  private static boolean ready;

  /**
   * The ready flag together with synchronized makes the setup run once; later calls return at
   * once.
   */
  static synchronized void init() throws Exception
  {
    if (ready)
      return;
    // Set before any AWT class is loaded so that painting works without a display.
    System.setProperty("java.awt.headless", "true");
    System.setProperty("microedition.locale", "en-US");
    EmulatorContext context = new EmulatorContext()
    {
      final DisplayComponent display = new NoUiDisplayComponent();
      final InputMethod input = new J2SEInputMethod();
      final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      final FontManager fonts = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return display; }
      public InputMethod getDeviceInputMethod() { return input; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fonts; }
      public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
      public boolean platformRequest(String url) { return false; }
    };
    // Passes "--rms memory" to Common.initParams, which selects in-memory record stores.
    List<String> args = new ArrayList<String>();
    args.add("--rms");
    args.add("memory");
    new Common(context).initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    // The server has to be up before this thread attaches to it; the next line then makes this
    // thread's stack the default for threads that have none of their own.
    EmulatorTestsHelper.startInProcessServer();
    EmulatorTestsHelper.useThreadLocalEmulator();
    BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    ready = true;
  }

  /** Starts the MIDlet as the host does; a first start has no record stores. */
  static RootCanvas start(CMainClass midlet, boolean firstStart) throws Exception
  {
    init();
    if (firstStart)
    {
      // A first start deletes every record store and clears the language, so no saved address or
      // language from an earlier test carries over.
      String[] stores = RecordStore.listRecordStores();
      for (int i = 0; stores != null && i < stores.length; i++)
        RecordStore.deleteRecordStore(stores[i]);
      kXMLElement.locale_suffix = "";
    }
    // The bridge has to know the MIDlet before startApp runs.
    MIDletBridge.setCurrentMIDlet(midlet);
    midlet.startApp();
    canvas = RootCanvas.myInstance;
    screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    paint();
    return canvas;
  }

  /** First start, then back from the Bluetooth screen to the PANELS menu. */
  static RootCanvas startInMenu() throws Exception
  {
    start(new CMainClass(), true);
    // RIGHT_FN leaves the Bluetooth screen that a first start shows.
    keys(RootCanvas.RIGHT_FN);
    return canvas;
  }

  /** Each key as a press, followed by the repaint that the app asks for. */
  static void keys(int... codes)
  {
    for (int code : codes)
    {
      canvas.do_key(code);
      paint();
    }
  }

  static void paint()
  {
    canvas.paint(screen.getGraphics());
  }

  static int reg(int id)
  {
    return CRegister.getInstance().getRegister(id);
  }

  /** Opens entry index of the current page. */
  static void open(int index)
  {
    // open only moves down, so index must not be above the current selection.
    while (canvas.selected < index)
      keys(RootCanvas.DOWN);
    keys(RootCanvas.FIRE);
  }

  static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Drops the alpha byte and keeps 0xRRGGBB.
    return rgb[0] & 0xFFFFFF;
  }
}
