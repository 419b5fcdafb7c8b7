// Stand-in for MaterialEditText (com.rengwuxian.materialedittext.MaterialEditText), whose served
// build extends the old support library and cannot sit in an androidx build. An AppCompat
// EditText: the app calls only members EditText already has.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {
    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
