/* libcore-lib: JNI functions of core.otData.sql.Sqlite3, each calling the SQLite C API function of the same name.
   Native handles (sqlite3*, sqlite3_stmt*, sqlite3_value*, sqlite3_backup*) travel to Java as longs. */
#include <jni.h>
#include <sqlite3.h>
#include <stdint.h>

#define FN(name) Java_core_otData_sql_Sqlite3_##name
#define DB(h) ((sqlite3 *)(intptr_t)(h))
#define STMT(h) ((sqlite3_stmt *)(intptr_t)(h))
#define VALUE(h) ((sqlite3_value *)(intptr_t)(h))
#define BACKUP(h) ((sqlite3_backup *)(intptr_t)(h))

static jstring utf8String(JNIEnv *env, const char *s) {
    return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

static jbyteArray byteArray(JNIEnv *env, const void *data, int n) {
    if (data == NULL && n == 0) return NULL;
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a != NULL && n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)data);
    return a;
}

static void setHandle(JNIEnv *env, jlongArray out, void *p) {
    jlong h = (jlong)(intptr_t)p;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &h);
}

JNIEXPORT jint JNICALL FN(sqlite3_1open_1v2)(JNIEnv *env, jclass cls, jstring filename, jlongArray ppDb, jint flags) {
    const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
    sqlite3 *db = NULL;
    int rc = sqlite3_open_v2(name, &db, flags, NULL);
    (*env)->ReleaseStringUTFChars(env, filename, name);
    setHandle(env, ppDb, db);
    return rc;
}

JNIEXPORT jint JNICALL FN(sqlite3_1busy_1timeout)(JNIEnv *env, jclass cls, jlong db, jint ms) {
    return sqlite3_busy_timeout(DB(db), ms);
}

JNIEXPORT jint JNICALL FN(sqlite3_1close_1v2)(JNIEnv *env, jclass cls, jlong db) {
    return sqlite3_close_v2(DB(db));
}

JNIEXPORT jstring JNICALL FN(sqlite3_1errstr)(JNIEnv *env, jclass cls, jint errorCode) {
    return utf8String(env, sqlite3_errstr(errorCode));
}

JNIEXPORT jstring JNICALL FN(sqlite3_1errmsg)(JNIEnv *env, jclass cls, jlong db) {
    return utf8String(env, sqlite3_errmsg(DB(db)));
}

JNIEXPORT jstring JNICALL FN(sqlite3_1errmsg16)(JNIEnv *env, jclass cls, jlong db) {
    const jchar *m = (const jchar *)sqlite3_errmsg16(DB(db));
    if (m == NULL) return NULL;
    jsize n = 0;
    while (m[n] != 0) n++;
    return (*env)->NewString(env, m, n);
}

JNIEXPORT jint JNICALL FN(sqlite3_1extended_1errcode)(JNIEnv *env, jclass cls, jlong db) {
    return sqlite3_extended_errcode(DB(db));
}

JNIEXPORT jint JNICALL FN(sqlite3_1exec)(JNIEnv *env, jclass cls, jlong db, jstring sql) {
    const char *s = (*env)->GetStringUTFChars(env, sql, NULL);
    int rc = sqlite3_exec(DB(db), s, NULL, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, sql, s);
    return rc;
}

JNIEXPORT jlong JNICALL FN(sqlite3_1last_1insert_1rowid)(JNIEnv *env, jclass cls, jlong db) {
    return sqlite3_last_insert_rowid(DB(db));
}

JNIEXPORT jint JNICALL FN(sqlite3_1total_1changes)(JNIEnv *env, jclass cls, jlong db) {
    return sqlite3_total_changes(DB(db));
}

JNIEXPORT jint JNICALL FN(sqlite3_1prepare16_1v2)(JNIEnv *env, jclass cls, jlong db, jstring sql,
                                                  jlongArray ppStmt, jobjectArray pzTail) {
    jsize len = (*env)->GetStringLength(env, sql);
    const jchar *s = (*env)->GetStringChars(env, sql, NULL);
    sqlite3_stmt *stmt = NULL;
    const void *tail = NULL;
    int rc = sqlite3_prepare16_v2(DB(db), s, len * 2, &stmt, &tail);
    if (pzTail != NULL && (*env)->GetArrayLength(env, pzTail) > 0) {
        jsize used = tail ? (jsize)(((const jchar *)tail) - s) : len;
        jstring rest = (*env)->NewString(env, s + used, len - used);
        (*env)->SetObjectArrayElement(env, pzTail, 0, rest);
    }
    (*env)->ReleaseStringChars(env, sql, s);
    setHandle(env, ppStmt, stmt);
    return rc;
}

