/*
 * Shows an on/off switch row whose state lives in one bit of a register or, in mode 2, in the
 * language setting. getValue reads the state, paint draws it as a red or green pill labeled in
 * German or English by locale_suffix, and keycode writes a changed state back. When Ask is set, a
 * change waits in new_value and ask_mode until a second key confirms it. Meanwhile paint blinks
 * the left half and isOfType reports TYPE_FIRE.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import nanoxml.kXMLElement;

public class CUiElementToggel extends CUiElement
{	String sLabel=""; 
	int fontHeight=20; 
	int parameter;
        int bit=0;
        int mode=0;
        /**
         * The value chosen by the first key, kept across calls so that a confirming FIRE can write
         * it.
         */
        int new_value;
        /**
         * Flips on every paint while a confirmation is pending, so the highlight alternates
         * between frames.
         */
        boolean blink=false;
        boolean ask=false;
        boolean ask_mode=false;
	
	public CUiElementToggel(kXMLElement XMLInit)
	{
	  sLabel=XMLInit.getAttribute("Name","");
          parameter=XMLInit.getAttribute("Par",0);
          bit=XMLInit.getAttribute("Bit",0);
          mode=XMLInit.getAttribute("Mode",0);
          if(XMLInit.getAttribute("Ask","").equalsIgnoreCase("true"))
              ask=true;
	}

	public int getValue()
	{  //Read value
            int value=0;
            switch(mode)
            {
                case 2:
                    //Sprachauswahl
                    if(kXMLElement.locale_suffix.equalsIgnoreCase("de"))
                        value=1;
                    else
                        value=0;
                    break;
                // Mode 0 has no break and falls through, so modes 0 and 1 both return the selected
                // bit as 0 or 1. Other modes return 0.
                case 0:
                    value = CRegister.getInstance().getRegister(parameter);
                case 1:
                    value = CRegister.getInstance().getRegister(parameter);
                    // Example: register 0x0C with bit 2 gives 0x0C & 4 = 4, shifted right by 2 to
                    // 1.
                    value&=(1<<bit);
                    value>>=bit;
                    break;
            }
            return value;
            
	}
	
	public void paint(Graphics g, int x, int y, int w, int h)
	{   
            if(ask_mode)	
            {
                if(blink)
                {
                    if(new_value==0)
                        g.setColor(0xff0000);        			
                    else
                        g.setColor(0x00ff00);
                    g.fillRoundRect(1,y+1,w/2-2,fontHeight,fontHeight/2,fontHeight/2);
                }
                else
                {	
                    g.setColor(0xc0c0c0);
                    g.fillRoundRect(1,y+1,w/2-2,fontHeight,fontHeight/2,fontHeight/2);
                }
		blink=!blink;
            }
            
            g.setColor(0);
            g.drawString(sLabel,5,y,Graphics.LEFT | Graphics.TOP);
	    	   
            if(getValue()==0)
            {	
                g.setColor(0xff0000);  
                g.fillRoundRect(w/2,y+1,w/2-5,fontHeight,fontHeight/2,fontHeight/2);
		g.setColor(0);
                if(kXMLElement.locale_suffix.equalsIgnoreCase("de"))
                    g.drawString("Aus",(w-5)*3/4,y,Graphics.HCENTER | Graphics.TOP);
                else
                    g.drawString("Off",(w-5)*3/4,y,Graphics.HCENTER | Graphics.TOP);
	    }
	    else
	    {   g.setColor(0x00ff00); 
                g.fillRoundRect(w/2,y+1,w/2-5,fontHeight,fontHeight/2,fontHeight/2);
		g.setColor(0);
                if(kXMLElement.locale_suffix.equalsIgnoreCase("de"))
                    g.drawString("An",(w-5)*3/4,y,Graphics.HCENTER | Graphics.TOP);
                else
                    g.drawString("On",(w-5)*3/4,y,Graphics.HCENTER | Graphics.TOP);
	    }
            
	}

	public int getHeight(int fontHeight)
	{   
            this.fontHeight=fontHeight;
            return fontHeight+2;
	}

	/**
	 * A first key picks the new value: RIGHT on, LEFT off, and other keys keep the current value.
	 * With Ask set and a real change, it only enters ask_mode. The next key confirms with FIRE, and
	 * any other key drops the change.
	 */
	public void keycode(int key)
	{
            // The value is read before any branch, so both the first key and the confirmation
            // compare against the live state.
            int value=this.getValue();
            	
            if(ask_mode)
            {
                ask_mode=false;
                switch(key)
                {
                // Only FIRE leaves the switch and falls through to write the stored new_value. Any
                // other key has already cleared ask_mode and so drops the change.
                case RootCanvas.FIRE:
                  break;
                case RootCanvas.RIGHT: 
                case RootCanvas.LEFT:
                default:
                    return;
                }
            }
            else
            {
                //Read new value
                new_value=value;
                switch(key)
                {   	
	        case RootCanvas.RIGHT: 
                    new_value=1;
                    break;
	        case RootCanvas.LEFT: 
                    new_value=0;
                    break;
                }
                //Ask if value is different
                if(ask && value!=new_value)
                {
                    ask_mode=true;
                    return;
                }
            }
            
            // On confirmation the value was re-read above, so if the state already matches
            // new_value by then, nothing is written.
            if(value!=new_value)
            {   //Send new Value
                switch(mode)
                {
                    // Mode 0 first stores new_value as the whole register, then falls to the bit
                    // update below, which reads that stored value back.
                    case 0:
                        CRegister.getInstance().setRegister(parameter,new_value);
                        break;
                    // Mode 1 goes straight to the bit update, which keeps every other bit of the
                    // register.
                    case 1:
                        break;
                    // Mode 2 changes the language instead of a register and returns before the bit
                    // update.
                    case 2:
                    //Sprachauswahl
                        if(new_value==1)
                            kXMLElement.locale_suffix="de";
                        else
                            kXMLElement.locale_suffix="";
                    try
                    {
                        // The store is deleted first so the reopened store holds a single record
                        // with the suffix. A failed delete, as when the store does not exist yet,
                        // is ignored.
                        RecordStore.deleteRecordStore("Language");
                    }
                    catch(RecordStoreException ex)  {}
                    try
                    {
                        RecordStore s=RecordStore.openRecordStore("Language", true);
                        String record=kXMLElement.locale_suffix;
                        s.addRecord(record.getBytes(),0,record.getBytes().length);
                        s.closeRecordStore();
                    }
                    catch(RecordStoreException ex)  {}
                    //Reload Images
                    RootCanvas.myInstance.load_images();
                    return;
                    default:
                        return;
                }
                
                // Read-modify-write of one bit: with bit 3 and register 0x01, turning on gives
                // 0x09 and turning off leaves 0x01.
                int register = CRegister.getInstance().getRegister(parameter);
                if (new_value == 1)
                    register |= 1 << bit;
                else
                    register &= ~(1 << bit);
                
                CRegister.getInstance().setRegister(parameter, register);
            }
	}

        /**
         * Leaving the row drops a pending confirmation without writing.
         */
        public void leave()
        {
            ask_mode=false;
        }
        
        public int isOfType()
        {
            // Reports TYPE_FIRE while a confirmation is pending and TYPE_ON_OFF otherwise.
            if(ask_mode)
                return(TYPE_FIRE);
            return(TYPE_ON_OFF); 
	}
}
