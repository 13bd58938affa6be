/*
 * Builds the app-wide objects once per process: the app context, one SpeedTestDao shared by
 * ResultRegistry and StatsRepository, the lazily loading AppListProvider, and the parts registered
 * in ServiceLocator. The static getters return null until onCreate has run.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.content.Context;

import a7.LocationTracker;
import applist.AppListProvider;
import h9.ServiceLocator;
import i6.PermissionChecker;
import map.stats.StatsRepository;
import meteor.test.and.grade.internet.connection.speed.database.ResultRegistry;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import u6.SpeedTestDao;

public class Application extends android.app.Application {
    private static Context appContext;
    private static ResultRegistry resultRegistry;
    private static AppListProvider appListProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because SettingsManager and AppInfo.getIconPath read it through
        // getAppContext.
        appContext = this;
        final SpeedTestDao dao = SpeedTestDatabase.getInstance(this).speedTestDao();
        resultRegistry = new ResultRegistry(dao);
        appListProvider = new AppListProvider(this);
        // The fragment gets these back through ServiceLocator.get; the test checks that it holds
        // this same repository.
        ServiceLocator.put(StatsRepository.class, new StatsRepository(dao));
        ServiceLocator.put(PermissionChecker.class, new PermissionChecker(this));
        ServiceLocator.put(LocationTracker.class, new LocationTracker(this));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ResultRegistry getResultRegistry() {
        return resultRegistry;
    }

    public static AppListProvider getAppListProvider() {
        return appListProvider;
    }
}
