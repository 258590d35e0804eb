/*
 * Checks the state that a first start shows, and the parser's locale lookup and parse errors.
 */
package fendarel;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

import nanoxml.kXMLElement;
import nanoxml.kXMLParseException;

public class StartTest
{
  @Test
  public void firstStartShowsBluetoothScreenOverPanelsWithRegistersLoaded() throws Exception
  {
    RootCanvas canvas = AppHarness.start(new CMainClass(), true);
    assertTrue(canvas.canvas_mode);
    assertTrue(canvas.active_canvas instanceof CUiCanvasBt);
    assertEquals("PANELS", canvas.XMLShow.getName());
    assertEquals("(c) J.Doe 1.01", canvas.title);
    assertEquals(40, AppHarness.reg(10));
    assertEquals(-30, AppHarness.reg(12));
    // Registers come from the config: 40, -30 and 1 before any link exists.
    assertEquals(1, AppHarness.reg(200));
    assertNotNull(canvas.image_select);
    AppHarness.keys(RootCanvas.RIGHT_FN);
    assertFalse(canvas.canvas_mode);
    assertEquals(9, canvas.MenueElements.length);
    assertEquals("Setup", ((CUiElementFolder)canvas.MenueElements[1]).sLabel);
    assertEquals("Status", ((CUiElementFolder)canvas.MenueElements[4]).sLabel);
    // The widths show which image file each folder loaded.
    assertEquals(16, ((CUiElementFolder)canvas.MenueElements[2]).FolderImage.getWidth()); // trim.png
    assertEquals(32, ((CUiElementFolder)canvas.MenueElements[0]).FolderImage.getWidth()); // bt.png
  }

  @Test
  public void startsWithoutADeviceLocale() throws Exception
  {
    AppHarness.init();
    // init sets the locale only once, so it is put back in finally for the tests that follow.
    System.clearProperty("microedition.locale");
    try
    {
      assertFalse(AppHarness.start(new CMainClass(), true).XMLShow.getChildren().isEmpty());
    }
    finally
    {
      System.setProperty("microedition.locale", "en-US");
    }
  }

  @Test
  public void attributesFollowTheLanguage() throws Exception
  {
    kXMLElement root = new kXMLElement();
    // The declaration and comment before the root are skipped, and both E and the empty F count as
    // children.
    root.parseFromReader(new StringReader("<?xml version=\"1.0\"?>\n<!-- c -->\n<R><E Name='Gain' Name_de=\"Verstaerkung\" Par=\" 7 \"/><F/></R>"));
    kXMLElement e = root.getFirstChildNamed("E");
    assertSame(root, e.getParent());
    assertEquals(2, root.countChildren());
    try
    {
      assertEquals("Gain", e.getAttribute("Name", ""));
      kXMLElement.locale_suffix = "de";
      assertEquals("Verstaerkung", e.getAttribute("Name", ""));
      // Par " 7 " is trimmed before parsing, and an attribute that is missing gives the default.
      assertEquals(7, e.getAttribute("Par", 0));
      assertEquals("x", e.getAttribute("Comment", "x"));
    }
    finally
    {
      kXMLElement.locale_suffix = "";
    }
  }

  @Test
  public void malformedXmlIsAParseError() throws Exception
  {
    // Each input fails in turn: a closing tag that does not match, an unquoted value, a missing
    // "</R>" and no root element.
    String[] bad = { "<R><E></R>", "<R><E Name=x/></R>", "<R>", "" };
    for (int i = 0; i < bad.length; i++)
    {
      try
      {
        new kXMLElement().parseFromReader(new StringReader(bad[i]));
        fail(bad[i]);
      }
      catch (kXMLParseException ex)
      {
        assertTrue(ex.getMessage().indexOf("line 1") > 0);
      }
    }
  }
}
