package helpers;

import android.app.ProgressDialog;
import android.content.Context;

/** The spinner shown while the editor builds an effect; cancel() closes it. */
public class LoadingDialog extends ProgressDialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
