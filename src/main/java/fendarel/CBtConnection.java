/*
 * Runs a background thread that opens a Bluetooth serial link, reads text telegrams from it and
 * writes register values back. The reader loop feeds incoming "I<id>:<value>;" telegrams into the
 * register table and uses "B<id>:<value>;" acknowledges to release the next queued send. Outgoing
 * values wait in send_queue, with at most one awaiting its acknowledge as tracked by sending.
 * sendValue, work_send_queue, sendValuesynchronized and getStatus share that state under the
 * object lock. Each getStatus call moves the queue along, sends periodic queries and reports the
 * connection status.
 */
package fendarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class CBtConnection extends Thread
{

  boolean       running = true;
  String        adresse;
  InputStream   is = null;
  OutputStream  os = null;
  StreamConnection       conn=null;
  public long              last_telegramm;
  int status = 0;
  /**
   * 0 idle, 1 waiting for the acknowledge of ack_parameter, 2 when the wait counter ran out, 3
   * after a negative acknowledge; the queue only advances at 0.
   */
  int sending = 0;
  boolean ack_recived = false;
  boolean erstabfrage = false;
  int ack_parameter = -1;

  /**
   * Pending send_entry items in send order; the head is removed as soon as it is written.
   */
  Vector send_queue = new Vector();

  
  public class send_entry
  {
     int id;
     int value;
  }
  
  private static CBtConnection instance;
  public CBtConnection(String adresse)
  {
    instance = this;
    this.adresse  = adresse;
    
    // The thread starts from the constructor, so the link is opened as soon as the object exists;
    // the static instance is the most recently built one.
    start();
  }

  public void run()
  {
     
  try
  {
  status = 1;
          // RFCOMM URL for channel 1 of the given device address; the call blocks until connected
          // or throws.
          conn = (StreamConnection)Connector.open("btspp://" + adresse +":1");
         is = conn.openInputStream();
         os = conn.openOutputStream();

         status = 2;
     CMainClass.bt_active = true;
     
     //hello...
     os.write("\n\r".getBytes());
     // Asks for all values, the same query getStatus repeats until register 299 has arrived.
     os.write("A\n\r".getBytes());
     os.flush();
     
     status = 3;  
     
	   byte[] in_buffer = new byte[200];

	   int state = 0;

	   StringBuffer param = new StringBuffer();
	   StringBuffer value = new StringBuffer();


	   while (running)
	   {
	      {
  	     int erg;
    
         //wait for serial data
         erg = is.read(in_buffer);
               
		     //process input
         if (erg < 0)
         {
           CUiCanvasText.addText("EOF!!");
           running = false;
           status = 9;
           break;
         }
                  
 		     for (int i = 0; i < erg; i++)
		     {
  		     byte c = in_buffer[i];
           int iparam,ivalue;
               
		       switch (state)
		       {
		         // Bytes other than I, B and H are skipped here, which drops line ends and
		         // anything between telegrams.
		         case 0:
		           if (c == 'I')
		             state = 1;
               else if (c ==  'B')
                 state = 10;
               else if (c == 'H')
               {
                 // An H makes the next getStatus send its poll at once instead of waiting for the
                 // counter.
                 ack_recived = true;
               }
		           break;
		         case 1:
		           if (c == ':')
		             state = 2;
		           else
		             param.append((char)c);
		           break;
		         case 2:
		           if (c == ';')
		           {
		             state = 0;

		             // Set before parsing, so a malformed telegram still counts as received for
		             // getStatus.
		             status = 4;
                 last_telegramm = System.currentTimeMillis();
		             try
		             {
		               iparam = Integer.parseInt(param.toString());
  		             ivalue = Integer.parseInt(value.toString());

	                 // false keeps CRegister from sending the value straight back. Example:
	                 // "I12:50;" sets register 12 to 50, clamped to its range.
	                 CRegister.getInstance().setRegister(iparam ,ivalue,false);

                   // Register 299 switches the periodic poll in getStatus from A to H.
                   if (iparam == 299)
                     erstabfrage = true;                     
		             }
		             catch (Exception x)
		             {
		               CUiCanvasText.addText("decode:"+x.getMessage()+"p="+param+" v="+value);
		             }
		             param.setLength(0);
		             value.setLength(0);
		           }
		           else
		             value.append((char)c);
		           break;
           case 10: //ACK
            if (c == ':')
              state = 12;
            else
              param.append((char)c);
            break;
         case 12: //ACK
           if (c == ';')
           {
             state = 0;

             try
             {
               iparam = Integer.parseInt(param.toString());
               ivalue = Integer.parseInt(value.toString());

               // Acknowledges for other ids, or while nothing is awaited, are parsed and ignored.
               if ((sending == 1) && (ack_parameter == iparam))
               {
                 if (ivalue == 1)
                   sending = 0;
                 else
                   sending = 3;    //not acknowledged, stop sending
                 
                 // Only a positive acknowledge returns sending to 0, so only then does this call
                 // write the next entry.
                 work_send_queue();
               }
             }
             catch( Exception x)
             {
               CUiCanvasText.addText("ack decode:"+x.getMessage()+"p="+param+" v="+value);
             }
             param.setLength(0);
             value.setLength(0);

           }
           else
           {
             value.append((char)c);
           }
           break;
         }
  		   }
	      }
	    }
    }
    catch (Exception x)
    {
      // Open and read failures leave the loop the same way as end of stream, through the cleanup
      // below.
      CUiCanvasText.addText("Connection Error:"+x.getMessage());
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
          is=null;
        }
        if (os != null)
        {
          os.close();
          os=null;
        }
        if (conn!=null)
        {
          conn.close();
        }
      } catch (IOException x)
      {
            // do nothing
      }
    }
    
    
    // Reached after every exit from the loop, so CRegister stops forwarding changes to this link.
    CMainClass.bt_active = false;
  }

  public void close()
  {
     CUiCanvasText.addText("Close forced");
     running = false;
     // running is only checked between reads, so the loop ends after the current read returns.
     this.interrupt();
  }
  /**
   * Appends the low byte of the sum of all character codes. Example: id 5, value 7 gives "S5:7;",
   * codes 83+53+58+55+59 = 308, 308 & 0xff = 52, result "S5:7;52".
   */
  public static String genOutInfo(int id, int new_val)
  {
     String s = "S"+id+":"+new_val+";";
     int csum = 0; 
     for (int k=0; k < s.length(); k++)
     {
       csum += s.charAt(k);
     }
     csum &=0xff;
     s += ""+csum;
     
     return s;
  }
  public synchronized void sendValue(int id, int new_val)
  {
    CRegisterValue rv = CRegister.getInstance().getRegisterValue(id);
    //if value is being optimized, sending can be overwritten
    if (rv.optimize)
    {
      // For optimized registers a queued value for the same id is replaced, so fast changes
      // collapse into one send; entries already written are no longer in the queue.
      Enumeration en = send_queue.elements();

      while (en.hasMoreElements())
      {
         send_entry e_old = (send_entry)en.nextElement();

         if (e_old.id == id)
         {
            e_old.value = new_val;

            return;
          }
      }
    }

     send_entry e = new send_entry();

     e.id = id;
     e.value = new_val;

     send_queue.addElement(e);
     work_send_queue();
  }
  public synchronized void work_send_queue()
  {
    //if not sending, send next element
    if (sending == 0)
    {
      if (send_queue.size() > 0)
      {
         send_entry e = (send_entry)send_queue.elementAt(0);

         // The head is written first and then removed from the queue.
         sendValuesynchronized(e);
         send_queue.removeElementAt(0);
      }
    }
  }

  public  synchronized void sendValuesynchronized(send_entry e)
  {
    if (os==null)
      return;
    String msg = genOutInfo(e.id,e.value)+"\n\r";
	
    //mark as sending before the write, so an acknowledge that comes back at once is matched;
    //wait until ack or timeout
    send_active=20;
      
    sending = 1;
    // The B telegram carrying this id is the one that releases the queue.
    ack_parameter = e.id;

    try
    {
     os.write(msg.getBytes());
     os.flush();
    } 
    catch (IOException ex) {}
  }
	
  public synchronized void sendQueryAll()
  {
    if (os==null)
      return;
    String msg = "A\n\r";
	
    try
    {
     os.write(msg.getBytes());
     os.flush();
    } 
    catch (IOException ex) {}
  }

  int repeat_c=10;
  int send_active=2;
  
  public synchronized int getStatus()
  {
    Thread.yield();
            
    work_send_queue();
     
    // repeat_c counts down from 10 and fires when it was already 0, so the poll goes out on every
    // 11th call unless an H arrived earlier.
    if ((repeat_c-- <= 0) || (ack_recived))
    {
      ack_recived = false;
      
      repeat_c=10;

      try
      {
        if (os!=null)
        {
		  if(!erstabfrage)
		   os.write("A\n\r".getBytes());
		  else
		   os.write("H\n\r".getBytes());
		   
          os.flush();
		  
        }
      }
      catch (IOException ex)
      {
      }
    }

    //idle timeout, send string to notice other side
    try
    {
      if (os!=null)
      {
        // Written on every call, independent of the poll counter.
        os.write("XXXXXXXX\n\r".getBytes());
        os.flush();
      }
    }
    catch (IOException ex)
    { 
    }
   
    // send_active is 20 after a send, so the wait ends in state 2 after 21 calls without a
    // matching acknowledge.
    if ((send_active-- <= 0) && (sending == 1))
    {
      sending = 2;
    }

    // Example: a telegram 1500 ms ago with status 4 gives 14; after 2000 ms without one it falls
    // back to 4.
    if (System.currentTimeMillis()-last_telegramm>2000)
       return status;
    
    return status+10;
  }

  public int getSending()
  {
    return sending;
  }
  
  public static CBtConnection getInstance()
  {
    return instance;
  }
}
