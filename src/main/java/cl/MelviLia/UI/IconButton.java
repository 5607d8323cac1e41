package cl.MelviLia.UI;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with an icon on its left, which shows the selected icon while the button is selected.
 */
public class IconButton extends Button {
	public IconButton(Context context) {
		super(context);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(int normal, int selected, boolean isSelected) {
		StateListDrawable icon = new StateListDrawable();
		// A StateListDrawable takes the first state that matches. The empty state matches
		// anything, so it must come last.
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(selected));
		icon.addState(new int[] {}, getResources().getDrawable(normal));
		// The icon goes on the left at its own size.
		setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		setSelected(isSelected);
	}
}
