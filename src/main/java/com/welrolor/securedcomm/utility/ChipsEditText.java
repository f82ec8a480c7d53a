package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welrolor.securedcomm.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Text box for a list of e-mail addresses. Commas end a tag, and so do spaces unless tags with
 * spaces are enabled; Enter ends the last one. Ended tags are shaded as chips. The listener gets
 * every non-empty tag, the one still being typed included, whenever the list changes.
 */
public class ChipsEditText extends EditText {

    public interface TagsEditListener {
        void onTagsChanged(Collection<String> tags);

        void onEditingFinished();
    }

    private TagsEditListener listener;
    private boolean tagsWithSpacesEnabled = false;
    private List<String> tags = new ArrayList<>();

    public ChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTags(s);
            }
        });
    }

    public void setTagsListener(TagsEditListener listener) {
        this.listener = listener;
    }

    public void setTagsWithSpacesEnabled(boolean enabled) {
        tagsWithSpacesEnabled = enabled;
        updateTags(getText());
    }

    /**
     * Enter (or the keyboard's action key) ends the tag being typed, then tells the listener.
     */
    @Override
    public void onEditorAction(int actionCode) {
        Editable text = getText();
        if (text.length() > 0 && !isSeparator(text.charAt(text.length() - 1))) {
            text.append(',');
        }
        if (listener != null) {
            listener.onEditingFinished();
        }
        super.onEditorAction(actionCode);
    }

    private boolean isSeparator(char c) {
        return c == ',' || c == '\n' || (!tagsWithSpacesEnabled && Character.isWhitespace(c));
    }

    /**
     * Splits the text into tags, shades each ended tag, and reports the list if it changed.
     */
    private void updateTags(Editable s) {
        for (BackgroundColorSpan span : s.getSpans(0, s.length(), BackgroundColorSpan.class)) {
            s.removeSpan(span);
        }
        List<String> newTags = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || isSeparator(s.charAt(i))) {
                String tag = s.subSequence(start, i).toString().trim();
                if (!tag.isEmpty()) {
                    newTags.add(tag);
                    if (i < s.length()) {
                        s.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.lightblue)),
                                start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                start = i + 1;
            }
        }
        if (!newTags.equals(tags)) {
            tags = newTags;
            if (listener != null) {
                listener.onTagsChanged(tags);
            }
        }
    }
}
