/*
 * Keeps one row of ApkInfo per game id in the apk_info table of a local SQLite database.
 * getApkInfoBox opens the database through a cached helper and wraps it in a new ApkInfoBox. That
 * box's put replaces any row with the same id, and its get reads the row back.
 */
package com.sy277.app.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.sy277.app.BaseApp

/** What is known of a game's APK, keyed by the game id. */
data class ApkInfo(val id: Long, val packageName: String, val name: String?, val icon: String?, val url: String?)

/** The APK-info store: one row a game, written over by id. */
class ApkInfoBox(private val helper: SQLiteOpenHelper) {
    fun put(info: ApkInfo) {
        val values = ContentValues().apply {
            put("id", info.id)
            put("package_name", info.packageName)
            put("name", info.name)
            put("icon", info.icon)
            put("url", info.url)
        }
        // CONFLICT_REPLACE on the id primary key turns a second put for the same id into an
        // overwrite.
        helper.writableDatabase.insertWithOnConflict("apk_info", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun get(id: Long): ApkInfo? =
        helper.readableDatabase.rawQuery("SELECT package_name, name, icon, url FROM apk_info WHERE id = ?", arrayOf(id.toString())).use {
            if (it.moveToFirst()) ApkInfo(id, it.getString(0), it.getString(1), it.getString(2), it.getString(3)) else null
        }
}

/** The app's local database. */
object DBUtils {
    /** The database of the application that opened it. */
    private var helper: Pair<BaseApp, SQLiteOpenHelper>? = null

    @JvmStatic
    fun getApkInfoBox(): ApkInfoBox {
        val app = BaseApp.mInstance
        // The cached helper is reused only while BaseApp.mInstance is the same object. Any other
        // instance gets a new helper, which then takes the cache's place.
        val h = helper?.takeIf { it.first === app }?.second
            ?: object : SQLiteOpenHelper(app, "sy277.db", null, 1) {
                override fun onCreate(db: SQLiteDatabase) {
                    db.execSQL("CREATE TABLE apk_info (id INTEGER PRIMARY KEY, package_name TEXT, name TEXT, icon TEXT, url TEXT)")
                }

                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }.also { helper = app to it }
        return ApkInfoBox(h)
    }
}
