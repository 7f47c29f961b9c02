/*
 * Dialog that edits one piece of text for the cocos2d-x engine. The constructor makes the EditText
 * early, so the keyboard setters work before the dialog is shown. onCreate fills it from
 * TextInputAttribute and lays it out beside a confirm button. confirm, reached from the button or
 * the keyboard action key, sends the text to Cocos2dxHelper and dismisses. LanguageHelper must
 * already hold an activity, since the button label is read through it.
 */
package com.veltevio.view.textinput;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.utils.LanguageHelper;
import com.veltevio.R;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's text input: an editor with the game's text, hint, length limit and line mode. The
 * confirmed text goes back to the game.
 */
public class TextInputPanel extends Dialog {
    /** cocos2d-x's keyboard return types, 0 default, 1 done, 2 send, 3 search, 4 go. */
    private static final int[] IME_ACTIONS = {EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO};

    /**
     * Values the game passes in, fixed at construction.
     */
    public static class TextInputAttribute {
        final String origText;
        final String hintText;
        final int maxInputLength;
        final boolean isMultiLine;

        public TextInputAttribute(String origText, String hintText, int maxInputLength, boolean isMultiLine) {
            this.origText = origText;
            this.hintText = hintText;
            this.maxInputLength = maxInputLength;
            this.isMultiLine = isMultiLine;
        }
    }

    private final TextInputAttribute attr;
    private final EditText editText;
    /**
     * Remembered so that a return type set before onCreate is applied there; 0 maps to
     * IME_ACTION_NONE.
     */
    private int returnType = 0;

    public TextInputPanel(Context context, TextInputAttribute attr) {
        super(context);
        this.attr = attr;
        editText = new EditText(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        editText.setText(attr.origText);
        editText.setHint(attr.hintText);
        // A limit of 0 or less means no limit; 12 keeps at most 12 characters.
        if (attr.maxInputLength > 0) {
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(attr.maxInputLength)});
        }
        // Type 0 falls to the default case, the only one that honours isMultiLine. It also
        // overwrites any input type set before onCreate.
        setKeyBoardInputType(0);
        setKeyBoardReturnType(returnType);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action confirms, whatever its id; returning true consumes it.
                confirm();
                return true;
            }
        });
        Button ok = new Button(getContext());
        ok.setText(LanguageHelper.getString(R.string.confirm));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        LinearLayout layout = new LinearLayout(getContext());
        // Width 0 with weight 1 gives the editor the row's width left over after the button.
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(ok);
        setContentView(layout);
    }

    private void confirm() {
        Cocos2dxHelper.setEditTextDialogResult(editText.getText().toString());
        dismiss();
    }

    public void setKeyBoardReturnType(int type) {
        returnType = type;
        // The type must be 0 to 4 or the array lookup throws; type 2 gives IME_ACTION_SEND.
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen editor.
        editText.setImeOptions(IME_ACTIONS[type] | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public int getKeyBoardReturnType() {
        return returnType;
    }

    /**
     * cocos2d-x's input modes: 0 any, 1 email, 2 numeric, 3 phone, 4 url, 5 decimal, 6 single line.
     */
    public void setKeyBoardInputType(int type) {
        // Values outside 1 to 6 take the default; case 6 is plain text without the multi-line
        // flag.
        int inputType;
        switch (type) {
            case 1:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 2:
                // The signed flag allows a minus sign; case 5 adds the decimal point as well.
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case 3:
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case 4:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case 5:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case 6:
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            default:
                inputType = InputType.TYPE_CLASS_TEXT
                        | (attr.isMultiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0);
                break;
        }
        editText.setInputType(inputType);
    }
}
