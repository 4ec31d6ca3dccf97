/*
 * Ships a prebuilt SQLite file in the app assets and copies it into the app's databases directory
 * whenever that file is missing. The constructor sets the path and name shared through the
 * companion, copies if needed, then opens through the helper so SQLiteOpenHelper compares
 * DB_VERSION with the stored version. onUpgrade only raises a flag, and updateDataBase must be
 * called afterwards to delete the old file and copy the asset again. openDataBase opens a separate
 * handle, which close releases together with the helper's own.
 */
package hu.miridex.milliomos.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class DatabaseHelper(context: Context): SQLiteOpenHelper(context, "mill.sqlite", null, DB_VERSION) {
    private var mDataBase: SQLiteDatabase? = null
    private var mNeedUpdate = false
    private val mContext: Context = context
    init {
        DB_NAME = "mill.sqlite"
        DB_PATH = context.applicationInfo.dataDir + "/databases/";
        copyDataBase()
        this.readableDatabase
    }
    fun updateDataBase() {
        if (mNeedUpdate) {
            Log.d("DEBUG", "Updating database")
            val dbFile = File(DB_PATH + DB_NAME)
            if (dbFile.exists()) dbFile.delete()
            copyDataBase()
            mNeedUpdate = false
        }
    }
    private fun checkDataBase(): Boolean {
        val dbFile = File(DB_PATH + DB_NAME)
        return dbFile.exists()
    }
    private fun copyDataBase() {
        if (!checkDataBase()) {
            // Opening through the helper creates the databases directory and an empty file there,
            // which copyDBFile then overwrites.
            this.readableDatabase
            this.close()
            try {copyDBFile()}
            catch (mIOException: IOException) {throw Error("ErrorCopyingDataBase")}
        }
    }
    private fun copyDBFile() {
        val mInput: InputStream = mContext.assets.open(DB_NAME)
        val mOutput: OutputStream = FileOutputStream(DB_PATH + DB_NAME)
        val mBuffer = ByteArray(1024)
        var mLength: Int
        // Copies in 1024-byte chunks until read returns -1 at the end of the asset stream.
        while (mInput.read(mBuffer).also { mLength = it } > 0) mOutput.write(mBuffer, 0, mLength)
        mOutput.flush()
        mOutput.close()
        mInput.close()
    }
    fun openDataBase(): Boolean {
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY)
        return mDataBase != null
    }
    @Synchronized
    override fun close() {
        if (mDataBase != null) mDataBase!!.close()
        super.close()
    }
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The file is not replaced here; updateDataBase does that later, when it sees this flag.
        if (newVersion > oldVersion) mNeedUpdate = true;
    }
    companion object {
        private const val DB_VERSION = 6
        private var DB_PATH = ""
        private var DB_NAME = ""
    }
}
