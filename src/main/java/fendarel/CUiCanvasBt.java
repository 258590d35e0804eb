/*
 * Lists nearby Bluetooth devices found by a JSR-82 inquiry and lets the user pick one to connect
 * to. init starts the inquiry with this object as listener. deviceDiscovered appends one entry per
 * device to entrys, and inquiryCompleted clears inquiry_running and asks each device for its name
 * again. paint draws from entrys and that flag, so both are written by the discovery callbacks and
 * read while drawing. UP and DOWN move selection. FIRE on a selected row clears the record store,
 * then either quits the app or opens a CBtConnection to the chosen address and saves it as the
 * store's only record, and auto_back then reports true.
 */
package fendarel;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import nanoxml.kXMLElement;

public class CUiCanvasBt extends CUiCanvas implements  CommandListener, DiscoveryListener {
    
    /**
     * One discovered device: the name and address shown in its row, plus the RemoteDevice kept so
     * inquiryCompleted can ask for the name again.
     */
    private class entry {
        
        String sName;
        String sAdresse;
        RemoteDevice remoteDevice;
        int minor_class = 0;
        int mayor_class = 0;
        
        public entry(String sName, String sAdresse) {
            
            this.sName    = sName;
            this.sAdresse = sAdresse;
        }
    }
    
    /**
     * -1 means nothing is selected, and FIRE then does nothing. The first DOWN press moves the
     * selection to 0.
     */
    int selection = -1;
    int time;
    
    DiscoveryAgent agent;
    
    /**
     * True from a successful startInquiry until inquiryCompleted; while the list is still empty,
     * paint uses it to show the searching text instead of the empty text.
     */
    boolean inquiry_running = false;
    /**
     * Set by FIRE on a selected row and returned by auto_back.
     */
    boolean selected        = false;
    
    int pin = 0;
    
    CEntryField entry_field = null;
    
    /**
     * Entries are kept in discovery order, and selection is an index into this Vector; nothing
     * here removes or deduplicates entries, so a device reported twice gets two rows.
     */
    Vector entrys = new Vector();
    
    
    /**
     * XMLInit is not read; discovery begins only when init is called.
     */
    public CUiCanvasBt(kXMLElement XMLInit) {        
    }
    
