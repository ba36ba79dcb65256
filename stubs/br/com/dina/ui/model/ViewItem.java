// Replacement for UITableView (br.com.dina.ui, not served by any registry): a row of a UITableView made of the caller's own view.
package br.com.dina.ui.model;

import android.view.View;

public class ViewItem {

	private final View view;

	public ViewItem(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
