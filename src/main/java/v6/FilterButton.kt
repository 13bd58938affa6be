/*
 * Pairs a filter button's TextView with the filter it selects.
 */
package v6

import android.widget.TextView
import u7.MapFilterPrefs.Filter

class FilterButton(val textView: TextView, val filter: Filter)
