/*
 * Stand-in for the flybarless control unit, a device that these machines lack. It runs on
 * BlueCove's emulator stack, is discoverable as "Stand-in unit" and offers a serial port service
 * on RFCOMM channel 1. It keeps its own register table and speaks the unit's side of the link:
 *   "A"                    -> one "I<id>:<value>;" telegram per register it holds
 *   "H"                    -> "H"
 *   "S<id>:<value>;<csum>" -> stores the value and answers "B<id>:1;" when csum is the low byte
 *                             of the sum of the character codes of "S<id>:<value>;", else "B<id>:0;"
 * Any other line is skipped. It prints each line it receives and each value it stores.
 *
 * Start: java standin.StandInUnit [id=value ...]   (it also runs the emulator's registry)
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class StandInUnit implements Runnable
{
  /** The unit's address; bluecove.emulator.properties gives it its name. */
  public static final String ADDRESS = "0B1000000001";
  public static final String REGISTRY_PORT = "8090";

  public final Map<Integer, Integer> registers = new TreeMap<Integer, Integer>();

  public StandInUnit(String[] startValues)
  {
    for (String s : startValues)
    {
      int eq = s.indexOf('=');
      registers.put(Integer.valueOf(s.substring(0, eq).trim()), Integer.valueOf(s.substring(eq + 1).trim()));
    }
  }

  public static void main(String[] args)
  {
    System.setProperty("bluecove.stack", "emulator");
    System.setProperty("bluecove.emu.rmiRegistry", "true");
    System.setProperty("bluecove.emu.rmiRegistryPort", System.getProperty("bluecove.emu.rmiRegistryPort", REGISTRY_PORT));
    System.setProperty("bluecove.deviceAddress", ADDRESS);
    new StandInUnit(args).run();
  }

  /** Serves one link after the other until the process ends. */
  public void run()
  {
    try
    {
      LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
      StreamConnectionNotifier notifier =
          (StreamConnectionNotifier)Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=Stand-in unit");
      System.out.println("Stand-in unit " + LocalDevice.getLocalDevice().getBluetoothAddress() + " ready, registers " + registers);
      while (true)
      {
        StreamConnection link = notifier.acceptAndOpen();
        System.out.println("Connected");
        try
        {
          serve(link.openInputStream(), link.openOutputStream());
        }
        catch (IOException ex)
        {
          System.out.println("Link error: " + ex.getMessage());
        }
        link.close();
        System.out.println("Disconnected");
      }
    }
    catch (IOException ex)
    {
      System.out.println("Stand-in unit stopped: " + ex.getMessage());
    }
  }

  void serve(InputStream in, OutputStream out) throws IOException
  {
    StringBuilder line = new StringBuilder();
    int c;
    while ((c = in.read()) >= 0)
    {
      if (c != '\n' && c != '\r')
      {
        line.append((char)c);
        continue;
      }
      if (line.length() > 0)
      {
        String answer = answer(line.toString());
        if (answer != null)
        {
          out.write(answer.getBytes());
          out.flush();
        }
        line.setLength(0);
      }
    }
  }

  /** The unit's reply to one received line, or null when there is none. */
  synchronized String answer(String line)
  {
    System.out.println("received " + line);
    if (line.equals("H"))
      return "H";
    if (line.equals("A"))
    {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<Integer, Integer> e : registers.entrySet())
        sb.append("I").append(e.getKey()).append(":").append(e.getValue()).append(";");
      return sb.toString();
    }
    int colon = line.indexOf(':');
    int semi = line.indexOf(';');
    if (!line.startsWith("S") || colon < 0 || semi < colon)
      return null;
    String id = line.substring(1, colon);
    try
    {
      int value = Integer.parseInt(line.substring(colon + 1, semi));
      int sum = 0;
      for (int i = 0; i <= semi; i++)
        sum += line.charAt(i);
      if (Integer.parseInt(line.substring(semi + 1)) != (sum & 0xff))
        return "B" + id + ":0;";
      registers.put(Integer.valueOf(id), value);
      System.out.println("stored " + id + "=" + value);
      return "B" + id + ":1;";
    }
    catch (NumberFormatException ex)
    {
      return "B" + id + ":0;";
    }
  }
}
