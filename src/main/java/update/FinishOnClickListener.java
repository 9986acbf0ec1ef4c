/*
 * Finishes the activity when the dialog button it is attached to is clicked, ignoring which button
 * it was and the dialog itself.
 */
package update;

import android.content.DialogInterface;

import com.veldania.ofiles.MainActivity;

import java.util.List;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public FinishOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List list = MainActivity.allowedHosts;
        this.activity.finish();
    }
}
