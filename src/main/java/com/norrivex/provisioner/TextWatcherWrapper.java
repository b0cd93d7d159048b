/*
 * Forwards each edit of a text field to a listener as the field's id and its full text, reported
 * once the edit is done. The other two watcher callbacks do nothing.
 */
package com.norrivex.provisioner;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells the listener, on each change of a field, the field's id and its text.
 */
public class TextWatcherWrapper implements TextWatcher {

    public interface OnTextChangedListener {
        void onTextChanged(int id, String text);
    }

    private final int id;
    private final OnTextChangedListener listener;

    public TextWatcherWrapper(int id, OnTextChangedListener listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole current text is passed, not just the changed range.
        listener.onTextChanged(id, s.toString());
    }
}
