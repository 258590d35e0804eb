/*
 * Starts the application: it picks the text language, loads config.xml, fills the register table
 * from its PARAMETER element and shows a RootCanvas built from its PANELS element. bt_active is
 * shared state set by the Bluetooth connection and read by CRegister before it sends a value, and
 * quitApp ends the MIDlet through the static instance set in the constructor.
 */
package fendarel;

import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import nanoxml.kXMLElement;

public class CMainClass extends MIDlet
{
    private kXMLElement XMLConfig = new kXMLElement();
    private static CMainClass instance;

    public static boolean bt_active = false;
    public static int pin = 0;

    public CMainClass()
    {
        instance = this;
    }

    public void startApp()
    {
      //use German for German locales
      String my_locale = System.getProperty("microedition.locale");
      // Any locale starting with de, such as de-DE, selects German texts; others keep the default
      // suffix.
      if (my_locale != null && my_locale.toLowerCase().startsWith("de"))
        kXMLElement.locale_suffix = "de";
      
      //check records for language setting
      RecordStore languageStore=null;
      RecordEnumeration recordEnumeration;
      byte[] data;
      
      try {
              // true creates the store when it is missing. Every record is read in order and the
              // last one decides the suffix; a record with no data clears it.
              languageStore = RecordStore.openRecordStore("Language", true);
              if (languageStore.getNumRecords() > 0) {
                      recordEnumeration = languageStore.enumerateRecords(null, null, false);
                      while(recordEnumeration.hasNextElement()) {
                              data = recordEnumeration.nextRecord();
                              if(data != null) {
                                               kXMLElement.locale_suffix = new String(data);
                              }
                              else
                                    {kXMLElement.locale_suffix = "";}
                                      
                      }
              }
              languageStore.closeRecordStore();
      } catch (RecordStoreException ex1) {
              CUiCanvasText.addText("Read Language store exeption: "+ex1.getMessage());
      }


      //read xml resource
      try
      {
        // A failed parse is only printed, and startup continues with whatever XMLConfig holds.
        XMLConfig.parseFromReader(new InputStreamReader(getClass().getResourceAsStream("/fendarel/config.xml"),"UTF-8"));
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }

      //preload registers from xml, before the canvas starts a connection that sets them
      kXMLElement XMLRegister = XMLConfig.getFirstChildNamed("PARAMETER");

      CRegister.getInstance().preloadRegister(XMLRegister);

      kXMLElement XMLPanels = XMLConfig.getFirstChildNamed("PANELS");
     
      //create main canvas
      RootCanvas displayable = new RootCanvas(false,XMLPanels);
      
      Display.getDisplay(this).setCurrent(displayable);

    }

    public void pauseApp()
    {
    }

    public static void quitApp()
    {
        // Depends on the constructor having run, since instance is set only there.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public void destroyApp(boolean unconditional)
    {

    }
}
