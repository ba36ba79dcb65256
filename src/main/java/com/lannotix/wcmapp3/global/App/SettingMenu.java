package com.lannotix.wcmapp3.global.App;

/**
 * One row of a settings list.
 */
public class SettingMenu {
	/** String resource id of the label. */
	public int name;
	/** The current value as shown. */
	public String value;

	public SettingMenu(int name, String value) {
		this.name = name;
		this.value = value;
	}
}
