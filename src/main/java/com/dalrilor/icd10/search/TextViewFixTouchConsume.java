/*
 * Pairs a TextView subclass with a LinkMovementMethod. The view clears linkHit, lets the framework
 * pass the touch to its movement method, and returns linkHit, which LocalLinkMovementMethod sets
 * only when a ClickableSpan was under the finger. Returning false for other touches lets a parent
 * such as a ListView take the row click. Links register only when the view's movement method is
 * LocalLinkMovementMethod.
 */
package com.dalrilor.icd10.search;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links take their taps while any other tap goes on to the list row holding it.
 */
public class TextViewFixTouchConsume extends TextView {

	private boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before each event so that a result from an earlier touch never carries over.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	/**
	 * Runs the ClickableSpan under a tap and reports it to the TextViewFixTouchConsume; a tap
	 * outside every link is not handled.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		/**
		 * Created on the first getInstance call and then shared by every view.
		 */
		private static LocalLinkMovementMethod instance;

		public static LocalLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new LocalLinkMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Moves and cancels are not handled, so the parent still receives them.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			// Converts the touch to layout coordinates by removing the padding and adding the
			// scroll, so the offset lookup is right in a padded or scrolled view.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			// Left or right of the line's text the offset is the line's start or end, which may
			// touch a link; such a tap is no link.
			if (link.length == 0 || x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				link[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
