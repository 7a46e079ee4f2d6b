/*
 * Builds, fills and removes a text field over the game, as two Runnables meant for the UI thread.
 * Neither task keeps a reference to the field. Each finds it again in the activity's layout by a
 * shared tag, so a second show reuses the field and a hide with no field does nothing.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * The tasks that GameCoreLib.showTextInput and hideTextInput post to the UI thread. The text field
 * lies over the game in GameActivity.getLayout(), found again by its tag.
 */
public class InputUtils {

    /**
     * Both tasks search by this one tag, so hide finds only a field that show tagged the same way.
     */
    private static final String TEXT_INPUT_TAG = "text_input";

    /**
     * Shows a one-line field holding the text, with the keyboard. Its keys reach the engine as
     * keyboard input through the game view's input processor; the field still edits its text.
     */
    public static class ShowTextInputTask implements Runnable {
        private final String m_Text;

        public ShowTextInputTask(String text) {
            m_Text = text;
        }

        public void run() {
            final GameActivity activity = GameActivity.getGameActivity();
            ViewGroup layout = activity.getLayout();

            // Reused when present, so a repeated show replaces the text instead of stacking a
            // second field.
            EditText textInput = layout.findViewWithTag(TEXT_INPUT_TAG);
            if (textInput == null) {
                textInput = new EditText(activity);
                textInput.setTag(TEXT_INPUT_TAG);
                textInput.setSingleLine(true);
                textInput.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        activity.mView.m_GameInputProcessor.onKeyEvent(event);
                        // onKeyEvent drops actions other than down and up, so multiple-key events
                        // reach only the field and never the engine.
                        return false;
                    }
                });
                layout.addView(textInput, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            textInput.setText(m_Text);
            // Puts the cursor after the last character, for example at index 3 after "abc", so
            // typing appends.
            textInput.setSelection(textInput.getText().length());
            // Focus is taken before showSoftInput, because the input method opens only for the
            // focused view.
            textInput.requestFocus();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static class HideTextInputTask implements Runnable {

        public void run() {
            GameActivity activity = GameActivity.getGameActivity();
            ViewGroup layout = activity.getLayout();

            View textInput = layout.findViewWithTag(TEXT_INPUT_TAG);
            if (textInput == null)
                return;

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hidden while the field is still attached; after removeView it no longer has a window
            // token to hide by.
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            layout.removeView(textInput);
        }
    }
}
