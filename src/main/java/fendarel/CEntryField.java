/*
 * Holds an editable text line with a cursor, drawn as fixed-width cells, and turns key codes into
 * cursor moves, deletions and insertions; getValue reads the text as an integer.
 */
package fendarel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CEntryField
{
  int x,y,w,h;

  String txt = "";
   int cursor = 0;
   boolean cursor_toggle=false;
   int    maxlen = 5;
  public CEntryField(String sInit,int len)
  {
     txt = sInit;
     cursor = sInit.length();
     maxlen = len;
  }
  public void paint(Graphics g,int x,int y,int w,int h)
  {
    //draw borders
    g.setColor(0xffffff);
    g.fillRect(x,y,w,h);
    g.setColor(0x000000);
    g.drawRect(x,y,w,h);

    Font font = g.getFont();

    // Each character gets the width of X plus 2 pixels, so cell i starts at i times that,
    // regardless of real glyph widths.
    int fontWidth = font.stringWidth("X")+2;

    byte btxt[] = txt.getBytes();

    // Runs one step past the last character so a cursor at the end still gets its block.
    for (int i=0; i<=btxt.length; i++)
    {
      if (cursor == i)
      {
        if (cursor_toggle)
          g.setColor(0x8080ff);
        else
          g.setColor(0xf0f080);

        // The colour alternates on each paint, so repeated painting makes the cursor blink.
        cursor_toggle = !cursor_toggle;
        g.fillRect(x+3+(i)*fontWidth,y+1,fontWidth,h-1);
        g.setColor(0x000000);
      }
      if (i<btxt.length)
        g.drawString(""+(char)btxt[i],x+3+i*fontWidth,y+2,Graphics.LEFT|Graphics.TOP);
    }
  }

  public void keycode(int key)
  {
     switch (key)
     {
      case RootCanvas.RIGHT: //cursor right
           if (cursor < txt.length())
             cursor++;
        break;
      case RootCanvas.LEFT: //cursor left
           if (cursor > 0)
             cursor--;
        break;
      case RootCanvas.CLEAR: //backspace
           if (cursor > 0){
             // Deletes the character before the cursor. Example: "123" with cursor 2 becomes "13"
             // with cursor 1.
             txt = txt.substring(0,cursor-1) + txt.substring(cursor);
             cursor--;}
           break;

      default:
        if (key > 0)
        {
           if (txt.length()<maxlen)
           {
             char n[] = new char[1];
             n[0] = (char)key;

             // Star becomes a minus sign, so negative values can be typed.
             if (n[0] == '*')
               n[0] = '-';
             
             if (cursor < txt.length())
               txt = txt.substring(0,cursor) + new String(n) + txt.substring(cursor);
             else
               txt = txt + new String(n);
             cursor++;
           }
        }
     }
  }

  public int getValue()
  {
    // Empty or non-numeric text such as "-" yields 0.
    int erg=0;

    try
    {
      erg = Integer.parseInt(txt);
    }
    catch (NumberFormatException ex)
    {
    }
    return erg;
  }
}
