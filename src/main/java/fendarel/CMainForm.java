/*
 * Shows a form with Exit and Show Levels commands and keeps a RootCanvas built from the whole
 * parsed config.xml, which Show Levels starts. Exit ends the application through
 * CMainClass.quitApp.
 */
package fendarel;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import nanoxml.kXMLElement;
import nanoxml.kXMLParseException;

public class CMainForm extends Form implements CommandListener
{

  private RootCanvas  myCanvas;
  private Command  showCommand  = new Command("Show Levels", Command.SCREEN,1);
  private kXMLElement XMLConfig = new kXMLElement();

  public CMainForm()
  {
    super("Adjust VBar Settings");
    // Setup errors, including a missing config resource, are only printed, so the form is still
    // created.
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    setCommandListener(  this );
    addCommand( new Command( "Exit" , Command.EXIT, 1 ) );
    addCommand( showCommand );

    //read xml resource
    try
    {
       XMLConfig.parseFromReader(new InputStreamReader(getClass().getResourceAsStream("/fendarel/config.xml"),"UTF-8"));
    }
    catch (kXMLParseException ex)
    {
      ex.printStackTrace();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    
    // Unlike CMainClass, the canvas receives the root element, not its PANELS child.
    myCanvas = new RootCanvas(false,XMLConfig);
  }

  public void commandAction(Command command, Displayable d)
  {
      if(command.getCommandType() == Command.EXIT )
      {
          CMainClass.quitApp();
      }
      if( command ==  showCommand )
      {
          myCanvas.start();
      }
  }
}
