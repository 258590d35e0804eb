/*
 * Drives the menus through key presses, as a user would, and checks registers, labels and painted
 * pixels. startInMenu gives each test a first start with no record stores and the config's
 * register values, so the tests do not depend on each other's changes. The @After method resets
 * the shared locale_suffix in case a test switched the language to German.
 */
package fendarel;

import static fendarel.AppHarness.*;
import static fendarel.RootCanvas.*;
import static org.junit.Assert.*;

import java.io.StringReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import nanoxml.kXMLElement;

public class MenuTest
{
  @After
  public void english()
  {
    kXMLElement.locale_suffix = "";
  }

  @Test
  public void foldersOpenAndBackRestoresTheSelection() throws Exception
  {
    RootCanvas c = startInMenu();
    keys(RIGHT_FN, UP);
    assertEquals("PANELS", c.XMLShow.getName());
    assertEquals(0, c.selected);
    open(1);
    assertEquals("Setup", c.title);
    // Setup's seventh entry opens the Advanced folder, which has four elements; each RIGHT_FN goes
    // up one level and brings back the selection of that level.
    open(6);
    assertEquals("Advanced", c.XMLShow.getAttribute("Name", ""));
    assertEquals(4, c.MenueElements.length);
    keys(RIGHT_FN);
    assertEquals("Setup", c.title);
    assertEquals(6, c.selected);
    keys(RIGHT_FN);
    assertEquals("PANELS", c.XMLShow.getName());
    assertEquals(1, c.selected);
    // Nine presses of DOWN from selection 1 stop at 8, the last of the nine top-level entries.
    for (int i = 0; i < 9; i++)
      keys(DOWN);
    assertEquals(8, c.selected);
    // The test expects the view to scroll over several repaints rather than on the key press
    // itself.
    for (int i = 0; i < 5; i++)
      paint();
    assertTrue("scrolled to the last entry", c.view_start_pos > 0);
    for (int i = 0; i < 8; i++)
      keys(UP);
    assertEquals(0, c.view_start_pos);
  }

  @Test
  public void testmodeFolderSetsRegister220WhileOpen() throws Exception
  {
    RootCanvas c = startInMenu();
    // Register 220 is expected to be 2 while the testmode folder is open and 0 once it is left.
    open(3);
    assertEquals(2, reg(220));
    assertEquals(CUiElement.TYPE_RIGHT_LEFT, c.MenueElements[0].isOfType());
    keys(RIGHT_FN);
    assertEquals(0, reg(220));
    open(4);
    assertEquals(3, c.MenueElements.length);
    assertTrue(c.MenueElements[0] instanceof CUiElementBar);
  }

  @Test
  public void barsDrawTheirRegister() throws Exception
  {
    RootCanvas c = startInMenu();
    open(4);
    Image image = Image.createImage(400, 60);
    c.MenueElements[0].paint(image.getGraphics(), 0, 0, 400, c.MenueElements[0].getHeight(12));
    // Pixel 280 lies inside the filled part, which ends at 297, and pixel 320 lies past it.
    assertEquals(0x00CF00, pixel(image, 280, 8)); // 75 of 0..100: green up to 5 + 292
    assertEquals(0xC0C0C0, pixel(image, 320, 8));
    int h = c.MenueElements[1].getHeight(12);
    c.MenueElements[1].paint(image.getGraphics(), 0, 0, 400, h);
    // 800 is three quarters of the way through -1600..1600, so the fill runs right of the middle:
    // x 280 is coloured and x 150 stays grey.
    assertEquals(0xC08000, pixel(image, 280, h * 3 / 4)); // 800 of -1600..1600: right of the middle
    assertEquals(0xC0C0C0, pixel(image, 150, h * 3 / 4));
    c.MenueElements[2].paint(image.getGraphics(), 0, 0, 400, c.MenueElements[2].getHeight(12));
    assertEquals(0x00FF00, pixel(image, 300, 20)); // 24 of 0..30, above 20: green up to 5 + 312
    assertEquals(0xC0C0C0, pixel(image, 340, 20));
  }

