/*
 * Shows the presets named in a resource list, each with its picture, and after a confirmed FIRE
 * writes the chosen preset's register values. The constructor reads one name per line and loads a
 * png for each name. paint draws the rows from scroll downward with the select row highlighted,
 * moving scroll one row per paint to keep that row visible. keycode moves select and runs the
 * two-step confirm, and once a preset has been applied auto_back returns true.
 */
package fendarel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nanoxml.kXMLElement;

public class CUiCanvasSelector extends CUiCanvas {
	
	int selection = 0;
	int time;
	
	/**
	 * There is fixed room for 30 presets; list_anz counts the filled slots, and image_list_full
	 * holds null where no png loaded.
	 */
	String      list[] = new String[30];
	Image image_list_full[] = new Image[30];

	int list_anz      = 0;
	
	private kXMLElement XMLConfig = new kXMLElement();
	
	char buffer[] = new char[4096];
	
	int select    = 0;
	int scroll    = 0;
	
	boolean is_selected = false;
	
	boolean ask_mode = false;
	
	boolean blink = false;
	
	public CUiCanvasSelector(kXMLElement XMLInit) {
		
		int p = 0;
		char linebuffer[] = new char[30];
		int bytesread;
		
		try {
			// A single read into the 4096-char buffer supplies all the text parsed here.
			InputStreamReader r = new InputStreamReader(getClass().getResourceAsStream("/fendarel/presets/list.txt"));
			
			if ((bytesread = r.read(buffer)) > 0) {
				for (int i = 0; i < bytesread; i++) {
					// A name is stored only when its newline is reached, so text after the last
					// newline is dropped and a carriage return stays part of the name.
					if (buffer[i] == '\n') {
						list[list_anz] = new String (linebuffer, 0, p);
						try {
							image_list_full[list_anz] = Image.createImage("/fendarel/presets/" + list[list_anz] + ".png");
						} catch (IOException ex) {
							image_list_full[list_anz] = null;
						}
						list_anz++;
						p = 0;
					} else {
						linebuffer[p] = buffer[i];
						p++;
					}
				}
			}
			r.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void paint (Graphics g, int x, int y, int w, int h) {
        try {
			g.setColor(0xFFFFFF);
			
            // Scrolling assumes 50 px rows plus 20 px: with h 300, select 5 and scroll 0, 6*50+20
            // = 320 exceeds 300, so scroll becomes 1 and the next paint sees 270.
            if ((select-scroll+1) * 50 + 20> h) {
                scroll = scroll + 1;
            }
            
            if (select < scroll) {
                scroll = scroll - 1;
            }
			
			int ypos = y;
			
			for (int i = scroll; i < list_anz; i++) {
				if (i == select) {
					g.setColor(0x8080FF);
					// A preset without a png gets a 50 px row, like the rows not selected.
					int row_h = image_list_full[i] == null ? 50 : image_list_full[i].getHeight();
					g.fillRoundRect(2,ypos,w-4,row_h - 1,5, 5);
					
					g.setColor(0);
					if (image_list_full[i] != null)
						g.drawImage(image_list_full[i], w / 2, ypos, g.HCENTER|g.TOP);
					g.drawString(list[i], 6, ypos, g.LEFT|g.TOP);
					
					if (ask_mode) {
						// blink flips on each paint while armed, so the red disc shows on every
						// other repaint.
						blink = !blink;
						if (blink) {
							g.setColor(0xFF0000);
							g.fillArc(x + 5, ypos + 2 + 10, 30,30,0,360);
						}
						g.setColor(0xFFFFFF);
						g.drawString("Do?", x + 5 + 15, ypos + 7 + 15 + 10, g.BASELINE|g.HCENTER);
					}
					ypos += row_h;
				} else {
					g.setColor(0);
					if (image_list_full[i] != null)
						g.drawImage(image_list_full[i], w / 2, ypos, g.HCENTER|g.TOP);
					g.drawString(list[i], 6, ypos, g.LEFT|g.TOP);
                    ypos += 50;
				}
            }
        } catch (Exception ex) {
			ex.printStackTrace();
        }
	} 
	
	public void init() {
	}
	
	public void deinit() {
	}
	
	public void keycode(int key) {
		
		if (selection != 0) return;
		
		switch (key) {
			case RootCanvas.RIGHT:
				ask_mode = false;
				break;
			case RootCanvas.LEFT:
				ask_mode = false;
				break;
			case RootCanvas.FIRE:
				// The first FIRE arms ask_mode, and the second applies the preset. Any of the other
				// handled keys disarms it.
				if (!ask_mode) {
					ask_mode = true;
					time = 4;
				} else {
					kXMLElement XMLSetup;
					Enumeration en;
					Vector VValues;
					
					XMLSetup = new kXMLElement();
					
					try {
						
						try {
							// Any failure with the .VBR name falls back to the .vbr name, and a
							// failure there goes to the outer catch.
							XMLSetup.parseFromReader(new InputStreamReader(getClass().getResourceAsStream("/fendarel/presets/" + list[select] + ".VBR"),"UTF-8"));
						} catch (Exception ex1) {
							XMLSetup.parseFromReader(new InputStreamReader(getClass().getResourceAsStream("/fendarel/presets/" + list[select] + ".vbr"),"UTF-8"));
						}
						VValues = XMLSetup.getChildren();
						
						en = VValues.elements();
						
						while (en.hasMoreElements()) {
							kXMLElement XMLValue = (kXMLElement)en.nextElement();
							// A child without Register writes to -1, and one without Value writes
							// 0.
							CRegister.getInstance().setRegister(XMLValue.getAttribute("Register",-1),XMLValue.getAttribute("Value",0));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Set even when loading or a write failed, so the screen closes either way and
					// any earlier writes are kept.
					is_selected = true;
					ask_mode = false;
				}
				break;
			case RootCanvas.UP:
				ask_mode = false;
				if (select > 0) select--;
				break;
			case RootCanvas.DOWN:
				ask_mode = false;
				if (select < (list_anz - 1)) select++;
				break;
		}
	}
	
	public boolean timer() {
		return false;
	}
	
	public boolean auto_back() {
		return is_selected;
	}
}
