/*
 * Base for UI elements: subclasses must paint themselves and report their pixel height for a given
 * font height. The other hooks do nothing unless overridden, and isOfType reports TYPE_NONE by
 * default.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;

public abstract class CUiElement {
	
	public static final int TYPE_NONE            = 0;
	public static final int TYPE_SELECT          = 1;
	public static final int TYPE_RIGHT_LEFT      = 2;
	public static final int TYPE_ON_OFF          = 3;
	public static final int TYPE_FIRE            = 4;
	public static final int TYPE_RIGHT_LEFT_FIRE = 5;
	
	public abstract void paint (Graphics g, int x, int y, int w, int h);
	public abstract int  getHeight(int fontHeight);
	public void init () {
	}
	public void deinit () {
	}
	
	public void keycode(int code) {
	}
	
	public int isOfType() {
		return TYPE_NONE;
	}
	
	public void enter() {
	}
	
	public void leave() {
	}
}
