/*
 * Swashplate trim screen: arrow keys send a fixed trim step through CUiElementTrimer and light the
 * matching arrow. keycode sets selection and starts a three-tick countdown in time. timer counts
 * it down and clears the highlight, and until then keycode ignores every key, so one step is sent
 * per cycle. paint draws the centre disc and labels, the four arrow images and the lit circle
 * behind the chosen arrow.
 */
package fendarel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nanoxml.kXMLElement;

public class CUiCanvasTrim extends CUiCanvas {
    
    /**
     * 0 means no highlight; 1 is the left arrow, 2 right, 3 top and 4 bottom.
     */
    int selection = 0;
    int time;
    
    public CUiCanvasTrim(kXMLElement XMLInit) {
        
    }
    
    public void paint(Graphics g, int x, int y, int w, int h) {
        try {
            g.setColor(0xFFFFFF);
            
            // The disc is half the width and height, centred in the area.
            g.fillArc(x + w/4, y + h/4, w/2,h/2,0,360);
            
            g.setColor(0x000080);
            
            if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
                g.drawString("Taumelscheibe",w/2 + x,h/2 + y,g.BOTTOM|g.HCENTER);
                g.drawString("Trimmen",w/2 + x,h/2 + y + 2,g.TOP|g.HCENTER);
            } else {
                g.drawString("Swashplate",w/2 + x,h/2 + y,g.BOTTOM|g.HCENTER);
                g.drawString("Trim",w/2 + x,h/2 + y + 2,g.TOP|g.HCENTER);
            }
            
            if (selection == 1) {
                g.setColor(0xFFFF00);
                // Each highlight is a 60 px circle drawn before its arrow image, so the arrow sits
                // on top.
                g.fillArc(x + 0,y + h/2 - 30,60,60,0,360);
            }
            // Arrow images load on every paint, and a failed load ends painting there, leaving
            // later arrows and labels undrawn.
            g.drawImage(Image.createImage("/fendarel/arr_left.png"), x + 10, y + h/2, Graphics.LEFT|Graphics.VCENTER);
            g.setColor(0);
            if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
                g.drawString("Links",x + 10,y+h/2 - 20,g.LEFT|g.BOTTOM);
            } else {
                g.drawString("Left",x + 10,y+h/2 - 20,g.LEFT|g.BOTTOM);
            }
            if (selection == 2) {
                g.setColor(0xFFFF00);
                g.fillArc(x + w-60,y + h/2 - 30,60,60,0,360);
            }
            g.drawImage(Image.createImage("/fendarel/arr_right.png"), x + w-10, y + h/2, Graphics.RIGHT|Graphics.VCENTER);
		    g.setColor(0);
            if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
                g.drawString("Rechts", x + w-10, y + h/2 - 20, Graphics.RIGHT|Graphics.BOTTOM);
            } else {
                g.drawString("Right", x + w-10, y + h/2 - 20, Graphics.RIGHT|Graphics.BOTTOM);
            }
            if (selection == 3) {
                g.setColor(0xFFFF00);
                g.fillArc(x + w/2-30,y + 0 ,60,60,0,360);
            }
            g.drawImage(Image.createImage("/fendarel/arr_up.png"), x + w/2, y + 10, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0);
            if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
                g.drawString("Vor", x + w/2 + 20, y + 5, Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawString("Down", x + w/2 + 20, y + 5, Graphics.TOP|Graphics.LEFT);
            }
            if (selection == 4) {
                g.setColor(0xFFFF00);
                g.fillArc(x + w/2-30,y + h - 60,60,60,0,360);
            }
            g.drawImage(Image.createImage("/fendarel/arr_down.png"), x + w/2, y + h - 10, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0);
            if (kXMLElement.locale_suffix.equalsIgnoreCase("de")) {
                g.drawString("Zurück", x + w/2 + 20, y + h - 5, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawString("Up", x + w/2 + 20, y + h - 5, Graphics.BOTTOM | Graphics.LEFT);
            }
        } catch (IOException ex) {
        }
    }
    
    public void init() {
    }
    
    public void deinit() {
    }
    
    public void keycode(int key) {
        
        // Keys that arrive while a highlight shows are dropped, including the step they would
        // send.
        if (selection != 0) return;
        
        switch (key) {
            // RIGHT sends roll +30 with the right highlight, LEFT roll -30 with the left. DOWN
            // sends nick -30 with the bottom highlight, UP nick +30 with the top.
            case RootCanvas.RIGHT:
                CUiElementTrimer.trim_roll(30);
                selection = 2;
                break;
            case RootCanvas.LEFT:
                CUiElementTrimer.trim_roll(-30);
                selection = 1;
                break;
            case RootCanvas.DOWN:
                CUiElementTrimer.trim_nick(-30);
                selection = 4;
                break;
            case RootCanvas.UP:
                CUiElementTrimer.trim_nick(30);
                selection = 3;
                break;
        }
        // Reached for any key once selection is 0, so even an unhandled key restarts the countdown
        // without lighting an arrow.
        time = 3;
    }
    
    public boolean timer() {
        
        // After a key sets time to 3, the third timer call brings it to 0 and clears the
        // highlight.
        if (time > 0) {
            time--;
            if (time == 0) selection = 0;
        }
        return true;
    }
    
}
