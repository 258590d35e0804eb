package fendarel;

import java.util.Hashtable;
import java.util.Vector;

import nanoxml.kXMLElement;

/**
 * Process-wide register table keyed by the decimal string of each id.
 */
public class CRegister  {

 public static CRegister instance;
 public  Hashtable regs = new Hashtable();
 public  CRegister()
 {
   instance = this;
 }
 
 public void preloadRegister(kXMLElement XMLParameter)
 {
   Vector VPars = XMLParameter.getChildren();
   
   for (int i=0; i<VPars.size(); i++)
   {
     kXMLElement XMLPar = (kXMLElement)VPars.elementAt(i);
     CRegisterValue reg_val = new CRegisterValue(XMLPar);
     // A duplicate id replaces the earlier entry.
     regs.put(""+reg_val.getId(),reg_val);
   }
 }
 
 //install a new register handler at runtime
 public void installHandler(int id,IRegisterHandler handler)
 {
   //find by id
   CRegisterValue reg_val = (CRegisterValue)regs.get(""+id);

   //if not exist -> preload value
   if (reg_val == null)
   {
     //preloading plain register..
     reg_val = new CRegisterValue(id,handler);
     // A register created here has the range 0 to 100, as a PAR without Minimum and Maximum.
     regs.put(""+id,reg_val);
   }
   else
   //if exist -> just add
   reg_val.addHandler(handler);

   //set current value
   handler.ValueChanged(id,reg_val.getVal());
 }
 //update/set register value from external...
 public synchronized void setRegister(int id,int val,boolean resend)
 {
   //find by id
   CRegisterValue reg_val = (CRegisterValue)regs.get(""+id);

   // Unknown ids are ignored; the clamped value, not the requested one, is what gets sent.
   if (reg_val != null)
   {
     //update value
     val = reg_val.setVal(val);
  
     //send the new value to the bluetooth side if requested
     if (resend)
       if (CMainClass.bt_active)
         CBtConnection.getInstance().sendValue(id,val);
   }
 }
 public synchronized void setRegister(int id,int val)
 {
   setRegister(id,val,true);
 }

  public int getRegister(int id)
  {
    //find by id
    CRegisterValue reg_val = (CRegisterValue)regs.get(""+id);
    // id must exist; an unknown id fails here.
    return reg_val.getVal();
  }
  
  public CRegisterValue getRegisterValue(int id)
  {
    //find by id
    return (CRegisterValue)regs.get(""+id);
  }
  
  public static CRegister getInstance()
  {
    if (instance == null)
    {
      instance = new CRegister(); 
    }
    return instance;
  }
}
