/*
 * Static helpers that bundle short call sequences: Compose PathBuilder segments, hash combining,
 * string building, a BillingResult builder, a measurement parameter check, unsigned boxing for
 * lambdas, and one-line constructors of app collections and table models. Path helpers draw on the
 * builder they get and leave its current point where the last segment ends, so they can be
 * chained.
 */
package unnamed;

import androidx.compose.ui.graphics.vector.PathBuilder;

import com.android.billingclient.api.BillingResult;
import com.google.android.exoplayer2.util.Log;
import com.google.android.gms.internal.measurement.zzg;
import com.google.android.gms.measurement.internal.zzhw;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.text.UStringsKt;

public abstract class PathBuilderUtils {
   /**
    * Opens a new subpath at (x, y), then draws to endY vertically and to endX horizontally,
    * leaving the pen at (endX, endY).
    */
   public static void moveVerticalHorizontal(PathBuilder builder, float x, float y, float endY, float endX) {
      builder.moveTo(x, y);
      builder.verticalLineTo(endY);
      builder.horizontalLineTo(endX);
   }

   /**
    * Finishes the current subpath with a horizontal line to lineX and a close, which returns to
    * that subpath's start, then opens a new subpath at (moveX, moveY) and draws dy vertically from
    * there.
    */
   public static void closeMoveVerticalRelative(PathBuilder builder, float lineX, float moveX, float moveY, float dy) {
      builder.horizontalLineTo(lineX);
      builder.close();
      builder.moveTo(moveX, moveY);
      builder.verticalLineToRelative(dy);
   }

   public static void closeMoveHorizontalRelative(PathBuilder builder, float lineX, float moveX, float moveY, float dx) {
      builder.horizontalLineTo(lineX);
      builder.close();
      builder.moveTo(moveX, moveY);
      builder.horizontalLineToRelative(dx);
   }

   /**
    * Closes first, so the previous subpath gets no extra segment, then starts at (moveX, moveY)
    * and draws across to lineX and then to lineY.
    */
   public static void closeMoveHorizontalVertical(PathBuilder builder, float moveX, float moveY, float lineX, float lineY) {
      builder.close();
      builder.moveTo(moveX, moveY);
      builder.horizontalLineTo(lineX);
      builder.verticalLineTo(lineY);
   }

   /**
    * Adds the string's hash to the running hash before multiplying, wrapping on overflow; hash 1,
    * multiplier 31 and "a" (hash 97) give (97 + 1) * 31 = 3038.
    */
   public static int combineHash(int hash, int multiplier, String value) {
      return (value.hashCode() + hash) * multiplier;
   }

   /**
    * Boolean.hashCode gives 1231 for true and 1237 for false, so true with hash 0 and multiplier
    * 31 yields 38161.
    */
   public static int combineBooleanHash(boolean value, int hash, int multiplier) {
      return (Boolean.hashCode(value) + hash) * multiplier;
   }

   /**
    * Returns a fresh builder holding one open subpath; from (0, 0) with dy 5, dx 3 and endY 10, it
    * visits (0, 5) and (3, 5) and ends at (3, 10).
    */
   public static PathBuilder createRelativePath(float x, float y, float dy, float dx, float endY) {
      PathBuilder builder = new PathBuilder();
      builder.moveTo(x, y);
      builder.verticalLineToRelative(dy);
      builder.horizontalLineToRelative(dx);
      builder.verticalLineTo(endY);
      return builder;
   }

   public static BillingResult buildBillingResult(int responseCode, String debugMessage) {
      BillingResult.Builder builder = BillingResult.newBuilder();
      builder.setResponseCode(responseCode);
      builder.setDebugMessage(debugMessage);
      return builder.build();
   }

   /**
    * The measurement library's parameter count check (zzg.zza: exactly count) runs with the
    * command name before the list is read at index.
    */
   public static Object getValidatedItem(Enum command, int count, List list, int index) {
      zzg.zza(command.name(), count, list);
      return list.get(index);
   }

   /**
    * The unsigned helpers read one element as its unsigned type, box it and hand it to function.
    * The boxes come from the unsigned parsers, the stdlib's Java-callable way to make them.
    */
   public static Object applyUByte(byte[] array, int index, Function1 function) {
      // Masking with 0xFF turns a stored byte of -1 into 255 before it is parsed.
      return function.invoke(UStringsKt.toUByteOrNull(Integer.toString(array[index] & 0xFF)));
   }

   public static Object applyUInt(int[] array, int index, Function1 function) {
      // Integer.toUnsignedString reads the bits as unsigned, so -1 becomes "4294967295" and the
      // function gets the largest UInt.
      return function.invoke(UStringsKt.toUIntOrNull(Integer.toUnsignedString(array[index])));
   }

