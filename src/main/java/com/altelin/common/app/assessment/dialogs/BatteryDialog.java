package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;

/**
 * Shows the battery check before a long test: a battery picture and the message, with an OK
 * button.
 */
public class BatteryDialog extends Dialog {

    private final String message;
    private final int imageRes;

    public BatteryDialog(Context context, String message, int imageRes) {
        super(context);
        this.message = message;
        this.imageRes = imageRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.battery_dialog);
        ((TextView) findViewById(R.id.battery_message)).setText(message);
        if (imageRes != 0) {
            ((ImageView) findViewById(R.id.battery_image)).setImageResource(imageRes);
        }
        findViewById(R.id.battery_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