JNIEXPORT jint JNICALL FN(sqlite3_1bind_1parameter_1count)(JNIEnv *env, jclass cls, jlong stmt) {
    return sqlite3_bind_parameter_count(STMT(stmt));
}

JNIEXPORT jint JNICALL FN(sqlite3_1bind_1null)(JNIEnv *env, jclass cls, jlong stmt, jint index) {
    return sqlite3_bind_null(STMT(stmt), index);
}

/* The Java byte array does not outlive the call, so SQLite always takes its own copy (SQLITE_TRANSIENT);
   destructorHandle is the value the Java side passes for it. */
JNIEXPORT jint JNICALL FN(sqlite3_1bind_1blob)(JNIEnv *env, jclass cls, jlong stmt, jint index, jbyteArray blobData,
                                               jint dataLength, jlong destructorHandle) {
    if (blobData == NULL) return sqlite3_bind_null(STMT(stmt), index);
    jbyte *b = (*env)->GetByteArrayElements(env, blobData, NULL);
    int rc = sqlite3_bind_blob(STMT(stmt), index, b, dataLength, SQLITE_TRANSIENT);
    (*env)->ReleaseByteArrayElements(env, blobData, b, JNI_ABORT);
    return rc;
}

JNIEXPORT jint JNICALL FN(sqlite3_1bind_1double)(JNIEnv *env, jclass cls, jlong stmt, jint index, jdouble value) {
    return sqlite3_bind_double(STMT(stmt), index, value);
}

JNIEXPORT jint JNICALL FN(sqlite3_1bind_1int64)(JNIEnv *env, jclass cls, jlong stmt, jint index, jlong value) {
    return sqlite3_bind_int64(STMT(stmt), index, value);
}

JNIEXPORT jint JNICALL FN(sqlite3_1bind_1text16)(JNIEnv *env, jclass cls, jlong stmt, jint index, jstring text) {
    if (text == NULL) return sqlite3_bind_null(STMT(stmt), index);
    jsize len = (*env)->GetStringLength(env, text);
    const jchar *s = (*env)->GetStringChars(env, text, NULL);
    int rc = sqlite3_bind_text16(STMT(stmt), index, s, len * 2, SQLITE_TRANSIENT);
    (*env)->ReleaseStringChars(env, text, s);
    return rc;
}

JNIEXPORT jint JNICALL FN(sqlite3_1reset)(JNIEnv *env, jclass cls, jlong stmt) {
    return sqlite3_reset(STMT(stmt));
}

JNIEXPORT jint JNICALL FN(sqlite3_1step)(JNIEnv *env, jclass cls, jlong stmt) {
    return sqlite3_step(STMT(stmt));
}

JNIEXPORT jstring JNICALL FN(sqlite3_1column_1name16)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    const jchar *m = (const jchar *)sqlite3_column_name16(STMT(stmt), col);
    if (m == NULL) return NULL;
    jsize n = 0;
    while (m[n] != 0) n++;
    return (*env)->NewString(env, m, n);
}

JNIEXPORT jstring JNICALL FN(sqlite3_1column_1text16)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    sqlite3_stmt *st = STMT(stmt);
    const void *t = sqlite3_column_text16(st, col);
    if (t == NULL) return NULL;
    return (*env)->NewString(env, (const jchar *)t, sqlite3_column_bytes16(st, col) / 2);
}

JNIEXPORT jint JNICALL FN(sqlite3_1column_1bytes)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    return sqlite3_column_bytes(STMT(stmt), col);
}

JNIEXPORT jbyteArray JNICALL FN(sqlite3_1column_1blob)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    sqlite3_stmt *st = STMT(stmt);
    const void *b = sqlite3_column_blob(st, col);
    return byteArray(env, b, sqlite3_column_bytes(st, col));
}

JNIEXPORT jdouble JNICALL FN(sqlite3_1column_1double)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    return sqlite3_column_double(STMT(stmt), col);
}

