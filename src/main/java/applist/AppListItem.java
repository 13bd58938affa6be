/*
 * Wraps one list entry of any type; readers cast data themselves.
 */
package applist;

public class AppListItem {
    public final Object data;

    public AppListItem(final Object data) {
        this.data = data;
    }
}
