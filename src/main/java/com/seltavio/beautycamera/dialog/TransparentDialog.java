/*
 * A Dialog with the transparent theme that a touch outside does not close, carrying a label that
 * subclasses read, as DateFormatDialog does for its title.
 */
package com.seltavio.beautycamera.dialog;

import android.app.Dialog;
import android.content.Context;

import com.seltavio.beautycamera.R;

public class TransparentDialog
    extends Dialog
{

    private String label;

    public TransparentDialog(Context context) {
        super(context, R.style.dialog_theme_transparent);
        setCanceledOnTouchOutside(false);
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
