/*
 * A labelled round button that writes a fixed set of register values after a two-step FIRE. Each
 * child element from the XML carries an Id and a Value. The first FIRE arms a blinking Do? prompt,
 * and the second writes every pair through CRegister and shows Ok for three paints. Any other key,
 * or leave, disarms it.
 */
package fendarel;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nanoxml.kXMLElement;

public class CUiElementActivate extends CUiElement {
    
    String sLabel     = "";
    String sLabel1     = "";

    /**
     * Defaults to 20 until getHeight stores the real font height; paint places the Do?, Ok and
     * comment text from it.
     */
    int fontHeight = 20;
    
    Vector VValues;
    
    boolean ask_mode = false;
    boolean blink = false;
    
    int ack_time = 0;
    
    /**
     * This form has no values, so a confirmed FIRE writes nothing.
     */
    public CUiElementActivate(String sLabel) {
        this.sLabel     = sLabel;
	    VValues    = new Vector();
    }
    
    public     CUiElementActivate(kXMLElement XMLInit) {
	    sLabel     = XMLInit.getAttribute("Name",      "");
	    sLabel1    = XMLInit.getAttribute("Comment", "");
	    VValues    = XMLInit.getChildren();
    }
    
    public void paint (Graphics g, int x, int y, int w, int h) {
        g.setColor(0xC0C0C0);

		g.fillArc(x + 5, y + 2, h-5,h-5,0,360);
        
        if (ask_mode) {
            // The disc is filled before blink flips, so the first paint after arming is grey, and
            // then it alternates with red.
            if (blink) {
                g.setColor(0xFF0000);
                g.fillArc(x + 5, y + 2, h-5,h-5,0,360);
            }
            blink = !blink;
			
            g.setColor(0xFFFFFF);
            g.drawString("Do?", x + 5 + (h-5)/2, y + fontHeight + 5, Graphics.BASELINE | Graphics.HCENTER);
        }
        
        // ack_time counts paints, so Ok stays for three repaints and is drawn over the Do? prompt.
        if (ack_time > 0) {
            g.setColor(0xFFFF00);
            
            g.fillArc(x + 5, y + 2, h-5,h-5,0,360);
            
            g.setColor(0x000000);
            g.drawString("Ok", x + 5 + (h-5)/2, y + fontHeight + 5, Graphics.BASELINE | Graphics.HCENTER);
            
            ack_time--;
        }
        g.setColor(0x000000);
        g.drawString(sLabel, h + 5, y + 1, g.TOP|g.LEFT);
        
        g.setColor(0x404040);
        g.drawString(sLabel1, h + 5, y + fontHeight + 1, g.TOP|g.LEFT);
    }

    public void init () {
    }
    
    public void deinit () {
    }
    
    public int  getHeight(int fontHeight) {
		this.fontHeight = fontHeight;
        return fontHeight*2 + 4;
    }
    
    public int isOfType() {
        return TYPE_FIRE;
    }

    public void keycode(int code) {
	    
	    switch (code) {
		    case RootCanvas.FIRE:
			    // The first FIRE arms ask_mode, and the second writes each child's value. Any other
			    // key or leave disarms it.
			    if (!ask_mode) {
				    ask_mode = true;
			    } else {
				    // Set before the writes, so Ok also appears when a write throws; the error
				    // goes to the CUiCanvasText log and earlier writes stay.
				    ack_time = 3;   
	    
				    Enumeration en;

				    try {
					    en = VValues.elements();
						    
					    while (en.hasMoreElements()) {
						    kXMLElement XMLValue = (kXMLElement)en.nextElement();
						    // A child without Id writes to -1, and one without Value writes 0.
						    CRegister.getInstance().setRegister(XMLValue.getAttribute("Id",-1),XMLValue.getAttribute("Value",0));
					    }
				    } catch (Exception ex) {
					    CUiCanvasText.addText("Activate:" + ex.getMessage());
				    }
				    ask_mode = false;
			    }
			    break;
		    default:
			    ask_mode = false;
			    break;
	    }
    }

	public void leave() {
		ask_mode = false;
	}
}
