// Replacement for UITableView (br.com.dina.ui, not served by any registry): a vertical list of rows built in code; a tap on a row reports the row's index to the ClickListener.
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.R;
import br.com.dina.ui.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are added, then commit() builds one row per item, in order; the index given to the
 * ClickListener is the item's position among all items added since the last clear(). The listener
 * is read at the time of the tap, so it may be set after commit().
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	/** A text row: title, optional summary below it, optional value on the right, arrow. */
	private static class BasicItem {
		final String title;
		final String summary;
		final String value;
		final boolean arrow;

		BasicItem(String title, String summary, String value, boolean arrow) {
			this.title = title;
			this.summary = summary;
			this.value = value;
			this.arrow = arrow;
		}
	}

	/** BasicItem or ViewItem. */
	private final List<Object> items = new ArrayList<Object>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title) {
		items.add(new BasicItem(title, null, null, true));
	}

	public void addBasicItem(String title, String summary, String value) {
		items.add(new BasicItem(title, summary, value, true));
	}

	/**
	 * showArrow false: a plain text row without the arrow. Its taps are still reported:
	 * CameraSettingActivity adds its format row this way and handles a tap on it.
	 */
	public void addBasicItem(String title, boolean showArrow) {
		items.add(new BasicItem(title, null, null, showArrow));
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	/** Removes every item and row. */
	public void clear() {
		items.clear();
		removeAllViews();
	}

	/** (Re)builds the rows from the items. */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			View row = item instanceof ViewItem ? ((ViewItem) item).getView() : basicRow((BasicItem) item);
			if (row.getParent() != null) {
				((ViewGroup) row.getParent()).removeView(row);
			}
			final int index = i;
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(index);
					}
				}
			});
			addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	private View basicRow(BasicItem item) {
		Context context = getContext();
		int pad = dp(12);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setPadding(dp(16), pad, pad, pad);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		TextView title = text(item.title, 16);
		title.setTextColor(getResources().getColor(R.color.text_color_default));
		texts.addView(title);
		if (item.summary != null) {
			texts.addView(text(item.summary, 13));
		}
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (item.value != null) {
			row.addView(text(item.value, 14));
		}
		if (item.arrow) {
			row.addView(text("  >", 16));
		}
		return row;
	}

	private TextView text(String s, int sp) {
		TextView tv = new TextView(getContext());
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
