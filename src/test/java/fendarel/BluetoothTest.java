/*
 * Tests the Bluetooth link against a StandInUnit that runs on its own emulated device in a daemon
 * thread. The tests run in name order and depend on each other: a discovers, connects and stores
 * the address, b changes registers and waits for the unit to store them, c restarts and
 * reconnects. The unit starts with registers 10=55, 30=1 and 299=1, so values that match those
 * show they came over the link.
 */
package fendarel;

import static fendarel.AppHarness.*;
import static fendarel.RootCanvas.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.EmulatorTestsHelper;

import standin.StandInUnit;

/** The link to the stand-in unit, in the order a user meets it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest
{
  static StandInUnit unit = new StandInUnit(new String[] { "10=55", "30=1", "299=1" });

  interface Condition
  {
    boolean holds();
  }

  /**
   * Polls at most 200 times, 50 ms apart (about 10 s), then asserts once more so that a timeout
   * fails the test.
   */
  static void waitFor(Condition condition) throws InterruptedException
  {
    for (int i = 0; i < 200 && !condition.holds(); i++)
      Thread.sleep(50);
    assertTrue(condition.holds());
  }

  @BeforeClass
  public static void unitUp() throws Exception
  {
    // The in-process server from init has to exist before the unit's thread attaches to it.
    init();
    Thread device = new Thread()
    {
      public void run()
      {
        try
        {
          EmulatorTestsHelper.useThreadLocalEmulator(null, StandInUnit.ADDRESS);
        }
        catch (Exception ex)
        {
          throw new RuntimeException(ex);
        }
        unit.run();
      }
    };
    // The daemon flag lets the JVM exit, since unit.run loops forever.
    device.setDaemon(true);
    device.start();
    Thread.sleep(4000); // the unit comes up, and inquiries of earlier starts end
  }

  @AfterClass
  public static void linkDown() throws Exception
  {
    // Waits up to 5 s for the connection's thread to end, so the next class starts with no open
    // link.
    CBtConnection link = CBtConnection.getInstance();
    link.close();
    link.join(5000);
  }

  @Test
  public void a_firstStartListsTheUnitStoresItsAddressAndConnects() throws Exception
  {
    final RootCanvas c = start(new CMainClass(), true);
    final CUiCanvasBt search = (CUiCanvasBt)c.active_canvas;
    assertTrue(search.inquiry_running);
    waitFor(new Condition() { public boolean holds() { return !search.inquiry_running; } });
    assertEquals(1, search.entrys.size());
    Object entry = search.entrys.elementAt(0);
    // sName is read through reflection because it is not visible to the test.
    Field name = entry.getClass().getDeclaredField("sName");
    name.setAccessible(true);
    assertEquals("Stand-in unit", name.get(entry));
    keys(DOWN, FIRE);
    assertFalse(c.canvas_mode);
    // The config value of register 10 is 40, so 55 can only have come from the unit.
    waitFor(new Condition() { public boolean holds() { return CMainClass.bt_active && reg(10) == 55; } });
    assertEquals(1, reg(30));
    // The unit's table has no register 11, so the value is the config's 40 halved.
    assertEquals(40 / 2, reg(11)); // not held by the unit: from config.xml
    String stored = null;
    String[] stores = RecordStore.listRecordStores();
    // The last record store other than "Language" gets its first record checked against the unit's
    // address.
    for (int i = 0; i < stores.length; i++)
      if (!stores[i].equals("Language"))
      {
        RecordStore store = RecordStore.openRecordStore(stores[i], false);
        stored = new String(store.getRecord(1));
        store.closeRecordStore();
      }
    assertEquals(StandInUnit.ADDRESS, stored);
  }

  @Test
  public void b_changedRegistersReachTheUnitAndAreAcknowledged() throws Exception
  {
    open(1);
    // In Setup, four RIGHT presses raise register 10 from 55 to 59; the coupled register 11
    // becomes 59 / 2 = 29 after integer division.
    keys(RIGHT, RIGHT, RIGHT, RIGHT);
    waitFor(new Condition()
    {
      public boolean holds()
      {
        // KOPPEL register 11 goes out last, at half of 10
        return unit.registers.get(10) == 59 && Integer.valueOf(29).equals(unit.registers.get(11)) && CBtConnection.getInstance().getSending() == 0;
      }
    });
    // After a further status query, nothing is expected to be left waiting to be sent.
    CBtConnection.getInstance().getStatus();
    assertEquals(0, CBtConnection.getInstance().getSending());
  }

  @Test
  public void c_laterStartConnectsToTheStoredAddressAtOnce() throws Exception
  {
    CBtConnection old = CBtConnection.getInstance();
    old.close();
    old.join(5000);
    assertFalse(CMainClass.bt_active);
    // A later start keeps its record stores, so the test expects it to skip the search screen and
    // open a new link to the stored address.
    RootCanvas c = start(new CMainClass(), false);
    assertFalse(c.canvas_mode);
    assertNotSame(old, CBtConnection.getInstance());
    // The values 59 and 29 that test b sent come back from the unit.
    waitFor(new Condition() { public boolean holds() { return CMainClass.bt_active && reg(10) == 59; } });
    assertEquals(29, reg(11));
  }
}
