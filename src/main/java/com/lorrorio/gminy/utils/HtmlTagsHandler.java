/*
 * Adds handling for the <address> tag when HTML is converted to Spanned text: the enclosed text is
 * set in italics and followed by a line break. Other tags passed to it are ignored.
 */
package com.lorrorio.gminy.utils;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

public class HtmlTagsHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("address".equals(tag)) {
            if (opening) {
                // Opening drops a zero-length marker span at the current end; its
                // INCLUSIVE_EXCLUSIVE flag is what getLast looks for at the closing tag.
                output.setSpan(new StyleSpan(Typeface.ITALIC), output.length(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // If no marker exists, getLast returns null and getSpanStart yields -1. The marker
                // is removed, so an enclosing tag's close finds its own.
                Object last = getLast(output, StyleSpan.class);
                int pos = output.getSpanStart(last);
                output.removeSpan(last);
                // The finished span uses flag 0, so later searches cannot take it for an open
                // marker.
                output.setSpan(new StyleSpan(Typeface.ITALIC), pos, output.length(), 0);
                output.append("\n");
            }
        }
    }

    private Object getLast(Editable text, Class kind) {
        Object[] objects = text.getSpans(0, text.length(), kind);
        if (objects.length == 0) {
            return null;
        } else {
            for(int i = objects.length; i > 0; i--) {
                // Walks the array from its end and returns the last span whose flags exactly equal
                // the marker flag.
                if (text.getSpanFlags(objects[i-1]) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                    return objects[i-1];
                }
            }
            return null;
        }
    }
}
