/*
 * Edit text that keeps the String held in its tag as a fixed prefix of its text. Before each
 * change it records how far the edit reaches into the prefix, and after the change it writes the
 * prefix back over that range or inserts it at the start. The tag must be a non-null String, and
 * these callbacks run only once the view is added as a text watcher.
 */
package com.tallevan.sehatkahani.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.tenpearls.android.components.EditText;

public class TagPrefixEditText extends EditText implements TextWatcher{
    private int damagedPrefixEnd = -1;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String prefix = (String) this.getTag();
        // Example: with prefix "+92" and text "+923", deleting the '2' (start 2, count 1, after 0)
        // gives max(2, 3-1+0) = 2, so afterTextChanged replaces "+9" in "+93" with the prefix and
        // restores "+923".
        damagedPrefixEnd = (s.toString().startsWith(prefix) && start < prefix.length())
                ? Math.max(start + after, prefix.length() - count + after) : -1;

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text one character shorter than the prefix is reset to the bare prefix, with the cursor
        // at the end.
        if(s.length()==((String)(this.getTag())).length()-1){
            this.resetText();

        }


    }

    @Override
    public void afterTextChanged(Editable s) {

        int end = damagedPrefixEnd;
        damagedPrefixEnd = -1;
        if(!s.toString().startsWith(((String)this.getTag()))){
          if (end >= 0) {
            s.replace(0, Math.min(end, s.length()), (String) (this.getTag()));
          } else {
            s.insert(0, (String) (this.getTag()));
          }

        }
    }

    void resetText(){
        this.setText((String)(this.getTag()));
        this.setSelection(this.getText().length());
    }

    protected TagPrefixEditText() {
        super(null, null);
    }

    public TagPrefixEditText(Context context) {
        super(context, null);
    }

    public TagPrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
