package com.syvavo.livewallpaper.interaction;

/**
 * The state a layer is in for its interactions (for example "closed" or "open"). HomeAppDB keeps
 * the current state of each layer; an engine's draw returns the state its layer has moved to, or
 * null when it stays as it is.
 */
public class State {

	private String layer = null;
	private String name = null;

	/**
	 * A plain pair of names, kept as given. It does not write to HomeAppDB itself.
	 */
	public State(String layer, String name) {
		this.layer = layer;
		this.name = name;
	}

	public String getLayer() {
		return layer;
	}

	public String getName() {
		return name;
	}
}
