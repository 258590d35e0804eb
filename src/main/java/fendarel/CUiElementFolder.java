/*
 * Draws a folder row for a menu: an optional icon at the left with the label after it. The icon is
 * loaded once in a constructor, and a failed load leaves the image null, so paint and getHeight
 * fall back to a text-only row. The row reports TYPE_SELECT and handles no keys of its own.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nanoxml.kXMLElement;

public class CUiElementFolder extends CUiElement
{	int barValue= 50;
        String sLabel=""; 
        int fontHeight=20; 
	Image FolderImage=null;
        
	public CUiElementFolder(String sLabel)
	{   this.sLabel=sLabel;
		try
		{
                        FolderImage=Image.createImage("/fendarel/folder.png");
		}
		catch(java.io.IOException e){}
	}

	public CUiElementFolder(kXMLElement XMLInit)
	{   String sicon;
            sicon=XMLInit.getAttribute("Icon","folder.png");
            sLabel=XMLInit.getAttribute("Name","");
            try
            {
                try
		{
                    // A missing Icon resource falls back to a second fixed path. If that one fails
                    // too, the outer catch leaves FolderImage null.
                    FolderImage=Image.createImage("/fendarel/"+sicon);	
		}
		catch(java.io.IOException e){
                    FolderImage=Image.createImage("/fendarel/folder.icon");
                    }
            }
            catch(java.io.IOException e){}    
	}
        
	public void paint(Graphics g, int x, int y, int w, int h)
	{	g.setColor(0x000000);
                if(FolderImage!=null)
                {
                    g.drawImage(FolderImage,5+x,y,Graphics.LEFT | Graphics.TOP);
                    g.drawString(sLabel, 10+FolderImage.getWidth(), y + 2, Graphics.LEFT | Graphics.TOP);
                }
                else
                {    g.drawString(sLabel,5, y , Graphics.LEFT | Graphics.TOP);

                }
	}
	
	public void init()
	{    
	}

	public int getHeight(int fontHeight)
	{	
		// The row grows to the icon height plus 2 when that is larger than the font height. For
		// example, a 24-pixel icon with a 20-pixel font gives 26.
		if(FolderImage!=null)
			if(FolderImage.getHeight()+2>fontHeight)
                            fontHeight=FolderImage.getHeight()+2;
		return fontHeight;
	}

        public int isOfType() //no user data
        {   
            return(TYPE_SELECT); 
	}
        
}