    public void paint(Graphics g, int x, int y, int w, int h) {
        try {
            int fontHeight = g.getFont().getHeight();
            
            // Both images are loaded on every paint; an IOException from either skips all drawing
            // for that call, including the Pin overlay.
            Image bt_logo = Image.createImage("/fendarel/bt.png");
            
            Image v_logo  = Image.createImage("/fendarel/logo32x32.png");
            
            int row_h = v_logo.getHeight() + 2;
            
            // Rows fit the logo or two text lines, whichever is taller: if the logo is 32 px high
            // and the font 16 px, 34 is raised to 36.
            if (row_h < fontHeight*2 + 4) row_h = fontHeight*2 + 4;
            
            if (entrys.size() == 0) {
                
                g.setColor(0);
                if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
                    if (inquiry_running) {
                        g.drawString("Suche ...", x + 40,y+40,g.TOP|g.LEFT);
                    } else {
                        g.drawString("<Leer>", x + 40,y+40,g.TOP|g.LEFT);
                    }
                } else {
                    if (inquiry_running) {
                        g.drawString("Searching ...", x + 40,y+40,g.TOP|g.LEFT);
                    } else {
                        g.drawString("<Empty>", x + 40,y+40,g.TOP|g.LEFT);
                    }
                }
            } else {
                for (int i=0;i<entrys.size();i++) {
                    
                    // Rows stack from y by index with no scrolling, so row i starts i*row_h below
                    // the top.
                    int pos = y + i*row_h;
                    
                    if (i == selection) {
                        g.setColor(0x8080FF);
                        g.fillRoundRect(2,pos,w-4,row_h-1,fontHeight/2,fontHeight/2);
                    }
                    
                    entry e = (entry)entrys.elementAt(i);
                    
                    // A name starting with vbar, in any letter case, gets the second logo; every
                    // other name gets the Bluetooth logo.
                    if (e.sName.toLowerCase().startsWith("vbar")) {
                        g.drawImage(v_logo,x + 5,pos+2,g.TOP|g.LEFT);
                    } else {
                        g.drawImage(bt_logo,x + 5,pos+2,g.TOP|g.LEFT);
                    }
                    g.setColor(0);
                    g.drawString(e.sName,x + 40,pos+2,g.TOP|g.LEFT);
                    g.drawString(e.sAdresse,x + 40,pos+fontHeight+2,g.TOP|g.LEFT);
                }
            }
            
            if (entry_field != null) {
                // The Pin overlay sits a quarter row into the selected row. Its label box lies
                // just left of a field four font heights wide, which starts seven font heights
                // from the right edge.
                int pos = y + selection*row_h + row_h/4;
                
                g.setColor(0xFFFFFF);
                int ww = g.getFont().stringWidth(" Pin ");
                g.fillRect(x + w-fontHeight*7 - ww,pos,ww,fontHeight+2);
                
                g.setColor(0xFF8080);
                g.drawString(" Pin ",x + w-fontHeight*7,pos+1,g.TOP|g.RIGHT);
                
                entry_field.paint(g, x + w-fontHeight*7,pos,fontHeight*4,fontHeight+2);
            }
        } catch(IOException ex) {
        }
    }
    
    public void init() {
        
        try {
            // If the local stack cannot be reached or the inquiry cannot start, the message goes
            // to the CUiCanvasText log and inquiry_running stays false, so paint shows the empty
            // text.
            LocalDevice local = LocalDevice.getLocalDevice();
            
            agent = local.getDiscoveryAgent();
            // GIAC asks for general-discoverable devices; results arrive later through
            // deviceDiscovered and inquiryCompleted.
            agent.startInquiry(DiscoveryAgent.GIAC, this);
            
            inquiry_running = true;
            
        } catch(BluetoothStateException ex) {
            CUiCanvasText.addText(ex.getMessage());
        }
    }
    
    public void deinit() {
    }
    
    public void keycode(int key) {
        
        // The entry field sees every key first. On FIRE its value is copied to CMainClass.pin
        // before the switch below handles the same key.
        if (entry_field != null) {
            entry_field.keycode(key);
            
            if (key == RootCanvas.FIRE) {
                CMainClass.pin = entry_field.getValue();
            }
        }
        
        switch (key) {
            case RootCanvas.UP:
                if (selection > 0) selection--;
                break;
                
            case RootCanvas.DOWN:
                // From -1, the first DOWN gives 0. With an empty list size-1 is -1, so selection
                // stays -1 and FIRE keeps returning early.
                if (selection < entrys.size() - 1) selection++;
                break;
                
            case RootCanvas.FIRE:
                
                if (selection < 0) return;
                
                selected = true;
                
                // Clearing the field removes the Pin overlay from later paints.
                entry_field = null;
                
                // forget previously stored device addresses
                try {
                    RecordEnumeration recordEnumeration = null;
                    
                    RecordStore s = RecordStore.openRecordStore("VStabi", true);

                    
                    // Every existing record is deleted by id, so the store is empty before any new
                    // address is written.
                    if (s.getNumRecords() > 0 ) {
                        recordEnumeration  = s.enumerateRecords(null, null, false);
                        while (recordEnumeration.hasNextElement()) {
                            int id = recordEnumeration.nextRecordId();
                            s.deleteRecord(id);
                        }
                    }
                    s.closeRecordStore();
                    
                } catch(RecordStoreException ex) {
                    CUiCanvasText.addText("Read store exeption: " + ex.getMessage());
                }
                
                // The store has already been cleared at this point, so with bt_active set the app
                // quits having forgotten the saved address.
                if (CMainClass.bt_active) {
                    CMainClass.quitApp();
                } else {
                    if (selection >=0) {
                        entry e = (entry)entrys.elementAt(selection);
                        // The connection object is created from the address string, and this class
                        // keeps no reference to it.
                        new CBtConnection(e.sAdresse);
                        RecordStore s = null;
                        
                        try {
                            
                            // The store was cleared just before, so it ends up holding only this
                            // address. A failed write goes to the log, and the store is closed.
                            s =
                                RecordStore.openRecordStore("VStabi", true );
                            
                            String record = e.sAdresse;
                            s.addRecord(record.getBytes(), 0, record.getBytes().length);
                            
                            s.closeRecordStore();
                            
                        } catch(RecordStoreException ex) {
                            CUiCanvasText.addText("Write store exeption: " + ex.getMessage());
                            if (s != null)
                                try { s.closeRecordStore(); } catch(RecordStoreException ex1) { }
                        }
                    }
                }
                break;
        }
        time = 2;
    }
    
    public boolean timer() {
        
        return true;
    }
    
    public void commandAction(Command c, Displayable d) {
    }
    
    public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
        
        // The entry starts blank and is filled from the device; it is not checked against earlier
        // entries before it is appended.
        entry e = new entry("","");

        e.remoteDevice  = remoteDevice;
        
        e.sAdresse = remoteDevice.getBluetoothAddress();
        
        try {
            // Passing true asks the remote device for its name now rather than using a cached one.
            // An IOException leaves a placeholder until inquiryCompleted tries again.
            e.sName    = remoteDevice.getFriendlyName(true);
        } catch (IOException ex) {
            e.sName    = "<suche...>";
        }
        
        entrys.addElement(e);
    }
    
    public void servicesDiscovered(int transID, ServiceRecord[] serviceRecord) {
    }
    
    public void serviceSearchCompleted(int transID, int responseCode) {
    }
    
    public void inquiryCompleted(int discType) {
        
        // Runs whether the inquiry completed, was terminated or failed, since discType is not
        // checked.
        inquiry_running = false;
        
        for (int i=0;i<entrys.size();i++) {
            entry e = (entry)entrys.elementAt(i);
            
            try {
                // Every entry's name is fetched again, and any exception replaces it with Unknown,
                // even when a name was already known from deviceDiscovered.
                e.sName    = e.remoteDevice.getFriendlyName(true);
                
            }catch (Exception ex) {
                e.sName    = "Unknown";
            }
        }
    }
    
    public boolean auto_back() {
        return selected;
    }
    
}
