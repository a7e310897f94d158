/*
 * Keeps the signed-in user's id and auth method as rows of a single SQLite table. Rows are
 * appended, counted, read back as a key and deleted all together; nothing updates or selects a
 * particular row.
 */
package com.b2b.contlog

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class dbHelper(context: Context, factory: SQLiteDatabase.CursorFactory?) :
    SQLiteOpenHelper(context, DATABASE_NAME, factory, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $TABLE_NAME ($ID_COL TEXT, $METHOD_COL TEXT)")
    }

    /**
     * An upgrade drops the table and its stored users rather than migrating them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    /**
     * Inserts without checking for an existing row, so each call adds one more row.
     */
    fun addUser(user: User) {
        val values = ContentValues()
        values.put(ID_COL, user.id)
        values.put(METHOD_COL, user.methodAuth)
        writableDatabase.insert(TABLE_NAME, null, values)
    }

    /**
     * True when the table holds at least one row.
     */
    fun getUser(): Boolean = DatabaseUtils.queryNumEntries(readableDatabase, TABLE_NAME) > 0

    /**
     * Returns the id of whichever row the query yields first. On an empty table moveToFirst fails
     * and getString throws, so check getUser first.
     */
    fun getKey(): String {
        readableDatabase.rawQuery("SELECT $ID_COL FROM $TABLE_NAME", null).use {
            it.moveToFirst()
            return it.getString(0)
        }
    }

    /**
     * Deletes every row but keeps the table.
     */
    fun truncate() {
        writableDatabase.delete(TABLE_NAME, null, null)
    }

    companion object {
        private const val DATABASE_NAME = "contlog.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "users"
        private const val ID_COL = "id"
        private const val METHOD_COL = "methodAuth"
    }
}
