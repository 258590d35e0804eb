/*
 * Demo canvas that fills the screen yellow, draws a blue header with a fixed title, and lists the
 * fixed menu entries below it, each with a grey bar filled green to balken_demo percent. Up and
 * down move the red highlight through the list and scroll it into view. Left and right change the
 * single shared bar value between 0 and 100. Every key press ends in newMessage, which flips
 * myCanvasTXT and repaints.
 */
package fendarel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/*
HelloCanvas:

Draws a header and a scrollable menu list, each entry with a demo bar.

 */

public class HelloCanvas extends GameCanvas {

boolean myCanvasTXT=true; // wird in newMessage() umgeschaltet

String[]  MenueElements={"Bell Anteil","Hiller Anteil","Paddelgewicht","Paddel Anlenkstärke","Kreiselwirkung","Drehmoment  Nick","Drehmoment  Roll","Drehmoment  Pitch","Gemeinsam" };
/**
 * Index into MenueElements, kept between 0 and the last index by keyPressed.
 */
int selected= 1;   // ausgewähltes Menüelement
int view_start= 0;   // erstes sichtbares Menüelement

/**
 * A percentage from 0 to 100, shared by every entry's bar.
 */
int balken_demo=50;

//-----------------------------------------------------------------------------------------------------
void start(){repaint();}

//-----------------------------------------------------------------------------------------------------
public void newMessage(){
    myCanvasTXT=! myCanvasTXT;
    repaint();
    
}
//-----------------------------------------------------------------------------------------------------
public void paint( Graphics g){
   
  int w = getWidth();
  int h = getHeight();
  
  g.setColor(0xFFFF00 );
  g.fillRect(0, 0, w, h);

  Font font = g.getFont();
  int fontHeight=font.getHeight();
  

  int top;
  // Header height; list rows start at this y.
  int hh2=2*fontHeight;

  
  g.setColor(0x0000FF);
  g.fillRect(0,0,w, fontHeight*2);
  
  
  
  g.setColor( 0);
  
  
  g.drawString("VStabi connected",5,5,Graphics.TOP | Graphics.LEFT);
  
  

  if(view_start>selected)view_start=selected; //aktuelles Objekt ist über dem Bieldschirm oben
  // Visible rows are (h - header) / (fontHeight + 12). With h 320 and fontHeight 16 that is 10
  // rows, so selecting index 10 sets view_start to 1 and makes the selection the last visible row.
  if(selected>=view_start+(h-hh2)/(fontHeight+12))view_start=selected+1-((h-hh2)/(fontHeight+12));// aktuelles Objekt ist unter dem Bieldschirm
  
  for( int j= view_start; j < MenueElements.length; j++) {


          top= hh2 + (j-view_start) * (fontHeight + 12);
          
          if( j == selected){

              g.setColor(0xff0000);
              g.fillRect(3, top , w-6,fontHeight + 12);
              

          }
          g.setColor(0 );
          g.drawString( MenueElements[j], 5, top , Graphics.TOP | Graphics.LEFT);
          
          
          g.setColor( 0xf0f0f0);
          g.fillRect(5, top+fontHeight+1, w-10, 10);
          g.setColor( 0x00ff00);
          // Bar width scales with the percentage: 50 on a 240-pixel-wide screen gives 50*230/100 =
          // 115 pixels.
          g.fillRect(5, top+fontHeight+1, (balken_demo*(w-10)/100), 10);
          
          
      }

}//-----------------------------------------------------------------------------------------------------


        public void keyPressed( int keyCode) {
              switch (getGameAction(keyCode)) {
              case DOWN: if(selected< MenueElements.length-1)selected++; break;
              case UP: if(selected>0)selected--; break;
            
              case LEFT:if(balken_demo>0)balken_demo--;
              break;
              case RIGHT:if(balken_demo<100)balken_demo++;
              break;
              default:
              }
              // Runs for every key, including keys with no game action, so each press causes a
              // repaint.
              newMessage();
            System.out.println("Code=" +keyCode);


        }//-----------------------------------------------------------------------------------------------------

//-----------------------------------------------------------------------------------------------------
        
        

  
        HelloCanvas(boolean  suppressKeyEvents) { super(suppressKeyEvents);}
//-----------------------------------------------------------------------------------------------------
}// ende Klasse HelloCanvas
