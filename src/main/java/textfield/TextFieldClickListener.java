/*
 * Click listener that MainActivity gives its retry button: a click reloads the page.
 */
package textfield;

import android.view.View;

import com.veldania.ofiles.MainActivity;

public final class TextFieldClickListener implements View.OnClickListener {
    public final int type;
    public final MainActivity activity;

    public TextFieldClickListener(int type, MainActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.reloadPage();
    }
}
