/*
 * A Dialog bound to an activity whose content view is supplied by the caller through setContent.
 */
package org.artsplanet.android.catminimemo.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class PermissionDialog extends Dialog {
    public PermissionDialog(final Activity activity){
        super(activity);
    }

    public void setContent(final View view){
        setContentView(view);
    }
}
