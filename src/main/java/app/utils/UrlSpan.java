/*
 * A URLSpan whose click hands the span's URL to a supplied listener, in place of URLSpan's own
 * click handling.
 */
package app.utils;

import android.text.style.URLSpan;
import android.view.View;

/** A link that hands its URL to the listener when clicked. */
public class UrlSpan extends URLSpan {
    private final OnUrlClickListener listener;

    public UrlSpan(final String url, final OnUrlClickListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(final View widget) {
        listener.onUrlClick(getURL());
    }

    public interface OnUrlClickListener {
        void onUrlClick(String url);
    }
}
