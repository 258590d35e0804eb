/*
 * Draws a trim row with a left and a right button around a centered label, and on each key nudges
 * registers according to the mode. keycode records the pressed button in select and starts a short
 * highlight countdown in select_time, which paint counts down and then clears. Modes 1, 2 and 4
 * call the static trim_roll, trim_nick and trim_pitch, which add a scaled share of four input
 * registers to output registers 0 to 3. Mode 3 steps register 5 by one.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;

import nanoxml.kXMLElement;

public class CUiElementTrimer extends CUiElement
{	String sLabel=""; 
	int fontHeight=20; 
	int mode=0;
	String sLeftText;
	String sRightText;
	/**
	 * 0 means no button is highlighted, 1 the left one and 2 the right one.
	 */
	int select=0;
        /**
         * Number of repaints left before the highlight is cleared. paint decrements it on every
         * call.
         */
        int select_time=0;
        
	public CUiElementTrimer(kXMLElement XMLInit)
	{
            sLabel=XMLInit.getAttribute("Name","");
            mode = XMLInit.getAttribute("Mode",0);
            sLeftText=XMLInit.getAttribute("Left","");
            sRightText=XMLInit.getAttribute("Right","");
	}
	
	public void paint(Graphics g, int x, int y, int w, int h)
	{   
        // The test uses the value before the decrement. After a key sets 2, the first two paints
        // see 2 and 1 and keep the highlight, and the third sees 0 and clears select. Later paints
        // run the counter negative, so the clear happens once per key press.
        if(select_time--==0)
	{	
            select=0;
	}
	
	g.setColor(0x808080);
	if(select==1)
		g.setColor(0xf0f000);
	// Each button is a third of the width minus 5 pixels, the right one starting at two thirds. A
	// button is yellow while highlighted and grey otherwise, with its text drawn in white at the
	// outer edge.
	g.fillRoundRect(x+5,y+2,w/3-5,fontHeight,fontHeight/2,fontHeight/2);
	g.setColor(0x808080);
	if(select==2)
		g.setColor(0xf0f000);
	g.fillRoundRect(x+w*2/3,y+2,w/3-5,fontHeight,fontHeight/2,fontHeight/2);
	g.setColor(0xffffff);
	g.drawString(sLeftText,x+6,y+2,Graphics.LEFT | Graphics.TOP);
	g.drawString(sRightText,x+w-5,y+2,Graphics.RIGHT| Graphics.TOP);
	g.setColor(0x000000);	
	g.drawString(sLabel,x+w/2,y+2,Graphics.HCENTER| Graphics.TOP);
		
	}

	public int getHeight(int fontHeight)
	{   this.fontHeight=fontHeight;
            return fontHeight+4;
	}

	/**
	 * RIGHT highlights the right button and LEFT the left. Other keys keep the previous select and
	 * still trim.
	 */
	public void keycode(int key)
	{
            switch(key)
            {
            case RootCanvas.RIGHT:
                select=2;
                break;
            case RootCanvas.LEFT:
                select=1;
                break;         
            }
                    
          
            {   int offset=20;
                // Left gives offset 20. Right gives -20, as does any other key once the highlight
                // has timed out to 0.
                if(select==1) offset=20; else offset=-20;
                switch(mode)
	        {	case 1: trim_roll(-offset);
				break;  
			case 2: trim_nick(-offset);
				break;
                        // Left adds one to register 5. Right, or select 0, subtracts one.
                        case 3: //Kompasstrim
                                int R5=CRegister.getInstance().getRegister(5);
                                if(select==1)
                                        CRegister.getInstance().setRegister(5,R5+1);
                                else
                                        CRegister.getInstance().setRegister(5,R5-1);
				break;
			case 4: trim_pitch(offset);
					
	        }

            }
            
            // Keep the pressed button highlighted for the next repaints
            select_time=2;
		
	}

        public int isOfType()
        {
            return(TYPE_RIGHT_LEFT);
        }
        
        /**
         * The three trim methods share one pattern. Each reads its four inputs, the direction
         * registers 200 to 203 and the outputs 0 to 3 before writing anything, so every output is
         * computed from the values at entry. offset is the divisor and must be nonzero; keycode
         * passes only 20 or -20.
         */
        public static void trim_pitch(int offset)
   	{   
	    // Pitch inputs are registers 16 to 19, one for each of output registers 0 to 3.
	    int R16=CRegister.getInstance().getRegister(16);
	    int R17=CRegister.getInstance().getRegister(17);
	    int R18=CRegister.getInstance().getRegister(18);
	    int R19=CRegister.getInstance().getRegister(19);

	    int R10=CRegister.getInstance().getRegister(200);
	    int R11=CRegister.getInstance().getRegister(201);
	    int R12=CRegister.getInstance().getRegister(202);
	    int R13=CRegister.getInstance().getRegister(203);

	    int R0=CRegister.getInstance().getRegister(0);
	    int R1=CRegister.getInstance().getRegister(1);
	    int R2=CRegister.getInstance().getRegister(2);
	    int R3=CRegister.getInstance().getRegister(3);
     
	    //Richtung vorne links ODER hinten rechts      
	    if(R16!=0)
	    {
		// Bit 0 of the direction register picks the sign. Example: R16 50, offset 20, bit set and
		// R0 100 give 100 + 50/20 = 102. Integer division truncates, so an input with magnitude
		// under 20 moves nothing.
		if ((R10 & 0x01)!=0)
		    CRegister.getInstance().setRegister(0,R0+R16/offset);   
		else
		    CRegister.getInstance().setRegister(0,R0-R16/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(0, R0);

	    //Richtung vorne rechts ODER hinten links      
	    if(R17!=0)
	    {
		if ((R11 & 0x01)!=0)
		    CRegister.getInstance().setRegister(1,R1+R17/offset);   
		else
		    CRegister.getInstance().setRegister(1,R1-R17/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(1, R1);

	    //Richtung hinten links ODER vorne rechts      
	    if(R18!=0)
	    {
		if ((R12 & 0x01)!=0)
		    CRegister.getInstance().setRegister(2,R2+R18/offset);   
		 else
		    CRegister.getInstance().setRegister(2,R2-R18/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(2, R2);

	    //Richtung hinten rechts ODER vorne links      
	    if(R19!=0)
	    {
		if ((R13 & 0x01)!=0)
		    CRegister.getInstance().setRegister(3,R3+R19/offset);   
		else
		    CRegister.getInstance().setRegister(3,R3-R19/offset);   
	    }
	    else
		 CRegister.getInstance().setRegister(3, R3);
	}

	/**
	 * Works like trim_pitch, with roll inputs 20, 22, 24 and 26.
	 */
	public static void trim_roll(int offset)
	{     
	    int R20=CRegister.getInstance().getRegister(20);
	    int R22=CRegister.getInstance().getRegister(22);
	    int R24=CRegister.getInstance().getRegister(24);
	    int R26=CRegister.getInstance().getRegister(26);

	    int R10=CRegister.getInstance().getRegister(200);
	    int R11=CRegister.getInstance().getRegister(201);
	    int R12=CRegister.getInstance().getRegister(202);
	    int R13=CRegister.getInstance().getRegister(203);

	    int R0=CRegister.getInstance().getRegister(0);
	    int R1=CRegister.getInstance().getRegister(1);
	    int R2=CRegister.getInstance().getRegister(2);
	    int R3=CRegister.getInstance().getRegister(3);

	    // A zero input still writes the output register back with its current value.
	    if(R20!=0)
	    {
		if ((R10 & 0x01)!=0)
		    CRegister.getInstance().setRegister(0,R0+R20/offset);   
		else
		    CRegister.getInstance().setRegister(0,R0-R20/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(0, R0);

	    if(R22!=0)
	    {
		if ((R11 & 0x01)!=0)
		    CRegister.getInstance().setRegister(1,R1+R22/offset);   
		else
		    CRegister.getInstance().setRegister(1,R1-R22/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(1, R1);

	    if(R24!=0)
	    {
		if ((R12 & 0x01)!=0)
		    CRegister.getInstance().setRegister(2,R2+R24/offset);   
		else
		    CRegister.getInstance().setRegister(2,R2-R24/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(2, R2);

	    if(R26!=0)
	    {
		if ((R13 & 0x01)!=0)
		    CRegister.getInstance().setRegister(3,R3+R26/offset);   
		else
		    CRegister.getInstance().setRegister(3,R3-R26/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(3, R3);
	}

	/**
	 * Works like trim_pitch, with nick inputs 21, 23, 25 and 27.
	 */
	public static void trim_nick(int offset)
	{     
	    int R21=CRegister.getInstance().getRegister(21);
	    int R23=CRegister.getInstance().getRegister(23);
	    int R25=CRegister.getInstance().getRegister(25);
	    int R27=CRegister.getInstance().getRegister(27);

	    int R10=CRegister.getInstance().getRegister(200);
	    int R11=CRegister.getInstance().getRegister(201);
	    int R12=CRegister.getInstance().getRegister(202);
	    int R13=CRegister.getInstance().getRegister(203);

	    int R0=CRegister.getInstance().getRegister(0);
	    int R1=CRegister.getInstance().getRegister(1);
	    int R2=CRegister.getInstance().getRegister(2);
	    int R3=CRegister.getInstance().getRegister(3);

	    if(R21!=0)
	    {
		if ((R10 & 0x01)!=0)
		    CRegister.getInstance().setRegister(0,R0+R21/offset);   
		else
		    CRegister.getInstance().setRegister(0,R0-R21/offset);   
	    }
	    else
		 CRegister.getInstance().setRegister(0, R0);

	    if(R23!=0)
	    {
		if ((R11 & 0x01)!=0)
		   CRegister.getInstance().setRegister(1,R1+R23/offset);   
		else
		   CRegister.getInstance().setRegister(1,R1-R23/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(1, R1);

	    if(R25!=0)
	    {
		if ((R12 & 0x01)!=0)
		    CRegister.getInstance().setRegister(2,R2+R25/offset);   
		else
		    CRegister.getInstance().setRegister(2,R2-R25/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(2, R2);

	    if(R27!=0)
	    {
		if ((R13 & 0x01)!=0)
		    CRegister.getInstance().setRegister(3,R3+R27/offset);   
		else
		    CRegister.getInstance().setRegister(3,R3-R27/offset);   
	    }
	    else
		CRegister.getInstance().setRegister(3, R3);
	}
}
