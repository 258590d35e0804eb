package fendarel;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import nanoxml.kXMLElement;

public class CUiElementSlider extends CUiElement
{	String sLabel=""; 
	int fontHeight=20; 
	int parameter;
	int minimum;
	int maximum;
	int init_slider_pos=0;
        int step=1;
        int scale=100;
        int mode=0;
	CEntryField entry_field=null;
        kXMLElement XMLInit;
        
	public CUiElementSlider(String sLabel,int parameter, int minimum, int maximum)
	{   this.sLabel=sLabel;
            this.parameter=parameter;
            this.minimum=minimum;
            this.maximum=maximum;
	}
        
	/**
	 * XMLInit is kept because set_new_value walks its KOPPEL children again on every write.
	 */
	public CUiElementSlider(kXMLElement XMLInit)
	{
            this.XMLInit=XMLInit;
            sLabel=XMLInit.getAttribute("Name","");
            parameter=XMLInit.getAttribute("Par",0);
            minimum=XMLInit.getAttribute("Min",0);
            maximum=XMLInit.getAttribute("Max",100);
            step=XMLInit.getAttribute("Step",1);   
            mode = XMLInit.getAttribute("Mode",0);
            scale = XMLInit.getAttribute("Scale",100);
	}

	
	public void paint(Graphics g, int x, int y, int w, int h)
	{   int slider_pos=getSliderPos();
        
		g.setColor(0x000000);
		g.drawString(sLabel,5,y, Graphics.LEFT | Graphics.TOP);
                //Prozent Feld
                g.setColor(0x80);        
		g.drawString(""+slider_pos,w-5,y,Graphics.RIGHT | Graphics.TOP);
                //Balken
                g.setColor(0xC0C0C0);        
		g.fillRect(5,y+fontHeight+1,w-10,fontHeight);
		//calculate null position
		int center=(0-minimum)*(w-10)/(maximum-minimum)+5;
		if(slider_pos>0)
		{   g.setColor(0x00CF00);
			if(minimum>0)
				g.fillRect(5,y+fontHeight+1,(slider_pos-minimum)*(w-10)/(maximum-minimum),fontHeight);
			else
				g.fillRect(center,y+fontHeight+1,slider_pos*(w-10)/(maximum-minimum),fontHeight);
		}
		else
		{	g.setColor(0xCF0000);
			g.fillRect(center-(-slider_pos*(w-10)/(maximum-minimum)),y+fontHeight+1,(-slider_pos*(w-10)/(maximum-minimum)),fontHeight);
		}
		//(k-k1)/(k2-k1)*c=x-x1
		//x=(k-k1)/(k2-k1)*c+x1
		int px=5+(slider_pos-minimum)*(w-10)/(maximum-minimum);
		int py=y+fontHeight+1;
		int ps=fontHeight/2;
		g.setColor(0xff);
		g.fillTriangle(px-ps,py,px,py+ps,px+ps,py);
		g.setColor(0x000000);
		g.drawLine(center,y+fontHeight+1,center,y+2*fontHeight);

					
                if(entry_field!=null)
			entry_field.paint(g,x+w-fontHeight*7,y+2,fontHeight*4,fontHeight+2);
	}

	public int getHeight(int fontHeight)
	{   this.fontHeight=fontHeight;
            return fontHeight*2+2;
	}

	public void leave()
	{
		if(entry_field!=null)
		{	
                    set_new_value(entry_field.getValue());	
                    entry_field=null;
		}
	}
        
