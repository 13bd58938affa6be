package app.utils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ResourceIdResolver {
    public static Map<String, Integer> cache;

    static {
        ResourceIdResolver.cache = new HashMap<String, Integer>();
    }

    /**
     * The lookup type is the class's simple name in lowercase. The cache key combines str with the
     * class's simple name.
     */
    public static int getResourceId(final String str, final Class<?> clazz, final Context context) {
        String str2 = clazz.getSimpleName().toLowerCase();
        final String key = new StringBuilder(str).append(clazz.getSimpleName()).toString();
        Integer n;
        if (!ResourceIdResolver.cache.containsKey(key)) {
            n = null;
        }
        else {
            n = ResourceIdResolver.cache.get(key);
        }
        // Any cached result is reused, including 0 for a name not found and -1 after an exception,
        // so failed lookups are not retried.
        if (n != null) {
            return n;
        }
        int n2;
        try {
            n2 = context.getResources().getIdentifier(str, (String)str2, context.getPackageName());
        }
        catch (Exception ex) {
            Log.e("ResourceFromString", String.valueOf(ex), ex);
            n2 = -1;
        }
        final int intValue = n2;
        final Map<String, Integer> cache = ResourceIdResolver.cache;
        str2 = new StringBuilder(str).append(clazz.getSimpleName()).toString();
        final int n3 = intValue;
        cache.put(str2, n3);
        return n2;
    }
}
