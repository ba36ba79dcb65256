package com.lannotix.wcmapp3.baseItems;

/**
 * The outcome of a call that can also fail in a way the caller works around: FALSE failed, NORMAL
 * worked, ABNORMAL is not supported here.
 */
public enum Tristate {
	FALSE, NORMAL, ABNORMAL
}
