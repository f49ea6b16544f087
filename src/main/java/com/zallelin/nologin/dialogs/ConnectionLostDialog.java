/*
 * Plain dialog with no content of its own. The one-argument constructor applies the
 * dialog_lost_connection theme, and the other accepts any theme.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.zallelin.nologin.R;

public class ConnectionLostDialog extends Dialog {

       public ConnectionLostDialog(Context context) {
              this (context, R.style.dialog_lost_connection);
       }

       public ConnectionLostDialog(Context context, int themeResId) {
              super (context, themeResId);
       }
}
