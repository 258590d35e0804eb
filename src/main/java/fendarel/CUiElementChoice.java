package fendarel;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import nanoxml.kXMLElement;

public class CUiElementChoice extends CUiElement
{	String sLabel=""; 
	int fontHeight=20; 
	int parameter;
        int mode=0;
	int values[];
	String texts[];
	int select=0;
	
	public CUiElementChoice(kXMLElement XMLInit)
	{
            sLabel=XMLInit.getAttribute("Name","");
            parameter=XMLInit.getAttribute("Par",0);
            mode = XMLInit.getAttribute("Mode",0);
            // Get number of options
            int count=XMLInit.countChildren();
            int index=0;
            values = new int[count];
            texts = new String[count];
            
            for(Enumeration en = XMLInit.enumerateChildren(); en.hasMoreElements();)
            {   kXMLElement XMLEntry=(kXMLElement)en.nextElement();
                values[index]=XMLEntry.getAttribute("Value",0);
                texts[index]=XMLEntry.getAttribute("Name","---");
                index++;
            }
	}
        
	/**
	 * Looks up the register value among the option values and sets select to its index as a side
	 * effect, or to -1 when no option matches.
	 */
	public String getValue()
	{   int value=CRegister.getInstance().getRegister(parameter);
        
            for(int i=0;i<values.length;i++)
                if(value==values[i])
                {   select=i;
                    return texts[i];
                }
            
            // Value not found
            select=-1;
            return "--????--";
	}
	
	public void paint(Graphics g, int x, int y, int w, int h)
	{	g.setColor(0x000000);
		g.drawString(sLabel,5,y+3,Graphics.LEFT | Graphics.TOP);
		g.setColor(0xffffff);
		g.fillRoundRect(w/2,y+1,w/2-5,fontHeight+2,fontHeight/2,fontHeight/2);
                g.setColor(0x808080);
		g.drawRoundRect(w/2,y+1,w/2-5,fontHeight+2,fontHeight/2,fontHeight/2);
		
		g.setColor(0);
		// Calling getValue here keeps select in step with the register, so the next key press
		// moves from the value last painted.
		g.drawString(getValue(),(w-5)*3/4,y+2,Graphics.HCENTER | Graphics.TOP );
	}

	public int getHeight(int fontHeight)
	{   this.fontHeight=fontHeight;
            return fontHeight+5;
	}

	/**
	 * RIGHT moves to the next option and LEFT to the previous one, both held inside the list. Any
	 * key then writes the selected value back, even when the selection did not move. With no option
	 * selected (the register matches none, or there are none) nothing is written.
	 */
	public void keycode(int key)
	{   switch(key)
            {
            case RootCanvas.RIGHT:
		if(select<(values.length-1))
                                select++;
                        break;
            case RootCanvas.LEFT:
                    if(select>0)
                            select--;
		    break;         
            }
            if(select<0 || select>=values.length)
                return;
                    
            CRegister.getInstance().setRegister(parameter,values[select]);
            // In mode 1, register 49 is also set to (110-value)/20+2. For example, 110 gives 2 and
            // 50 gives 5.
            if(mode==1)
                CRegister.getInstance().setRegister(49,(110-values[select])/20+2);

	}
	
        public int isOfType()
        {
            return(TYPE_RIGHT_LEFT);
        }
}
