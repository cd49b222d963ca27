/*
 * Declares the Room database of five tables at schema version 14 and hands out one lazily built,
 * process-wide instance. getInstance builds it from the application context under double-checked
 * locking on the class, and the @Volatile field makes the built instance visible to other threads.
 * Listed migrations chain 6 to 7 to 8 and 11 to 12 to 13 to 14. Only a database at version 11, 12
 * or 13 reaches 14 through them; any other older version, including 6 or 7 (whose chain stops at
 * 8), is dropped and recreated empty by the destructive fallback.
 */
package com.dratavo.code.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.dratavo.code.DratavoApplication
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.database.tables.ProductTable
import com.dratavo.code.models.Constants

@Database(
    entities = [
        CustomerTable::class,
        DeviceTable::class,
        ProductTable::class,
        AnalysisBatchTable::class,
        AnalysisEntryTable::class
    ],
    version = 14,
    exportSchema = false
)
/**
 * Converter methods in this class apply to every entity and DAO of this database.
 */
@TypeConverters(LocalDateTimeConverter::class)
abstract class AppDatabase : RoomDatabase(){

    abstract  fun customerDao(): CustomerDao

    abstract fun deviceDao(): DeviceDao

    abstract fun productDao(): ProductDao

    abstract fun analysisBatchDao(): AnalysisBatchDao

    abstract fun analysisEntryDao(): AnalysisEntryDao

    companion object {

        /**
         * Room calls onCreate only when it first creates the database file, not on each open or
         * after a migration; this one adds nothing.
         */
        private var dbCallback: Callback = object: Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // do nothing
            }
        }

        /**
         * Each migration adds one NOT NULL column with a default, which SQLite requires for such a
         * column and which fills existing rows. The name and type must match the entity, or Room's
         * schema check fails once the migration runs.
         */
        private val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE analysis_entry ADD COLUMN mask_file_path TEXT DEFAULT '' NOT NULL")
            }
        }

        private val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE analysis_batch ADD COLUMN analysisGroup INTEGER DEFAULT -1 NOT NULL")
            }
        }

        private val MIGRATION_11_12: Migration = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE customer ADD COLUMN crmId INTEGER DEFAULT 1 NOT NULL")
            }
        }

        private val MIGRATION_12_13: Migration = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE customer ADD COLUMN profilePath TEXT DEFAULT '' NOT NULL")
            }
        }

        private val MIGRATION_13_14: Migration = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE customer ADD COLUMN state TEXT DEFAULT '' NOT NULL")
            }
        }

        @Volatile private var instance: AppDatabase? = null

        /**
         * The unlocked check skips locking once the database is built. The second check inside the
         * lock stops two threads that both passed the first check from building two databases.
         */
        fun getInstance() : AppDatabase? {
            if(instance == null) {
                synchronized(AppDatabase::class) {
                    // allowMainThreadQueries lets DAO calls run on the UI thread instead of Room
                    // throwing IllegalStateException.
                    if (instance == null) instance = Room.databaseBuilder(
                        DratavoApplication.appContext(),
                        AppDatabase::class.java,
                        Constants.DATABASE_NAME
                    )
                        .addCallback(dbCallback)
                        .addMigrations(MIGRATION_6_7)
                        .addMigrations(MIGRATION_7_8)
                        .addMigrations(MIGRATION_11_12)
                        .addMigrations(MIGRATION_12_13)
                        .addMigrations(MIGRATION_13_14)
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return instance
        }

        /**
         * This only drops the reference without closing the database, so the next getInstance call
         * builds a new one.
         */
        fun destroyInstance() {
            instance = null
        }
    }

}
