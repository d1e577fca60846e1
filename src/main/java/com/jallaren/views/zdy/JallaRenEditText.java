package com.jallaren.views.zdy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field of the login and register layouts.
 */
public class JallaRenEditText extends EditText {

    /**
     * Only the inflation constructor exists, so this view comes from layouts, not plain code.
     */
    public JallaRenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