  @Test
  public void sliderStepsTypesClearsAndCouples() throws Exception
  {
    RootCanvas c = startInMenu();
    open(1);
    // RIGHT steps register 10 from 40 to 41, and the coupled register 11 follows at 41 / 2 = 20.
    keys(RIGHT);
    assertEquals(41, reg(10));
    assertEquals(20, reg(11)); // KOPPEL Fract 2
    // Typed digits go to an entry field and are written only on FIRE: 75, with 75 / 2 = 37 on
    // register 11.
    keys('7', '5');
    assertEquals(41, reg(10));
    keys(FIRE);
    assertEquals(75, reg(10));
    assertEquals(37, reg(11));
    assertNull(((CUiElementSlider)c.MenueElements[0]).entry_field);
    keys(FIRE, CLEAR, CLEAR, '9', FIRE);
    assertEquals(9, reg(10));
    // CLEAR with no entry open puts back 40, the value at start.
    keys(CLEAR);
    assertEquals(40, reg(10));
    keys(DOWN, RIGHT); // mode 1: the register holds the negated value, step 5
    assertEquals(-35, reg(12));
    keys(DOWN, RIGHT); // mode 2, Scale 50: register 100 shows 50
    assertEquals(102, reg(13));
    // Typing 160 is above 126, so -160 / 4 = -40 is stored while the slider still shows 160.
    keys(DOWN, RIGHT); // mode 3: up to 126 stored as is, above as -value/4
    assertEquals(61, reg(14));
    keys('1', '6', '0', FIRE);
    assertEquals(-40, reg(14));
    assertEquals(160, ((CUiElementSlider)c.MenueElements[3]).getSliderPos());
    kXMLElement unscaled = new kXMLElement();
    unscaled.parseFromReader(new StringReader("<ELEMENT Type='Slider' Par='13' Mode='2'/>"));
    // Without Scale, LEFT takes register 13 from 102 to 101.
    new CUiElementSlider(unscaled).keycode(LEFT); // no Scale: shown as stored
    assertEquals(101, reg(13));
    // The slider built in code raises register 31 from 5 to 6.
    new CUiElementSlider("Dummy", 31, 0, 100).keycode(RIGHT);
    assertEquals(6, reg(31));
  }

  @Test
  public void choicePicksOptionsAndMode1SetsRegister49() throws Exception
  {
    startInMenu();
    open(1);
    // Register 40 stops at 2 on the right and at 0 on the left.
    keys(DOWN, DOWN, DOWN, DOWN, RIGHT);
    assertEquals(2, reg(40));
    keys(RIGHT);
    assertEquals(2, reg(40));
    keys(LEFT, LEFT, LEFT);
    assertEquals(0, reg(40));
    // Each choice on register 41 also sets register 49: 90 goes with 3 and 50 goes with 5.
    keys(DOWN, RIGHT);
    assertEquals(90, reg(41));
    assertEquals(3, reg(49));
    keys(RIGHT, RIGHT);
    assertEquals(50, reg(41));
    assertEquals(5, reg(49));
    // With 100, which is not an option, LEFT leaves the register alone and RIGHT moves to 110.
    CRegister.getInstance().setRegister(41, 100); // matches no option: left writes nothing
    paint();
    keys(LEFT);
    assertEquals(100, reg(41));
    keys(RIGHT);
    assertEquals(110, reg(41));
  }

