/*
 * An EditText that re-adds auto-links each time its text is set, and that takes over touches
 * landing on clickable spans. When a touch lifts on a span, the event is consumed and the span's
 * text is kept in linkText, so the base EditText does not handle that tap. A long press earlier in
 * the same gesture sets longClicked, and that stops the release from counting as a link click.
 * isEmailAddress and isPhoneNumber classify the kept text as an email address or a phone number.
 */
package com.calvofen.commons.view;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import autolink.AutoLinkHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkedEditText extends EditText {

    public LinkedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor installs the long-click listener, so longClicked is tracked whichever
        // constructor builds the view.
        initLongClickListener();
    }

    public LinkedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLongClickListener();
    }

    public LinkedEditText(Context context) {
        super(context);
        initLongClickListener();
    }

    /**
     * Holds the text of the last span hit by a consumed ACTION_UP. It keeps that value until the
     * next consumed link touch replaces it.
     */
    private String linkText = null;

    /**
     * Set by a long press and cleared on the next down or up event that lands inside the laid-out
     * text without being consumed.
     */
    private boolean longClicked = false;

    /**
     * Read by setText on each call, so a change only affects text set afterwards.
     */
    private boolean autoLinkEnabled = true;

    private void initLongClickListener() {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClicked = true;
                // Returning false leaves the long click unconsumed, so the view's default
                // long-press handling still runs.
                return false;
            }
        });
    }

    private boolean handleLinkTouch(TextView widget, Spannable buffer,
            MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the point from view coordinates into layout coordinates by subtracting padding
            // and adding scroll. For example, a tap at x=50 with left padding 16 and scrollX 0
            // gives x=34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // getOffsetForHorizontal snaps to the nearest offset even past the end of a line.
            // These checks reject taps in the blank area right of or below the text, which would
            // otherwise match a span ending there. Such taps also return before longClicked is
            // reset.
            if(x > layout.getLineRight(line)){
                return false;
            }
            if(y > layout.getLineBottom((line))){
                return false;
            }

            // The empty range off..off finds spans covering that offset; only the first one found
            // is used.
            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);

            if (link.length != 0) {
                // An ACTION_DOWN on a span is never consumed and falls through to reset
                // longClicked. A long press can therefore only set the flag after the down event
                // and before the matching up.
                if (action == MotionEvent.ACTION_UP) {
                    int spanStart = buffer.getSpanStart(link[0]);
                    int spanEnd = buffer.getSpanEnd(link[0]);

                    String text = buffer.toString().substring(spanStart, spanEnd);
                    if(text.length() != 0 && !longClicked){
                        linkText = text;
                        return true;
                    }
                }
            }
            // Reached on every in-bounds down event and on every up event that does not produce a
            // link click.
            longClicked = false;
        }
        return false;
    }

    private boolean linkClicked = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Editable text = getText();

        if (text instanceof Spannable) {
            // When a link click is consumed, super.onTouchEvent is skipped for that event.
            linkClicked = handleLinkTouch(this, text, event);
            if (linkClicked) {
                LinkType type = LinkType.TYPE_PHONE;
                // The email test runs first, so text accepted by both tests is classed as email.
                if (isEmailAddress(linkText)) {
                    type = LinkType.TYPE_EMAIL;

                } else if (isPhoneNumber(linkText)) {
                    type = LinkType.TYPE_PHONE;
                }

                return true;
            }
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Runs after super stores the text, so the links are added to the buffer the view now
        // holds.
        AutoLinkHelper.addLinks(getEditableText(), autoLinkEnabled);
    }

    public enum LinkType {
        TYPE_PHONE, TYPE_EMAIL, TYPE_WEB
    }

    public interface OnMidaLorClickListener {

    }

    public void setOnMidaLorClickListener(OnMidaLorClickListener listener) {

    }
    public void setAutoLinkFlag(boolean value){
        autoLinkEnabled = value;
    }

    /**
     * Matches a display name, plain or in double quotes, followed by an address in angle brackets,
     * with optional surrounding whitespace. Group 2 is the bracketed part.
     */
    public static final Pattern NAME_ADDRESS_PATTERN = Pattern
            .compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * Returns false for null or empty input. Otherwise it strips any display-name wrapper and
     * requires the whole remaining string to match Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isEmailAddress(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return false;
        }

        String s = extractAddress(emailAddress);

        Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
        return match.matches();
    }

    public static String extractAddress(String address) {
        Matcher match = NAME_ADDRESS_PATTERN.matcher(address);

        // Input not in the Name <address> form is returned as given.
        return match.matches() ? match.group(2) : address;
    }

    public static final Pattern PHONE_NUMBER_PATTERN = Pattern
            .compile("(\\+[0-9]+[\\- \\.]*)?"
                    + "([^0-9\\+][0-9]+[\\- \\.]*)?"
                    + "(\\([0-9]+\\)[\\- \\.]*)?" + "([0-9][0-9\\- \\.]+[0-9])");

    /**
     * Returns false for null or empty input. Otherwise the whole string must match
     * AutoLinkHelper.PHONE_PATTERN, not just a part of it.
     */
    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        Matcher match = AutoLinkHelper.PHONE_PATTERN.matcher(number);

        return match.matches();
    }
}
