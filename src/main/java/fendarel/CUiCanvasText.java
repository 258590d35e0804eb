/*
 * Keeps a static log that any class can append to with addText, each text followed by a " | "
 * separator. paint draws it wrapped into 30-character lines from the top, and keys are ignored.
 */
package fendarel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import nanoxml.kXMLElement;

public class CUiCanvasText extends CUiCanvas implements  CommandListener {
    
    public static String message = ">";
    
    public CUiCanvasText(kXMLElement XMLInit) {
    }
    
    public static void addText(String text) {
        message += text + " | ";
    }
    
    public void paint(Graphics g, int x, int y, int w, int h) {
        
        int fontHeight = g.getFont().getHeight();

        g.setColor(0x000000);
        
        int rest = message.length();
        
        // Wrapping counts characters, not pixels: a 65-char message draws as lines of 30, 30 and
        // 5.
        int line_length = 30;
        
        int start = 0;
        
        int line = 0;
        
        while(rest > 0) {
            int p = line_length;
            
            if (rest < p) p = rest;
            
            g.drawString(message.substring(start,start+p),2,y+line*fontHeight,g.LEFT|g.TOP);
            
            // On the last, shorter line rest drops to zero or below, which ends the loop.
            rest   -= line_length;
            start  += line_length;
            line++;
        }
    }
    
    public void init() {
    }
    
    public void deinit() {
    }
    
    public void keycode(int key) {
        
        switch (key) {
        }
    }
    
    public boolean timer() {
        return true;
    }
    
    
    public void commandAction(Command c, Displayable d) {
    }
}
