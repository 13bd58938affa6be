/*
 * A Room database over the results table, opened lazily as one process-wide instance that every
 * DAO user shares; version 1, with no exported schema.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import u6.SpeedTestDao;
import v6.SpeedTestResult;

@Database(entities = SpeedTestResult.class, version = 1, exportSchema = false)
public abstract class SpeedTestDatabase extends RoomDatabase {
    private static SpeedTestDatabase instance;

    public abstract SpeedTestDao speedTestDao();

    /**
     * Synchronized, so two first callers cannot build two instances; the application context is
     * kept, not the one passed in.
     */
    public static synchronized SpeedTestDatabase getInstance(final Context context) {
        if (instance == null) {
            // The result registry reloads on the main thread when a marker is shown, so that a
            // result saved moments ago is found.
            instance = Room.databaseBuilder(context.getApplicationContext(), SpeedTestDatabase.class, "speed_test.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
