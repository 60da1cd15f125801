/*
 * Loads pairs from the /txt/translate resource, each read as a UTF string holding a key, a colon
 * and the value, into a Hashtable that get reads, returning null for unknown keys. Reading ends at
 * end of stream.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Hashtable;

public class Translator {
  private DataInputStream dis;
  private Hashtable el = new Hashtable();

  public String get(String key) {
    return (String)el.get(key);
  }

  public Translator() {
    // key: value
    try {
      dis = new DataInputStream(getClass().getResourceAsStream("/txt/translate"));

      String k;
      String s = "";
      try {
        while((k = dis.readUTF()) != null) {
          if(k == null) break;

          // Splits at the first colon and drops it and the next character: "title: Race" gives key
          // "title" and value "Race".
          int i = k.indexOf(':');
          if(i > - 1) {
            s = k.substring(0, i);
            k = k.substring(i + 2, k.length());

            el.put(s, k);
          }
        }

      } catch(EOFException e) {
        // end of file ends the loop
      }

      dis.close();
      dis = null;
      System.gc();

    } catch(Exception e) {
    }
  }
}
