/*
 * Shows a dialog as wide as the screen, with one text field prefilled with the initial text, a
 * close icon, and confirm and cancel buttons. The constructor builds nothing: onCreate calls
 * initViews, which inflates the content, wires the buttons and widens the window. The close icon
 * dismisses the dialog itself. Confirm and cancel only forward to the InputListener, which must be
 * set before either button is tapped.
 */
package fenvaro.music.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.music.player.R;

public class InputDialog extends Dialog {

    private InputListener inputListener;
    private Context context;
    EditText editText;
    String initialText;

    public InputDialog(Context context, String initialText) {
        super(context);
        this.context = context;
        this.initialText = initialText;
    }

    /**
     * Each call inflates a new content view and rebinds editText to it, so calling it again
     * discards what the user typed and restores the initial text.
     */
    public void initViews() {
        View view = LayoutInflater.from(context).inflate(2131493005, null);
        setContentView(view);

        TextView confirmButton = view.findViewById(R.id.tv_ii_positive);
        TextView cancelButton = view.findViewById(R.id.tv_ii_cancel);
        ImageView closeButton = view.findViewById(R.id.iv_ii_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both buttons share one listener type, which tells them apart by the clicked view's id.
        confirmButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        editText = view.findViewById(R.id.et_ii_input);
        // The cursor is placed after the text is set, so it sits at the end of the initial text.
        editText.setText(initialText);
        editText.setSelection(editText.getText().length());
        Window dialogWindow = getWindow();
        // Only the width attribute is changed; height and the other window params keep their
        // current values.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        params.width = metrics.widthPixels; // 宽度适应屏幕大小
        dialogWindow.setAttributes(params);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_ii_positive:
                    // The EditText itself is passed so the listener can read or change the field
                    // directly; neither branch dismisses the dialog.
                    inputListener.onConfirm(editText.getText().toString(), editText);
                    break;
                case R.id.tv_ii_cancel:
                    inputListener.onCancel();
                    break;
            }
        }
    }

    /**
     * INPUT 对话框的监听器
     */
    public interface InputListener {

        //点击OK的事件处理
        void onConfirm(String result, EditText editText);

        //点击cancel的事件处理
        void onCancel();
    }
}
