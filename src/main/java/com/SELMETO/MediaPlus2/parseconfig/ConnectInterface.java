/*
 * Socket contract whose timeout setter and close throw no checked exceptions.
 */
package com.SELMETO.MediaPlus2.parseconfig;

public abstract interface ConnectInterface {
	public abstract void setSoTimeout(int paramInt);

	public abstract void close();
}
