/*
 * Runs one of two deferred jobs chosen by the action code, using three untyped slots whose meaning
 * depends on that code. Action 0 shows a confirmation dialog on a MainActivity: firstArg is
 * formatted into the message, and secondArg is the URL passed to DownloadConfirmListener. Any
 * other code treats the slots as a context, a callback and a ThreadPoolExecutor, and starts loading
 * emoji font metadata on that executor.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataLoaderAccess;
import androidx.emoji2.text.ShutdownAfterLoadCallback;

import com.veldania.ofiles.MainActivity;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    public DispatchRunnable(Object target, Object firstArg, Object secondArg, int action) {
        this.action = action;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                List list = MainActivity.allowedHosts;
                MainActivity mainActivity = (MainActivity) this.target;
                // A dialog is not shown on an activity that is finishing or destroyed, because its
                // window may already be gone.
                if (mainActivity.isFinishing()) return;
                if (mainActivity.isDestroyed()) return;
                new AlertDialog.Builder(mainActivity)
                        .setTitle(2131689651)
                        .setMessage(mainActivity.getString(2131689650, (String) this.firstArg))
                        .setPositiveButton(2131689648, new DownloadConfirmListener(mainActivity, (String) this.secondArg))
                        .setNegativeButton(2131689649, null)
                        .show();
                return;
            default:
                // Loads the emoji font metadata on the given executor
                Context context = (Context) this.target;
                EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) this.firstArg;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.secondArg;

                context.getClass();
                try {
                    FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    // The font loader keeps the executor under its own lock.
                    config.setLoadingExecutor(executor);

                    MetadataLoaderAccess.load(config, new ShutdownAfterLoadCallback(callback, executor));
                } catch (Throwable t) {
                    // Any failure, including a missing font provider, is reported to the callback
                    // and the executor is shut down, so no worker threads are left idle.
                    callback.onFailed(t);
                    executor.shutdown();
                }
        }
    }
}
