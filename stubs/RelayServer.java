/*
 * STAND-IN for the game server. The real server is an outside program that is not part of this
 * project; this plain relay only lets two copies of the program play each other on one machine.
 * It listens on 127.0.0.1 (default port 4500), accepts two connections and passes every line from
 * one program to the other, unread and unchanged, until one of them disconnects. Start it from the
 * repository root, needing no build step:
 *
 *     java stubs/RelayServer.java [port]
 *
 * The lines the programs exchange (one message a line, a two-letter prefix and a colon, then the
 * fields separated by ':'; ids are each receiver's own: the sender writes its team 2 ids minus 100):
 *   PS:<id>:<x>:<y>                     a set-up placement: player id+100 at the mirrored square
 *   AP:<ids>:<injuries>                 apothecary request for the receiver's players, e.g.
 *                                       "AP:3,7:BH,RIP" (ids 1..16, injuries BH/SI/RIP)
 *   AA:<ids>:<injuries>:<healed>:<si>   its answer: the request echoed, the id healed by the
 *                                       apothecary (0: none), and for each id the d6 of a serious
 *                                       injury's kind (0: none), e.g. "AA:3,7:SI,RIP:0:5,0"
 *   AQ:<indices>                        pending handicap events the receiver applies to its team,
 *                                       e.g. "AQ:7,12"
 *   PI:<millis>, PO:<millis>            ping and its pong, which echoes the sender's clock time
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class RelayServer
{
  public static void main(String[] args) throws Exception
  {
    int port = (args.length > 0) ? Integer.parseInt(args[0]) : 4500;
    ServerSocket server = new ServerSocket(port, 2, InetAddress.getByName("127.0.0.1"));
    System.out.println("Game server stand-in on 127.0.0.1:" + port + ", waiting for two programs");
    serve(server);
  }

  /** Accepts two programs on server, relays their lines both ways until one leaves, then closes. */
  public static void serve(ServerSocket server) throws Exception
  {
    Socket first = server.accept();
    System.out.println("First program connected");
    Socket second = server.accept();
    System.out.println("Second program connected: relaying");
    Thread back = new Thread(() -> relay(second, first));
    back.start();
    relay(first, second);
    back.join();
    server.close();
    System.out.println("A program left: stopped");
  }

  /** Copies lines from one socket to the other; at the end closes both, which ends the other copy. */
  private static void relay(Socket from, Socket to)
  {
    try
    {
      BufferedReader in =
        new BufferedReader(new InputStreamReader(from.getInputStream(), StandardCharsets.UTF_8));
      PrintWriter out = new PrintWriter(to.getOutputStream(), true, StandardCharsets.UTF_8);
      String line;
      while ((line = in.readLine()) != null)
        out.println(line);
    }
    catch (IOException e)
    {
      // a socket was closed: this direction ends
    }
    try
    {
      from.close();
      to.close();
    }
    catch (IOException e)
    {
    }
  }
}
