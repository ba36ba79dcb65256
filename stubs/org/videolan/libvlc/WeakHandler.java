// Replacement for libvlc's old API (org.videolan.libvlc, no served libvlc has it): a Handler that holds its owner weakly, so a pending message does not keep an Activity alive.
package org.videolan.libvlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	/** The owner, or null once it was collected. */
	public T getOwner() {
		return owner.get();
	}
}
