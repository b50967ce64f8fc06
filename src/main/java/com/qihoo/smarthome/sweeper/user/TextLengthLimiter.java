/*
 * TextWatcher that keeps an EditText's weighted length within a limit. After each edit it deletes
 * characters before the cursor until the rounded weighted length fits, showing a toast for each
 * deletion, and it detaches itself while it edits.
 */
package com.qihoo.smarthome.sweeper.user;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper2.R;

public class TextLengthLimiter implements TextWatcher {

    private int mSelectionStart;
    private int mSelectionEnd;

    private int mMaxLength;
    private Context mContext;
    private EditText mEditText;
    public TextLengthLimiter(Context context, EditText editText, int maxLength){
        mContext = context;
        mEditText = editText;
        mMaxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        mSelectionStart = mEditText.getSelectionStart();
        mSelectionEnd = mEditText.getSelectionEnd();
        // Without detaching, each delete below would call afterTextChanged again from inside this
        // method.
        mEditText.removeTextChangedListener(this);

        // Also stops when the cursor reaches 0, so text after the cursor is never cut. Example:
        // with limit 5 and eleven ASCII letters (weight 5.5, rounded to 6) and the cursor at 11,
        // one delete leaves weight 5.0 and the cursor at 10.
        while (countWeightedLength(editable.toString()) > mMaxLength && mSelectionStart != 0) {    // 当输入字符个数超过限制的大小时，进行截断操作
            Logger.error("文字太长截断");
            ToastUtil.show(mContext, mContext.getString(R.string.max_input_text_number),  Toast.LENGTH_SHORT);
            editable.delete(mSelectionStart - 1, mSelectionEnd);
            mSelectionStart--;
            mSelectionEnd--;
        }

        mEditText.setSelection(mSelectionStart);
        mEditText.addTextChangedListener(this);
    }

    /**
     * Characters 1 to 126 weigh 0.5 and all others weigh 1; a character outside the basic plane is
     * two chars and so weighs 2. The sum is rounded half up, so "abc" counts as 2.
     */
    private long countWeightedLength(CharSequence cs) {
        double len = 0;
        for (int i = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            if (c > 0 && c < 127)
                len += 0.5;
            else
                len += 1;
        }
        return Math.round(len);
    }

}
