/*
 * Holds one register's value within min and max and notifies every attached handler each time it
 * is set, whether or not the value changed. It is built either from an XML element or at runtime
 * with a single handler and the range 0 to 100.
 */
package fendarel;

import java.util.Vector;

import nanoxml.kXMLElement;

public class CRegisterValue {
  int val = 0;
  int id;
  int min,max;
  boolean  optimize;

  Vector handler = new Vector();
  
  public CRegisterValue(int id,IRegisterHandler register_handler)
  {
     this.id = id;
     max = 100;
     addHandler(register_handler);
  }
  public CRegisterValue(kXMLElement XMLRegister)
  {
      min   = XMLRegister.getAttribute("Minimum", 0);
      max   = XMLRegister.getAttribute("Maximum", 100);
      val   = XMLRegister.getAttribute("Value", 0);
      id    = XMLRegister.getAttribute("Id", 0);
      // Any text other than True, in any case, turns optimize off; a missing attribute keeps it
      // on.
      optimize = XMLRegister.getAttribute("SendSerialOptimize", "True").equalsIgnoreCase("True");
  }
  public  void addHandler(IRegisterHandler register_handler )
  {
    handler.addElement(register_handler);
  }
  public int getVal()
  {
    return val;
  }
  public int setVal(int value)
  {
    val = value;

    // Max is checked last, so it wins: 150 with range 0..100 becomes 100, and handlers see the
    // clamped value.
    if (val < min)
      val = min;
    if (val > max)
      val = max;
	
    for (int i=0; i < handler.size(); i++)
    {
      IRegisterHandler register_handler = (IRegisterHandler)handler.elementAt(i);

      register_handler.ValueChanged(id,val);
    }
	return val;
  }
  public int getId()
  {
    return id;
  }

}
