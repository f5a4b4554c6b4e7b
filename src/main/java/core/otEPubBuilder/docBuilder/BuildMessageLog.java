/*
 * Keeps an in-memory list of build messages of three kinds: type 0 errors, type 1 warnings and
 * type 2 info. Each one is also posted to the shared otNotificationCenter. Each Add method takes a
 * slot from GetNextMsg, fills in the line number, the message text and, in the verse overloads,
 * book, chapter and verse. It then builds the notification text from those values. Error and
 * warning totals are counted as messages are added, while the info total is found by scanning the
 * stored entries. Instance() hands out one lazily created shared log, but the public constructor
 * also allows separate logs.
 */
package core.otEPubBuilder.docBuilder;

import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;
import unnamed.MutableText;
import unnamed.SortableVerseReference;

public class BuildMessageLog extends ComparableObject {
    /**
     * Starts with 1000 preallocated empty entries. Slots below mNumberMessages hold real messages,
     * and GetNextMsg grows the array in steps of 1000.
     */
    protected MessageLogEntry mMessages[] = new MessageLogEntry[1000];
    protected int mNumberMessages = 0;
    /**
     * Mirrors the allocated length of mMessages and must change with every reallocation, because
     * GetNextMsg compares the count against this field, not the array length.
     */
    protected int mMessagesSize = 1000;
    protected boolean mAnyErrors;
    protected int mNumberWarnings;
    protected int mNumberErrors;
    static BuildMessageLog mInstance;
    /**
     * Overflow entry, created on the first GetNextMsg call and shared by every message past the
     * 200000 cap; GetMessageAt also returns it for indices at or past the count, which gives null
     * before any message is added.
     */
    protected MessageLogEntry temp_msg;

    /**
     * The first call creates the shared log and every later call returns that same object.
     */
    public static BuildMessageLog Instance() {
        if (BuildMessageLog.mInstance == null) {
            BuildMessageLog.mInstance = new BuildMessageLog();
        }
        return BuildMessageLog.mInstance;
    }

    public BuildMessageLog() {
        // Every slot gets an entry up front so GetNextMsg can return mMessages[count] without a
        // null check.
        for (int i = 0; i < 1000; i++) {
            this.mMessages[i] = new MessageLogEntry();
            this.mMessages[i].msg = null;
        }
        this.mAnyErrors = false;
        this.mNumberWarnings = 0;
        this.mNumberErrors = 0;
        this.temp_msg = null;
    }

    public void AddErrorMsg(String msg, int line_num, int address[]) {
        MessageLogEntry mle = GetNextMsg();
        mle.context = null;
        mle.lineNum = line_num;
        mle.msg = new MutableText(msg);
        mle.msgType = 0; // error
        LogEventNow("ERROR", msg, line_num);

        MutableText notificationText = new MutableText();
        notificationText.appendString("Error at line: ");
        notificationText.appendInt(line_num);
        notificationText.appendString(" - ");
        notificationText.appendString(msg);

        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        notificationCenter.PostNotification(this, "Error", notificationText);

        // Set only by the error overloads, so AnyErrors stays false when just warnings or info
        // were logged.
        this.mAnyErrors = true;
        this.mNumberErrors++;
    }

    public void AddErrorMsg(String msg, int line_num, int book, int chapter, int verse) {
        MessageLogEntry mle = GetNextMsg();
        mle.context = null;
        mle.lineNum = line_num;
        mle.mBook = book;
        mle.mChapter = chapter;
        mle.mVerse = verse;
        mle.msg = new MutableText(msg);
        mle.msgType = 0; // error
        LogEventNow("ERROR", msg, line_num);

        // Used only to render the verse in the text, giving "Error at line: 12 - verse: <display
        // form> - bad tag".
        SortableVerseReference verseRef = new SortableVerseReference(book, chapter, verse);

        MutableText notificationText = new MutableText();
        notificationText.appendString("Error at line: ");
        notificationText.appendInt(line_num);
        notificationText.appendString(" - verse: ");
        notificationText.appendText(verseRef.toDisplayString());
        notificationText.appendString(" - ");
        notificationText.appendString(msg);

        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        notificationCenter.PostNotification(this, "Error", notificationText);

        this.mAnyErrors = true;
        this.mNumberErrors++;
    }

    public void AddWarningMsg(String msg, int line_num, int address[]) {
        MessageLogEntry mle = GetNextMsg();
        mle.context = null;
        mle.lineNum = line_num;
        mle.msg = new MutableText(msg);
        mle.msgType = 1; // warning
        LogEventNow("Warning", msg, line_num);
        // Unlike the error overloads, the counter is bumped before the notification is posted.
        this.mNumberWarnings++;

        MutableText notificationText = new MutableText();
        notificationText.appendString("Warning at line: ");
        notificationText.appendInt(line_num);
        notificationText.appendString(" - ");
        notificationText.appendString(msg);

        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        notificationCenter.PostNotification(this, "DocBuilderWarning", notificationText);
    }

