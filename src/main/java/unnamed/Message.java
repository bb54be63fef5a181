// A link packet: type, id of the other end, payload bytes and an unused extra object.
package unnamed;

public class Message {
   public int type;
   public String peerId;
   public byte[] payload;
   public Object extra;

   public Message(int type, String peerId, byte[] payload, Object extra) {
      this.type = type;
      this.peerId = peerId;
      this.payload = payload;
      this.extra = extra;
   }
}
