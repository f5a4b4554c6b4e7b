/*
 * Holds a string and a kind and serves two interfaces. As a Callback over a message sequence, kind
 * 0 marks the matching message read and every other kind hands the text and the sequence to
 * NavUtils. As a BiFunction2 over a connection and a stepped SQL statement, kind 3 reports whether
 * any row's second column equals the text ignoring case. Every other kind collects the first two
 * columns of each row into a StringPair map that carries the text as its second element. Both
 * function branches consume the statement by stepping it.
 */
package unnamed;

import quabevio.melvovio.util.NavUtils;

import core.otData.sql.Sqlite3;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public final class QueryInterpolator
    implements Callback, BiFunction2 {
  public final int kind;
  public final String text;

  @Override
  public void invoke(Object value) {
    IndexedSequence sequence = (IndexedSequence) value;
    switch (this.kind) {
      default:
        String targetMessageId = this.text;
        NavUtils.handleMatchingMessage(targetMessageId, sequence);
        return;
      case 0:
        String targetMessageId_ = this.text;
        // The message the store was opened from is marked read at level 4 once a purchase is made
        // from it; only the first message with that id is marked.
        Iterator it = sequence.iterator();
        while (it.hasNext()) {
          ReadableMessage message = (ReadableMessage) it.next();
          // StringUtils.equals is null-safe, so a message with a null id matches a null target id.
          if (StringUtils.equals(message.getId(), targetMessageId_)) {
            message.markRead(4);
            break;
          }
        }
    }
  }

  @Override
  public Object invoke(Object connection, Object markerSource) {
    switch (this.kind) {
      default:
        DatabaseConnection db = (DatabaseConnection) connection;
        StringPair result = new StringPair(
            null,
            new OtString(this.text));
        // The statement never changes inside the loop, so the null check matters only on entry;
        // stepping ends the loop, and rows (a,1) then (b,2) add a→1 and b→2.
        while (markerSource != null) {
          SqlStatement statement = (SqlStatement)
              markerSource;
          boolean moveNext = statement.step();
          if (!moveNext) break;

          String s1 = Sqlite3.sqlite3_column_text16(statement.statementHandle, 0);
          OtString key = new OtString(
              s1);
          s1 = Sqlite3.sqlite3_column_text16(statement.statementHandle, 1);

          OtString value = new OtString(s1);
          result.map.put(key, value);
        }
        return result;
      case 3:
        DatabaseConnection db_ = (DatabaseConnection) connection;
        boolean boolValue = false;
        if (markerSource != null) {
          SqlStatement cursor = (SqlStatement)
              markerSource;
          boolean moveNext2 = cursor.step();
          if (moveNext2) {
            do {
              String s2 = Sqlite3.sqlite3_column_text16(cursor.statementHandle, 1);

              String target = this.text;
              // The reference check matches when both values are null, and equalsIgnoreCase
              // matches "Genesis" against "GENESIS"; the first match stops stepping, so later rows
              // are left unread.
              if (s2 == target || StringUtils.equalsIgnoreCase(Sqlite3.sqlite3_column_text16(cursor.statementHandle, 1), target)) {
                boolValue = true;
                break;
              }
            } while (cursor.step());
          }
        }
        // The result is false for a null statement, no rows or no match; it is returned boxed as
        // Boolean.
        return boolValue;
    }
  }

  public QueryInterpolator(String text, int i) {
    this.kind = i;
    this.text = text;
  }
}