  @Test
  public void toggelSwitchesRegisterAndAskedBit() throws Exception
  {
    RootCanvas c = startInMenu();
    open(1);
    open(6);
    keys(RIGHT);
    assertEquals(1, reg(30));
    keys(LEFT);
    assertEquals(0, reg(30));
    // Setting bit 3 adds 8, so 5 becomes 13 only after the FIRE that confirms it.
    keys(DOWN, RIGHT); // bit 3 of 5, asked first
    assertEquals(5, reg(31));
    assertEquals(4, c.MenueElements[1].isOfType());
    keys(FIRE);
    assertEquals(13, reg(31));
    keys(RIGHT);
    assertEquals(3, c.MenueElements[1].isOfType());
    keys(LEFT, RIGHT);
    assertEquals(13, reg(31));
    // Leaving the element with UP during the question leaves register 31 at 13.
    keys(LEFT, UP);
    assertEquals(13, reg(31));
    keys(DOWN, LEFT, FIRE);
    assertEquals(5, reg(31));
  }

  @Test
  public void activateAsksThenWritesEveryChild() throws Exception
  {
    RootCanvas c = startInMenu();
    open(1);
    keys(RIGHT);
    open(6);
    // The test expects FIRE on the activate element to ask first and write nothing until a second
    // FIRE.
    keys(RIGHT, DOWN, DOWN, FIRE);
    CUiElementActivate activate = (CUiElementActivate)c.MenueElements[2];
    assertTrue(activate.ask_mode);
    assertEquals(41, reg(10));
    keys(UP, DOWN, FIRE);
    assertEquals(41, reg(10));
    keys(FIRE);
    // Confirming writes each child's value: register 10 becomes 50 and register 30 becomes 0.
    assertEquals(50, reg(10));
    assertEquals(0, reg(30));
    assertFalse(activate.ask_mode);
  }

  @Test
  public void trimmersTrimRollNickCompassAndPitch() throws Exception
  {
    startInMenu();
    open(2);
    // Integer division gives 87 / 20 = 4, and LEFT takes both registers back to 0.
    keys(RIGHT); // roll right: 87/20 from registers 22 and 24, by the direction bits 201, 202
    assertEquals(0, reg(0));
    assertEquals(-4, reg(1));
    assertEquals(-4, reg(2));
    keys(LEFT);
    assertEquals(0, reg(1));
    assertEquals(0, reg(2));
    // 100 / 20 = 5 and 50 / 20 = 2, with signs from the direction bits.
    keys(DOWN, LEFT); // nick: 100/20, 50/20
    assertEquals(-5, reg(0));
    assertEquals(-2, reg(1));
    assertEquals(2, reg(2));
    keys(DOWN, LEFT, LEFT, RIGHT);
    assertEquals(1, reg(5));
    keys(DOWN, LEFT); // pitch from registers 16 to 19
    assertEquals(0, reg(0));
    assertEquals(-7, reg(1));
    assertEquals(7, reg(2));
    assertEquals(0, reg(3));
  }

  @Test
  public void tsRotateTurnsOnlyWhenConfirmed() throws Exception
  {
    RootCanvas c = startInMenu();
    open(1);
    open(6);
    // Two RIGHT presses give type 5, and no register changes until FIRE.
    keys(DOWN, DOWN, DOWN, RIGHT, RIGHT);
    assertEquals(5, c.MenueElements[3].isOfType());
    assertEquals(0, reg(20));
    keys(FIRE);
    assertEquals(2, c.MenueElements[3].isOfType());
    assertEquals(3, reg(20));
    assertEquals(99, reg(21));
    assertEquals(0, reg(26));
    // After the rotation is confirmed, further keys leave register 20 at 3.
    keys(LEFT, LEFT, UP);
    assertEquals(3, reg(20));
  }

  @Test
  public void trimScreenSendsStepsOfThirty() throws Exception
  {
    RootCanvas c = startInMenu();
    open(2);
    open(4);
    CUiCanvasTrim trim = (CUiCanvasTrim)c.active_canvas;
    // RIGHT writes register 1 at once, while the UP that follows does not change register 0 until
    // timer has run three times.
    keys(RIGHT);
    assertEquals(2, trim.selection);
    assertEquals(-2, reg(1));
    keys(UP);
    assertEquals(0, reg(0));
    for (int i = 0; i < 3; i++)
      trim.timer();
    keys(UP);
    assertEquals(3, trim.selection);
    assertEquals(3, reg(0));
    assertEquals(-1, reg(1));
    keys(RIGHT_FN);
    assertFalse(c.canvas_mode);
    assertEquals("Trim", c.title);
  }

