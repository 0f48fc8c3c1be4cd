/*
 * A progress dialog on a transparent window whose title appears only when a message is set;
 * setMessage stores the text and updates the view once onCreate has found it.
 */
package com.seltavio.beautycamera.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seltavio.beautycamera.R;

public class ProgressDialog2
    extends AlertDialog
{

    private TextView titleView;
    private String message;

    public ProgressDialog2(Context context)
    {
        super(context);

        // Clears the window background so only the progress_dialog layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        titleView = (TextView) findViewById(R.id.progress_title);
        updateTitle();
    }


    private void updateTitle()
    {
        // A message set before onCreate is applied here; null or empty text hides the title.
        if (TextUtils.isEmpty(message)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(message);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String message)
    {
        this.message = message;
        // titleView stays null until onCreate runs, so earlier calls only store the message.
        if (titleView != null) {
            if (TextUtils.isEmpty(this.message)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(message);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }
}
