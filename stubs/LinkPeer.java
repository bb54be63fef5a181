// Stand-in for the link peer (the other phone / the game's server, not rebuilt): a plain TCP server that prints each packet.
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Run: javac LinkPeer.java && java LinkPeer [port] (default 5555). Accepts the game's link connections
 * (GameCanvas2.send: int type, UTF peer id, int length, payload bytes) and prints one line per packet.
 */
public class LinkPeer {
   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 5555;
      ServerSocket server = new ServerSocket(port);
      System.out.println("LinkPeer listening on " + port);
      while (true) {
         Socket s = server.accept();
         DataInputStream in = new DataInputStream(s.getInputStream());
         try {
            while (true) {
               int type = in.readInt();
               String peer = in.readUTF();
               byte[] payload = new byte[in.readInt()];
               in.readFully(payload);
               System.out.println("type=" + type + " peer=" + peer + " payload=" + new String(payload, "UTF-8"));
            }
         } catch (EOFException end) {
            // the game closes the link after each packet
         } finally {
            s.close();
         }
      }
   }
}