  @Test
  public void presetsApplyTheChosenFileAndGoBack() throws Exception
  {
    RootCanvas c = startInMenu();
    open(6);
    CUiCanvasSelector presets = (CUiCanvasSelector)c.active_canvas;
    assertEquals(2, presets.list_anz);
    assertEquals("Sport", presets.list[1]);
    assertNotNull(presets.image_list_full[1]);
    // With the first preset's image cleared, the row is still painted; the pixel lies two
    // small-font lines plus 40 down.
    presets.image_list_full[0] = null; // a preset without a png still gets its row
    paint();
    assertEquals(0x8080FF, pixel(screen, 10, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() * 2 + 40));
    // Picking the second preset writes nothing until the last FIRE confirms it.
    keys(FIRE, DOWN, FIRE);
    assertEquals(40, reg(10));
    keys(FIRE);
    assertFalse(c.canvas_mode);
    assertEquals(80, reg(10));
    assertEquals(2, reg(40));
    open(6);
    // FIRE, FIRE on the first preset applies 30 to register 10 and 1 to register 30.
    keys(FIRE, FIRE);
    assertEquals(30, reg(10));
    assertEquals(1, reg(30));
  }

  @Test
  public void helloCanvasMovesByGameAction() throws Exception
  {
    AppHarness.init();
    HelloCanvas hello = new HelloCanvas(false);
    hello.keyPressed(DOWN);
    assertEquals(2, hello.selected);
  }

  @Test
  public void logScreenShowsAddedText() throws Exception
  {
    RootCanvas c = startInMenu();
    // The text is added before the log screen opens, and the message must contain it after its
    // first character.
    CUiCanvasText.addText("hello log");
    open(7);
    assertTrue(c.active_canvas instanceof CUiCanvasText);
    assertTrue(CUiCanvasText.message.indexOf("hello log | ") > 0);
    keys(RIGHT_FN);
    assertFalse(c.canvas_mode);
  }

  @Test
  public void languageToggelSwitchesStoresAndReloads() throws Exception
  {
    RootCanvas c = startInMenu();
    assertEquals(16, c.image_on.getWidth());
    // The sixth top-level entry switches the language; the German icon is expected to be 24 pixels
    // wide instead of 16.
    keys(DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT);
    assertEquals("de", kXMLElement.locale_suffix);
    assertEquals(24, c.image_on.getWidth());
    RecordStore store = RecordStore.openRecordStore("Language", false);
    assertEquals("de", new String(store.getRecord(1)));
    store.closeRecordStore();
    kXMLElement.locale_suffix = "";
    // A later start reads "de" back from the "Language" store, although the test first cleared the
    // field.
    c = start(new CMainClass(), false);
    assertEquals("de", kXMLElement.locale_suffix);
    keys(RIGHT_FN);
    assertEquals("Einstellungen", ((CUiElementFolder)c.MenueElements[1]).sLabel);
    keys(DOWN, DOWN, DOWN, DOWN, DOWN, LEFT);
    assertEquals("", kXMLElement.locale_suffix);
  }

  @Test
  public void exitCanvasQuitsTheApp() throws Exception
  {
    // An array, so the anonymous subclass can set the flag that the test reads afterwards.
    final boolean[] destroyed = { false };
    start(new CMainClass()
    {
      public void destroyApp(boolean unconditional)
      {
        destroyed[0] = true;
      }
    }, true);
    keys(RIGHT_FN);
    open(8);
    assertTrue(destroyed[0]);
  }
}
