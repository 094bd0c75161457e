package com.gn.clean.codebase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Round button of the home screen; its circle comes from the background drawable.
 */
public class CircleButton extends Button {

    public CircleButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, passing the XML attributes.
     */
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