   public static Object applyULong(long[] array, int index, Function1 function) {
      return function.invoke(UStringsKt.toULongOrNull(Long.toUnsignedString(array[index])));
   }

   public static Object applyUShort(short[] array, int index, Function1 function) {
      return function.invoke(UStringsKt.toUShortOrNull(Integer.toString(array[index] & 0xFFFF)));
   }

   /**
    * The string goes in before the char, so 'x' and "ab" on an empty builder return "abx"; the
    * builder keeps the appended text.
    */
   public static String appendCharAndString(char c, String s, StringBuilder builder) {
      builder.append(s);
      builder.append(c);
      return builder.toString();
   }

   /**
    * capacity only sizes the builder; "id" and 7 give "id7".
    */
   public static String concatWithCapacity(int capacity, int value, String s) {
      return new StringBuilder(capacity).append(s).append(value).toString();
   }

   /**
    * Continues the current subpath with a vertical, a straight and a horizontal line, closes it,
    * and returns all nodes the builder holds, not only these four.
    */
   public static List buildClosedPathNodes(PathBuilder builder, float y, float lineX, float lineY, float x) {
      builder.verticalLineTo(y);
      builder.lineTo(lineX, lineY);
      builder.horizontalLineTo(x);
      builder.close();
      return builder.getNodes();
   }

   public static ItemList newLongValue(long id) {
      ItemList list = new ItemList();
      list.addId(id);
      return list;
   }

   public static SettingsMap newLongStringValue(long id, String value) {
      SettingsMap map = new SettingsMap();
      map.putId(id, value);
      return map;
   }

   public static TableBuilder newTableModel(String name, int column, String columnName, boolean flag, int type) {
      TableBuilder model = new TableBuilder(name, flag);
      model.addColumn(column, type, columnName);
      return model;
   }

   /**
    * Adds the given column to model, then returns a newly constructed SqlColumn instead of the one
    * just added.
    */
   public static SqlColumn attachSqlColumn(TableBuilder model, SqlColumn column) {
      model.addColumn(column);
      return new SqlColumn();
   }

   /**
    * Draws dx across and dy vertically from the current point, then back across to the absolute x,
    * and closes.
    */
   public static void buildRelativeRect(PathBuilder builder, float dx, float dy, float x) {
      builder.horizontalLineToRelative(dx);
      builder.verticalLineToRelative(dy);
      builder.horizontalLineTo(x);
      builder.close();
   }

   public static void closeMoveRelativeHorizontal(PathBuilder builder, float dx, float moveX, float moveY, float moveDx) {
      builder.horizontalLineToRelative(dx);
      builder.close();
      builder.moveTo(moveX, moveY);
      builder.horizontalLineToRelative(moveDx);
   }

   public static void logFirebaseError(zzhw service, String message) {
      service.zzj().zzg().zza(message);
   }

   /**
    * tag comes last among the parameters but is passed to Log.w first; the message is prefix
    * followed by suffix.
    */
   public static void logWarning(String prefix, String suffix, String tag) {
      Log.w(tag, new StringBuilder(prefix).append(suffix).toString());
   }

   public static void appendAll(StringBuilder builder, int first, String firstText, int second, String secondText) {
      builder.append(first);
      builder.append(firstText);
      builder.append(second);
      builder.append(secondText);
   }

   public static PathBuilder createHorizontalPath(float x, float y, float dy, float lineX, float endY) {
      PathBuilder builder = new PathBuilder();
      builder.moveTo(x, y);
      builder.verticalLineToRelative(dy);
      builder.horizontalLineTo(lineX);
      builder.verticalLineTo(endY);
      return builder;
   }

   public static List buildClosedNodes(PathBuilder builder, float x, float dy, float dx, float y) {
      builder.horizontalLineTo(x);
      builder.verticalLineToRelative(dy);
      builder.horizontalLineToRelative(dx);
      builder.verticalLineTo(y);
      builder.close();
      return builder.getNodes();
   }

   public static void buildHorizontalPath(PathBuilder builder, float x, float y, float endX) {
      builder.horizontalLineTo(x);
      builder.verticalLineTo(y);
      builder.horizontalLineTo(endX);
      builder.close();
   }

   public static void closeMoveHorizontal(PathBuilder builder, float lineX, float moveX, float moveY, float endX) {
      builder.horizontalLineTo(lineX);
      builder.close();
      builder.moveTo(moveX, moveY);
      builder.horizontalLineTo(endX);
   }

   /**
    * Vertical line to y, dx across, vertical line to endY, then a close back to the subpath start.
    */
   public static void buildVerticalPath(PathBuilder builder, float y, float dx, float endY) {
      builder.verticalLineTo(y);
      builder.horizontalLineToRelative(dx);
      builder.verticalLineTo(endY);
      builder.close();
   }
}
