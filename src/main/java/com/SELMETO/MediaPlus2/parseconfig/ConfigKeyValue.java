/*
 * Holds one parsed configuration entry or section header: its name, current value, option list and
 * permission string, which the parser fills field by field.
 */
package com.SELMETO.MediaPlus2.parseconfig;

public class ConfigKeyValue {
	public String key = null;
	public String name = null;
	public String stateVal = null;
	public int type = -1;
	public boolean isSection = false;
	public String[] option = null;
	public String permission = null;
	public int id = -1;

	public ConfigKeyValue(ParseConfig config) {}

	public String toString() {
		return "name = " + this.name + "; stateVal = " + this.stateVal;
	}
	
}
