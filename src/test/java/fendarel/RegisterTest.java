/*
 * Checks that registers are clamped, that unknown ids are ignored and that a handler makes an id
 * usable, and checks the checksum on outgoing lines.
 */
package fendarel;

import static org.junit.Assert.*;

import org.junit.Test;

public class RegisterTest
{
  @Test
  public void valuesAreClampedToTheirRangeAndUnknownIdsIgnored() throws Exception
  {
    AppHarness.start(new CMainClass(), true);
    CRegister registers = CRegister.getInstance();
    // Register 10 holds 0..100 and register 12 holds -100..0, so 150 becomes 100, 5 becomes 0 and
    // -500 becomes -100.
    registers.setRegister(10, 150);
    assertEquals(100, registers.getRegister(10));
    registers.setRegister(12, 5);
    assertEquals(0, registers.getRegister(12));
    registers.setRegister(12, -500);
    assertEquals(-100, registers.getRegister(12));
    registers.setRegister(999, 5);
    assertNull(registers.getRegisterValue(999));
    final int[] seen = { -1 };
    registers.installHandler(998, new IRegisterHandler()
    {
      public void ValueChanged(int id, int val)
      {
        seen[0] = val;
      }
    });
    registers.setRegister(998, 42);
    assertEquals(42, registers.getRegister(998));
    assertEquals(42, seen[0]);
  }

  @Test
  public void outgoingLinesCarryTheLowByteOfTheirCharacterSum()
  {
    // 'S'+'5'+':'+'1'+';' = 83+53+58+49+59 = 302, and 302 & 0xff = 46.
    assertEquals("S5:1;46", CBtConnection.genOutInfo(5, 1));
    assertEquals("S12:-35;" + (('S' + '1' + '2' + ':' + '-' + '3' + '5' + ';') & 0xff), CBtConnection.genOutInfo(12, -35));
  }
}
