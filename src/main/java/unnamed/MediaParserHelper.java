/*
 * Static one-line wrappers around android.media.MediaParser and its input readers. Each forwards
 * directly to the platform call, so callers reach those APIs through this class alone.
 */
package unnamed;

import android.media.MediaParser;

import java.io.IOException;

public abstract class MediaParserHelper {
   /**
    * A plain cast: a value that is not an InputReader throws ClassCastException.
    */
   public static MediaParser.InputReader asInputReader(Object value) {
      return (MediaParser.InputReader)value;
   }

   public static void advanceParser(MediaParser parser, MediaParser.SeekableInputReader reader) throws IOException {
      parser.advance(reader);
   }

   public static long getInputLength(MediaParser.InputReader reader) {
      return reader.getLength();
   }

   public static int readInput(MediaParser.InputReader reader, byte[] buffer, int offset, int length) throws IOException {
      return reader.read(buffer, offset, length);
   }

   /**
    * Sets the named MediaParser parameter to true. Per the platform API, parameters should be set
    * before the parser is advanced.
    */
   public static void setEagerlyExposeTrackType(MediaParser parser) {
      parser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", Boolean.TRUE);
   }

   public static void setInBandCryptoInfo(MediaParser parser) {
      parser.setParameter("android.media.mediaparser.inBandCryptoInfo", Boolean.TRUE);
   }
}
