/*
 * An EditText that prints each pre-IME key code and returns true, consuming every key event before
 * the input method gets it, the back key included.
 */
package cn.galtatro.cos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class xEditText extends EditText {

	public xEditText(Context context) {
		super(context);
	}
	
	public xEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public xEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		System.out.println(keyCode);
	    return true;
	}

    
}
