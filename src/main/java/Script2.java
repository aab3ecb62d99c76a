/*
 * Rebuilds an encoded image from a stream. readImage sizes one byte buffer from the header values
 * and fills it with stream chunks and marker writes. buildImage then patches a length field,
 * appends the separately read body and decodes the buffer with the platform Image API.
 */
import javax.microedition.lcdui.Image;

public class Script2 extends Tiles {
   public Image image;

   // Reassembles the packed chunks into a full image file buffer and decodes it.
   public void readImage(ObjectReader reader) {
      int totalLength = reader.stream.readShort();
      int remainingSize = totalLength;
      short paletteCount = reader.readCompactShort();
      short chunkLength = reader.readCompactShort();
      boolean keepData = reader.stream.readByte() != 0;

      // Worked sizes: paletteCount 4 gives paletteSize 12 + 12 = 24 and headerSize 57. A
      // chunkLength of 10 then raises headerSize to 79 and sets remainingSize to totalLength - 14.
      int headerSize = 33;
      int paletteSize = paletteCount * 3;
      if(paletteCount > 0) {
         paletteSize += 12;
         headerSize = 33 + paletteSize;
      }

      if(chunkLength > 0) {
         headerSize += chunkLength + 12;
         remainingSize = totalLength - (chunkLength + 4);
      }

      byte[] buffer = new byte[headerSize + (4 + remainingSize - 21 + 10 + 4)];
      int offset = copyChunk(reader, 17, buffer, Game.writeChars("", buffer, 0)) + paletteSize;
      if(chunkLength > 0) {
         buffer[offset++] = 0;
         buffer[offset++] = 0;
         buffer[offset++] = (byte)(chunkLength >>> 8);
         buffer[offset++] = (byte)(chunkLength & 255);
         offset = copyChunk(reader, chunkLength + 4, buffer, Game.writeChars("", buffer, offset));
      }

      Game.writeChars("", buffer, copyChunk(reader, remainingSize - 21, buffer, Game.writeChars("", buffer, copyChunk(reader, 4, buffer, offset))));
      this.buildImage(buffer, (byte[])reader.readObject((byte)3, false, false));
      // When keepData is false, data is set to null and only the decoded image is kept.
      if(!keepData) {
         buffer = null;
      }

      this.data = buffer;
   }

   public static int copyChunk(ObjectReader reader, int length, byte[] buffer, int offset) {
      reader.stream.readBytes(buffer, offset, length);
      return offset + length;
   }

   /**
    * Writes body.length - 4 as four big-endian bytes at index 33 and copies body from index 41, so
    * buffer must hold at least 41 + body.length bytes. A 104-byte body writes 0, 0, 0, 100.
    */
   public final void buildImage(byte[] buffer, byte[] body) {
      int length = body.length - 4;
      buffer[33] = 0;
      buffer[34] = 0;
      buffer[35] = (byte)(length >>> 8);
      buffer[36] = (byte)(length & 255);
      Game.writeChars("", buffer, 37);
      System.arraycopy(body, 0, buffer, 41, body.length);
      Image decoded = Image.createImage(buffer, 0, buffer.length);
      this.width = (short)decoded.getWidth();
      this.height = (short)decoded.getHeight();
      this.image = decoded;
   }
}
