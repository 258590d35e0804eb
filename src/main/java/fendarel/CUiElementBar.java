/*
 * Shows one CRegister value as a bar, read again on each paint from the register index in
 * parameter. mode picks the layout: 1 is a two-sided bar from the centre with left and right
 * labels and a percentage, and 2 is a bar coloured by value thresholds. Any other mode draws a
 * plain bar from the left with the raw value. getHeight returns a matching row height for each
 * mode.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;

import nanoxml.kXMLElement;

public class CUiElementBar extends CUiElement {
    
    String sLabel     = "";
    String sLLabel     = "";
    String sRLabel     = "";

    int    fontHeight = 20;
    int    parameter;
    int    minimum, maximum;
    
    int    mode = 0;
    
    public CUiElementBar(String sLabel, int parameter, int minimum, int maximum) {
        this.sLabel     = sLabel;
        this.parameter  = parameter;
        this.minimum    = minimum;
        this.maximum    = maximum;
    }
    
    public     CUiElementBar(kXMLElement XMLInit) {
        sLabel      = XMLInit.getAttribute("Name",  "");
        sLLabel     = XMLInit.getAttribute("LName", "");
        sRLabel     = XMLInit.getAttribute("RName", "");
        parameter   = XMLInit.getAttribute("Par",   0);
        minimum     = XMLInit.getAttribute("Min",   0);
        maximum     = XMLInit.getAttribute("Max",   100);
        mode        = XMLInit.getAttribute("Mode",  0);
    }

    public void paint (Graphics g, int x, int y, int w, int h) {
        
        int barValue = CRegister.getInstance().getRegister(parameter);
        
        g.setColor(0xC0C0C0);  
        if (mode == 1) {
            g.fillRect(5, y + h/2,w-10, h/2 - 4);

            g.setColor(0xC08000);

            // Bar length scales |value| by the full track over max-min: with min 0, max 100 and w
            // 210, -50 gives 50*200/100 = 100 px drawn left of centre.
            int b = Math.abs(barValue)*(w-10)/(maximum-minimum);

            if (barValue > 0) {
                g.fillRect(w/2, h/2 + y, b, h/2 - 4);
            } else {
                g.fillRect(w/2-b, h/2 + y, b, h/2 - 4);
            }
            g.setColor(0);

            g.drawLine(w/2, h/2 + y, w/2, h + y - 5);

            g.drawString(sLabel, 10, y + 1, g.TOP|g.LEFT);

            g.drawString(sLLabel, 10, h/2 + y + 1, g.TOP|g.LEFT);

            g.drawString(sRLabel, w-10, h/2 + y + 1, g.TOP|g.RIGHT);
        } else {
            
            if (mode == 2) {
                g.fillRect(5, y + 2,w-10, h - 4);
                // Below 9 is red, above 20 is green, and 9 to 20 is yellow.
                if (barValue < 9) {
	                g.setColor(0xFF0000);
                } else {
	                if (barValue > 20) {
		                g.setColor(0x00FF00);
	                } else {
		                g.setColor(0xFFFF00);
	                }
                }
                // The fill starts at minimum and sits 10 px below the track top: with min 0, max
                // 30 and w 130, 15 gives 15*120/30 = 60 px.
                g.fillRect(5, y + 2 + 10,(barValue-minimum)*(w-10)/(maximum-minimum), h - 4 - 12);
 
		        g.setColor(0xFFFFFF);
                g.drawString(sLabel, w/2, y + 1, g.TOP|g.HCENTER);
            } else {
                g.fillRect(5, y + 2,w-10, h - 4);

                g.setColor(0xCF00);

                g.fillRect(5, y + 2,(barValue-minimum)*(w-10)/(maximum-minimum), h - 4);
                g.setColor(0xFFFFFF);
                g.drawString(sLabel, w/2, y + 1, g.TOP|g.HCENTER);
            }
        }
        
        g.setColor(0x404040);
        if (mode == 1) {
            // Integer maths truncates toward zero: 800 shows 50% and -100 shows -6%.
            int i = barValue*100/1600;
            g.drawString("" + i + "%", w-10, y + 1, g.TOP|g.RIGHT);
        } else {
            g.drawString("" + barValue, w-10, y + 1, g.TOP|g.RIGHT);
        }
    }
    
    public void init () {
    }

    public void deinit () {
    }

    /**
     * Mode 1 needs two text lines, mode 2 a line plus the 10 px offset bar, and any other mode one
     * line.
     */
    public int  getHeight(int fontHeight) {
        if (mode == 1) {
            return fontHeight*2 + 10;
        } else {
            if (mode == 2) {
                return fontHeight + 20;
            } else {
                return fontHeight    + 2;
            }
        }
    }
}
