package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

/**
 * A notification reaction of a layer ("notificationEvent" in the layer JSON). The class named by
 * "type" extends this one and has a public (Layer) constructor; the layer hands it every message
 * of the scenario's services (an SMS, a push notification, ...).
 */
public abstract class NotificationEvent {

	/**
	 * Set once by the constructor; onNotification acts on this layer.
	 */
	protected Layer layer = null;

	public NotificationEvent(Layer layer) {
		this.layer = layer;
	}

	/**
	 * Reacts to one message; the bundle holds what the service put in it ("service", "type", ...).
	 */
	public abstract void onNotification(Context context, Bundle message);
}