JNIEXPORT jlong JNICALL FN(sqlite3_1column_1int64)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    return sqlite3_column_int64(STMT(stmt), col);
}

JNIEXPORT jint JNICALL FN(sqlite3_1column_1count)(JNIEnv *env, jclass cls, jlong stmt) {
    return sqlite3_column_count(STMT(stmt));
}

JNIEXPORT jint JNICALL FN(sqlite3_1column_1type)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    return sqlite3_column_type(STMT(stmt), col);
}

JNIEXPORT jlong JNICALL FN(sqlite3_1column_1value)(JNIEnv *env, jclass cls, jlong stmt, jint col) {
    return (jlong)(intptr_t)sqlite3_column_value(STMT(stmt), col);
}

JNIEXPORT jstring JNICALL FN(sqlite3_1sql)(JNIEnv *env, jclass cls, jlong stmt) {
    return utf8String(env, sqlite3_sql(STMT(stmt)));
}

JNIEXPORT jint JNICALL FN(sqlite3_1finalize)(JNIEnv *env, jclass cls, jlong stmt) {
    return sqlite3_finalize(STMT(stmt));
}

JNIEXPORT jbyteArray JNICALL FN(sqlite3_1value_1blob)(JNIEnv *env, jclass cls, jlong value) {
    sqlite3_value *v = VALUE(value);
    const void *b = sqlite3_value_blob(v);
    return byteArray(env, b, sqlite3_value_bytes(v));
}

JNIEXPORT jdouble JNICALL FN(sqlite3_1value_1double)(JNIEnv *env, jclass cls, jlong value) {
    return sqlite3_value_double(VALUE(value));
}

JNIEXPORT jlong JNICALL FN(sqlite3_1value_1int64)(JNIEnv *env, jclass cls, jlong value) {
    return sqlite3_value_int64(VALUE(value));
}

JNIEXPORT jstring JNICALL FN(sqlite3_1value_1text)(JNIEnv *env, jclass cls, jlong value) {
    /* read as UTF-16 so that text outside the BMP reaches Java intact (NewStringUTF takes modified UTF-8) */
    sqlite3_value *v = VALUE(value);
    if (sqlite3_value_text(v) == NULL) return NULL;
    const void *t = sqlite3_value_text16(v);
    if (t == NULL) return NULL;
    return (*env)->NewString(env, (const jchar *)t, sqlite3_value_bytes16(v) / 2);
}

JNIEXPORT jint JNICALL FN(sqlite3_1value_1type)(JNIEnv *env, jclass cls, jlong value) {
    return sqlite3_value_type(VALUE(value));
}

JNIEXPORT jint JNICALL FN(sqlite3_1value_1bytes)(JNIEnv *env, jclass cls, jlong value) {
    return sqlite3_value_bytes(VALUE(value));
}

JNIEXPORT void JNICALL FN(sqlite3_1value_1free)(JNIEnv *env, jclass cls, jlong value) {
    sqlite3_value_free(VALUE(value));
}

JNIEXPORT jlong JNICALL FN(sqlite3_1value_1dup)(JNIEnv *env, jclass cls, jlong value) {
    return (jlong)(intptr_t)sqlite3_value_dup(VALUE(value));
}

JNIEXPORT jlong JNICALL FN(sqlite3_1backup_1init)(JNIEnv *env, jclass cls, jlong destDb, jstring destName,
                                                  jlong sourceDb, jstring sourceName) {
    const char *d = (*env)->GetStringUTFChars(env, destName, NULL);
    const char *s = (*env)->GetStringUTFChars(env, sourceName, NULL);
    sqlite3_backup *b = sqlite3_backup_init(DB(destDb), d, DB(sourceDb), s);
    (*env)->ReleaseStringUTFChars(env, destName, d);
    (*env)->ReleaseStringUTFChars(env, sourceName, s);
    return (jlong)(intptr_t)b;
}

JNIEXPORT jint JNICALL FN(sqlite3_1backup_1step)(JNIEnv *env, jclass cls, jlong backup, jint nPage) {
    return sqlite3_backup_step(BACKUP(backup), nPage);
}

JNIEXPORT jint JNICALL FN(sqlite3_1backup_1finish)(JNIEnv *env, jclass cls, jlong backup) {
    return sqlite3_backup_finish(BACKUP(backup));
}