    public void AddWarningMsg(String msg, int line_num, int book, int chapter, int verse) {
        MessageLogEntry mle = GetNextMsg();
        mle.context = null;
        mle.lineNum = line_num;
        mle.mBook = book;
        mle.mChapter = chapter;
        mle.mVerse = verse;
        mle.msg = new MutableText(msg);
        mle.msgType = 1; // warning
        LogEventNow("Warning", msg, line_num);
        this.mNumberWarnings++;

        SortableVerseReference verseRef = new SortableVerseReference(book, chapter, verse);

        MutableText notificationText = new MutableText();
        notificationText.appendString("Warning at line: ");
        notificationText.appendInt(line_num);
        notificationText.appendString(" - verse: ");
        notificationText.appendText(verseRef.toDisplayString());
        notificationText.appendString(" - ");
        notificationText.appendString(msg);

        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        notificationCenter.PostNotification(this, "DocBuilderWarning", notificationText);
    }

    public void AddInfoMsg(String msg, int line_num, int address[]) {
        MessageLogEntry mle = GetNextMsg();
        mle.context = null;
        mle.lineNum = line_num;
        mle.msg = new MutableText(msg);
        mle.msgType = 2; // info
        LogEventNow(" ", msg, line_num);

        MutableText notificationText = new MutableText();
        if (line_num > 0) {
            notificationText.appendString("line: ");
            notificationText.appendInt(line_num);
            notificationText.appendString(" - ");
        }
        notificationText.appendString(msg);

        otNotificationCenter notificationCenter = otNotificationCenter.Instance();
        notificationCenter.PostNotification(this, "DocBuilderInfo", notificationText);
    }

    /**
     * Nothing in this class resets the flag, so it stays true for the life of the log.
     */
    public boolean AnyErrors() {
        return this.mAnyErrors;
    }

    public boolean GenerateLogFile(char file_name[], char file_encoding[], boolean i_file_write_error_message, boolean i_file_write_warning_message) {
        return false;
    }

    public void GetFormatedMessageAt(int index, String front) {
    }

    public void GetFormatedMessageAt_ErrorOnly(int index, String front) {
    }

    public MessageLogEntry GetMessageAt(int index) {
        // Any index at or above the stored count gets the overflow entry instead of a slot.
        if (index < this.mNumberMessages) {
            return this.mMessages[index];
        }
        return this.temp_msg;
    }

    public MessageLogEntry GetNextMsg() {
        if (this.temp_msg == null) {
            this.temp_msg = new MessageLogEntry();
            this.temp_msg.msg = null;
        }

        // Past 200000 stored messages, every new message overwrites the same overflow entry and
        // the count stops rising, though the Add methods still count errors and warnings and post
        // notifications.
        if (this.mNumberMessages >= 200000) {
            return this.temp_msg;
        }

        // Growth example: with count 1000 and size 1000, a 2000-entry array is built, the first
        // 1000 are copied over and the other 1000 stay empty.
        if (this.mNumberMessages >= this.mMessagesSize) {
            // out of space, allocate more
            MessageLogEntry n[] = new MessageLogEntry[this.mMessagesSize + 1000];
            int i;
            for (i = 0; i < this.mMessagesSize + 1000; i++) {
                n[i] = new MessageLogEntry();
                n[i].msg = null;
            }
            // Fields are copied into new entry objects, so entries fetched before growth are no
            // longer the ones stored in the array.
            for (i = 0; i < this.mMessagesSize; i++) {
                n[i].context = this.mMessages[i].context;
                n[i].lineNum = this.mMessages[i].lineNum;
                n[i].mBook = this.mMessages[i].mBook;
                n[i].mChapter = this.mMessages[i].mChapter;
                n[i].mVerse = this.mMessages[i].mVerse;
                n[i].msg = this.mMessages[i].msg;
                n[i].msgType = this.mMessages[i].msgType;
            }
            this.mMessages = n;
            this.mMessagesSize = this.mMessagesSize + 1000;
        }
        // Returns the slot at the old count and then advances the count, so the caller fills the
        // entry just claimed.
        return this.mMessages[this.mNumberMessages++];
    }

    public int GetNumberErrorMessages() {
        return this.mNumberErrors;
    }

    /**
     * No info counter is kept, so this scans all stored entries and counts those of type 2.
     */
    public int GetNumberInfoMessages() {
        int retVal = 0;
        for (int i = 0; i < this.mNumberMessages; i++) {
            if (this.mMessages[i].msgType == 2) {
                retVal++;
            }
        }
        return retVal;
    }

    public int GetNumberMessages() {
        return this.mNumberMessages;
    }

    public int GetNumberWarningMessages() {
        return this.mNumberWarnings;
    }

    public void LogEventNow(String mTex, String token, int line_num) {
    }

    public void SetLogFileName(char[] file_name) {
    }
}
