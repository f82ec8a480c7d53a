package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.welrolor.securedcomm.R;

public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Without attributes there is no fontType to read, so the regular font is used.
     */
    public MyTextView(Context context) {
        super(context);
        setRegularFont();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray a;
        String fontType = "regular";
        a = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        // first attribute of the MyTextView styleable holds the font type
        String fontAttribute = a.getString(0);
        if (fontAttribute != null) {
            fontType = fontAttribute;
            Log.e("font type to be set", "font type :: " + fontType);
        }
        a.recycle();

        // Matching is case-sensitive, and any unrecognised value falls back to the regular font.
        switch (fontType) {
            case "regular":
                setRegularFont();
                break;
            case "bold":
                setBoldFont();
                break;
            case "italic":
                setItalicFont();
                break;
            case "boldItalic":
                setBoldItalicFont();
                break;
            default:
                setRegularFont();
        }
    }

    private void setRegularFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HELVETICAWORLD-REGULAR.TTF"));
    }

    private void setItalicFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HELVETICAWORLD-ITALIC.TTF"));
    }

    private void setBoldItalicFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HELVETICAWORLD-BOLDITALIC.TTF"));
    }

    private void setBoldFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HELVETICAWORLD-BOLD.TTF"));
    }

    /**
     * Only the text is applied, and type and toCapitalCase have no effect.
     */
    public void setTextCustom(String text, int type, boolean toCapitalCase) {
        setText(text);
    }
    /**
     * Method returns flag if the given param is null or not. If it is null, it returns false,
     * else true. Further, if it is an empty string it returns false.
     *
     * @param checkString - The string to be checked for null.
     * @return - Boolean value
     */
    public boolean checkNull(String checkString) {
        return checkString != null && !checkString.isEmpty();
    }
}
