/*
 * An EditText that notifies an optional listener whenever text is pasted through the context menu.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public final class SettingsEnterNumberEditText extends AppCompatEditText {

    public PasteListener _listener;

	public SettingsEnterNumberEditText(Context context, AttributeSet attrs){
		super(context, attrs);
	}

    public void setPasteListener(PasteListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The base handler runs first, so the listener sees the text already pasted, and its
        // return value is passed through unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        // Notify the listener after a paste from the context menu
        if (id == android.R.id.paste && null != _listener) {
            _listener.onPaste();
        }
        return consumed;
    }

    public interface PasteListener {
        void onPaste();
    }

}