	/**
	 * Any positive key code opens an empty entry field. From then on every key goes to the field
	 * until FIRE commits the typed number through leave().
	 */
	public void keycode(int key)
	{   if(key>0)
	    {  if(entry_field==null)
		   entry_field=new CEntryField("",5);
	    }
		
            
           if(entry_field!=null)
	    {   entry_field.keycode(key);
			
		if(key==RootCanvas.FIRE)
		{   
                    leave();
		}
		return;
	    }
			
           int slider_pos=getSliderPos();

	   int new_value=slider_pos;
	   // LEFT and RIGHT step only while the value is inside minimum..maximum, so one step can pass
	   // a bound. FIRE opens the field seeded with the current value, and that value is written
	   // back unchanged. CLEAR restores init_slider_pos.
	   switch(key)
	    {   case RootCanvas.LEFT:
			if(slider_pos>minimum)
				new_value=slider_pos-step;
			break;   
		    case RootCanvas.RIGHT:
			if(slider_pos<maximum)
				new_value=slider_pos+step;
			break;
		    case RootCanvas.FIRE: //Bar press: Manual enter mode
			entry_field=new CEntryField(""+slider_pos,5); 
			break;
                    case RootCanvas.CLEAR: //Start value
                        new_value=init_slider_pos;
			break;
	     }

	set_new_value(new_value);
	}
        
	/**
	 * Keeps the shown value of the page's start for the clear key.
	 */
	public void init()
	{   init_slider_pos=getSliderPos();
	}

	public int getSliderPos()
	{   int slider_pos=0;
        // The register is turned into the shown value per mode. paint, keycode and init show
        // this value, and set_new_value inverts it, so both must change together.
        switch(mode)
        {
        case 0:
            slider_pos = CRegister.getInstance().getRegister(parameter);
            break;
        case 1:
            //Negative Value
            slider_pos = -CRegister.getInstance().getRegister(parameter);
            break;
        case 2:
            //US Values
            slider_pos = (CRegister.getInstance().getRegister(parameter)*scale*10+8)/1000;
            break;
        case 3:
            //US Value Negative
            int val=CRegister.getInstance().getRegister(parameter);
            // Positive registers show as they are and others show four times negated, e.g. -40
            // shows 160.
            if(val>0)
                slider_pos = val;
            else
                slider_pos = -val*4;
            break;
        }
        return slider_pos;
	}

        public void set_new_value(int new_value)
        {    

             switch(mode)
             {
                case 0:
                    CRegister.getInstance().setRegister(parameter,new_value);
                    break;
                case 1:
                    CRegister.getInstance().setRegister(parameter,-new_value);
                    break;
                case 2:
                     //Control value
                    CRegister.getInstance().setRegister(parameter,(new_value*1000+5)/(scale*10));
                    break;
                     // Values below 127 are stored directly and larger ones as -value/4, so 160
                     // stores -40, matching what paint shows.
                     case 3:
                    //Control value
                    if(new_value<127)
                        CRegister.getInstance().setRegister(parameter,new_value);
                    else
                        CRegister.getInstance().setRegister(parameter,-new_value/4);

            }
                
                
            //Couple devices to value; a slider built without XML has none
            if(XMLInit!=null)
            for(Enumeration en = XMLInit.enumerateChildren(); en.hasMoreElements();)
            {   int new_value1=new_value;
                kXMLElement ele=(kXMLElement)en.nextElement();
                // Each KOPPEL child gets the same write to register Id, with the value divided by
                // Fract when Fract is non-zero, e.g. 60 with Fract 3 gives 20.
                if(ele.getName().equalsIgnoreCase("KOPPEL"))
                {
                  if(ele.getAttribute("Fract",0)!=0)
                      new_value1=new_value/ele.getAttribute("Fract",0);  
                    switch(mode)
                    {
                        case 0:
                            CRegister.getInstance().setRegister(ele.getAttribute("Id",-1),new_value1);
                            break;
                        case 1:
                            CRegister.getInstance().setRegister(ele.getAttribute("Id",-1),-new_value1);
                            break;
                        case 2:
                             //Control value
                            CRegister.getInstance().setRegister(ele.getAttribute("Id",-1),(new_value1*1000+5)/(scale*10));
                            break;
                        case 3:
                                //Control value
                            if(new_value<127)
                                CRegister.getInstance().setRegister(ele.getAttribute("Id",-1),new_value1);
                            else
                                CRegister.getInstance().setRegister(ele.getAttribute("Id",-1),-new_value1/4);
                            break;

                    }      
                }
            }
        }
        
        public int isOfType()
        {
            return(TYPE_RIGHT_LEFT);
        }
	
        
}
