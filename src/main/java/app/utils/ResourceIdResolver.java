/*
 * Looks up resource ids by name through getIdentifier, with the resource type taken from a class,
 * and keeps each result in a static map shared by the whole process. Results are stored even when
 * the lookup finds nothing or fails, so each name and class pair is searched at most once.
 */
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
     * The lookup type is the class's simple name in lowercase. The cache key combines name with the
     * class's simple name.
     */
    public static int getResourceId(final String name, final Class<?> resourceClass, final Context context) {
        final String type = resourceClass.getSimpleName().toLowerCase();
        // Name plus simple class name, so "icon" with a class named drawable gives the key
        // "icondrawable".
        final String key = new StringBuilder(name).append(resourceClass.getSimpleName()).toString();
        Integer cached;
        if (!ResourceIdResolver.cache.containsKey(key)) {
            cached = null;
        }
        else {
            cached = ResourceIdResolver.cache.get(key);
        }
        if (cached != null) {
            return cached;
        }
        int id;
        try {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        }
        catch (Exception ex) {
            Log.e("ResourceFromString", String.valueOf(ex), ex);
            // -1 marks a failed lookup and is cached like any other id, so the lookup is not tried
            // again.
            id = -1;
        }
        ResourceIdResolver.cache.put(key, id);
        return id;
    }
}
