// Stand-in for SmoothCheckBox (cn.refactor.library, not served by any registry here): a plain View that holds a checked state and toggles on click; no animation.
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmoothCheckBox extends View {

    private boolean checked;

    public SmoothCheckBox(Context context) {
        super(context);
        setClickable(true);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }
}
