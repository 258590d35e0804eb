/*
 * Shows and edits up to four x/y points held in registers 16 to 27, drawn as red dots with spokes
 * on a 64-pixel disc. Left and right keys turn the working copy in values by one degree per press
 * and count the relative angle. While that edit is open, paint shows the copy; otherwise paint
 * reloads it from CRegister and clears the angle. Fire writes the copy back to the registers and
 * ends the edit, while leave ends it without writing.
 */
package fendarel;

import javax.microedition.lcdui.Graphics;

import nanoxml.kXMLElement;


public class CUiElementTsRotate extends CUiElement {

    String sLabel="";
    int fontHeight = 20;
    int rotate = 0;
    /**
     * Twelve entries mirror registers 16 to 27 scaled by 128; pairs 4/5, 6/7, 8/9 and 10/11 are
     * the points' x and y, while entries 0 to 3 are only loaded and written back.
     */
    int values[] = new int [6*2];
    /**
     * True from the first left or right press until fire or leave; it stops paint from reloading
     * values and makes isOfType offer fire.
     */
    boolean ask_mode=false;
    
    /**
     * The XML argument is not read; the element starts from the current register contents.
     */
    public CUiElementTsRotate(kXMLElement XMLInit) {

        getValues();  
        
    }

    //-------------------------------------------------------------------------------------------------
    public void paint( Graphics g, int fx, int fy,int fw,int fh){
      
      
      int i;
      int x,y;
      
      if( ! ask_mode){
        getValues();
        rotate=0;
      }
              
      g.setColor(0xe0e0e0);
      
      g.fillArc( fx+7,fy+8, 50,50, 0, 360);
      g.setColor(0xffffff);
      g.drawLine( fx, fy + fh / 2, fx + 64, fy + fh / 2);
      g.drawLine( fx + 32, fy, fx + 32, fy + 64);
        
      for( i = 0; i < 4; i++){

          // A point at exactly 0,0 counts as absent and is not drawn.
          if( values[4 + i * 2] != 0 || values[5 + i * 2] != 0){

           // Dividing by 512 undoes the 128 scale and then quarters the value, so a register x of
           // 100 lands 25 pixels right of the centre; y is subtracted because screen y grows
           // downward.
           x = fx + 32 + values[4 + i * 2] / 512;
           y = fy + 32 - values[5 + i * 2] / 512;

            g.setColor(0xff0000);
            g.fillArc( x - 3, y - 3, 6, 6, 0, 360);
            g.drawLine( x, y, fx + 32, fy + 32);

            g.setColor(0x000000);
            g.drawString(""+(i+1), x + 8, y - 4, Graphics.HCENTER | Graphics.TOP);

          }
      }
      
      
      if(ask_mode){
        g.setColor(0xff0000);
        g.fillRoundRect(fx + fw/2 , fy + fh - fontHeight-2 , fw/2-5, fontHeight, fontHeight/2, fontHeight/2);
        g.setColor(0xffffff);
      }else{
        g.setColor(0xffffff);
        g.fillRoundRect(fx + fw/2 , fy + fh - fontHeight-2, fw/2-5, fontHeight, fontHeight/2, fontHeight/2);
        g.setColor(0x000000);
      }
      

      if( kXMLElement.locale_suffix.equalsIgnoreCase("de")){
      g.drawString("relative Drehung "+rotate+"°", fx+fw - 10, fy + fh -2, Graphics.RIGHT | Graphics.BOTTOM);
      }else{
      g.drawString("relative Rotation "+rotate+"°", fx+fw - 10, fy + fh -2, Graphics.RIGHT | Graphics.BOTTOM);  
      }
      
    }
    //-------------------------------------------------------------------------------------------------
    public int getHeight(int fontHeight){

     // The height passed in sizes the rounded label box in paint; the element itself is always 64
     // pixels high.
     this.fontHeight=  fontHeight;//keine darstellung in Mehrere Zeilen
     return 64;
    }

   
    //-------------------------------------------------------------------------------------------------
    
    public void keycode(int keyCode) {
     
      
      switch(keyCode){
        case  RootCanvas.RIGHT:
          rotate_1_grad(4,5,-10);
          rotate_1_grad(6,7,-10);
          rotate_1_grad(8,9,-10);
          // The fourth point is turned only when present, using the same nonzero test as paint.
          if( values[10] != 0 || values[11] != 0)rotate_1_grad(10,11,-10);
          rotate++;
          // Wraps the shown angle so it stays between -180 and 180, so 181 becomes -179.
          if( rotate > 180)rotate-=360;
          ask_mode=true;
        break;
        case RootCanvas.LEFT:
          rotate_1_grad(4,5, 10);
          rotate_1_grad(6,7, 10);
          rotate_1_grad(8,9, 10);
          if( values[10] != 0 || values[11] != 0)rotate_1_grad(10,11,10);
          rotate--;
          if( rotate < -180)rotate+=360;
          ask_mode=true;
        break;
        case RootCanvas.FIRE:
          ask_mode=false;
          // Commits the rotated copy; the next paint reloads it from the registers and resets the
          // angle to 0.
          setValues();
        break;
      }
      
    }
    
     //-------------------------------------------------------------------------------------------------
    public void getValues(){// holt useraproved daten v CRegister
       // Multiplying by 128 adds fixed-point precision for the repeated rotations.
       for( int i = 0; i < 12; i++)values[i] = CRegister.getInstance().getRegister( i+16)*128;

    }
    //-------------------------------------------------------------------------------------------------
     public void setValues(){// sendet user-aproved! daten v CRegister
       // Integer division by 128 truncates toward zero, so the fraction gained while rotating is
       // dropped.
       for( int i = 0; i < 12; i++)CRegister.getInstance().setRegister( i+16, values[i] / 128);
     }
     
    //-------------------------------------------------------------------------------------------------
    void rotate_1_grad(int kx, int ky, int alpha){ // dreht x,y um 1 grad, richtung nach vorzeichen von alpha
      int xm,ym;
      int ix= values[kx];
      int iy= values[ky];
      
      if( alpha >= 0){
        xm = (short)( ((65525*(long)ix) - (1143*(long)iy)) >> 16);
        ym = (short)( ((65525*(long)iy) + (1143*(long)ix)) >> 16);
      }else{
        xm = (short)( ((65525*(long)ix) + (1143*(long)iy)) >> 16);
        ym = (short)( ((65525*(long)iy) - (1143*(long)ix)) >> 16);
      }
      
      // The short casts above keep 16 bits, so values past ±32767 (register beyond about ±255) wrap.
      values[kx] = xm;
      values[ky] = ym;
      
    }
    //-------------------------------------------------------------------------------------------------

    public void leave(){// eingabemodus verlassen
        ask_mode = false;
    }
    //-------------------------------------------------------------------------------------------------

  
    public int isOfType(){
      // Fire is only offered while an edit is open.
      if(ask_mode)return TYPE_RIGHT_LEFT_FIRE;
      return TYPE_RIGHT_LEFT; 
    }

    //-------------------------------------------------------------------------------------------------
    
} // ende klasse
//=====================================================================================================
