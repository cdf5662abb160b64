package autolink;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Marks phone numbers, email addresses and web addresses in editable text as links.
 */
public class AutoLinkHelper {

    public static final Pattern PHONE_PATTERN = Patterns.PHONE;

    /**
     * With enabled the links are rebuilt from the text; otherwise any links are removed.
     */
    public static void addLinks(Spannable text, boolean enabled) {
        if (text == null) {
            return;
        }
        if (enabled) {
            Linkify.addLinks(text, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        } else {
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                text.removeSpan(span);
            }
        }
    }
}
