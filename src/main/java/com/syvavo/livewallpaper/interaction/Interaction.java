package com.syvavo.livewallpaper.interaction;

import android.content.Context;

import com.syvavo.livewallpaper.scenario.AbstractLayer;

import org.json.JSONObject;

/**
 * One transition of a layer's state machine: when the layer gets the event while it is in the
 * state, the class runs on the layer and the layer moves to the next state. The class named by
 * "class" is a Runnable with a public (Context, AbstractLayer, JSONObject parameters)
 * constructor; a blank name only moves the state.
 */
public class Interaction {

	private Context context = null;
	private String layer = null;
	private String state = null;
	private String event = null;
	private String nextState = null;
	private String className = null;
	private JSONObject parameters = null;

	public Interaction(Context context, String layer, String state, String event, String nextState,
			String className, JSONObject parameters) {
		this.context = context;
		this.layer = layer;
		this.state = state;
		this.event = event;
		this.nextState = nextState;
		this.className = className;
		this.parameters = parameters;
	}

	/**
	 * Name of the layer whose events and state this transition follows.
	 */
	public String getLayer() {
		return layer;
	}

	public String getState() {
		return state;
	}

	public String getEvent() {
		return event;
	}

	public String getNextState() {
		return nextState;
	}

	/**
	 * Runs the transition's class on the target layer; a failure is printed and does not stop the
	 * transition.
	 */
	public void execute(AbstractLayer target) {
		// A blank name, spaces included, only moves the state.
		if (className.trim().length() == 0) {
			return;
		}
		try {
			// getConstructor needs a public constructor with exactly these parameter types.
			Class<?>[] parameterTypes = { Context.class, AbstractLayer.class, JSONObject.class };
			Runnable runnable = (Runnable) Class.forName(className.trim()).getConstructor(parameterTypes)
					.newInstance(context, target, parameters);
			// Runs synchronously on the caller's thread. The class is looked up again on every
			// call, with nothing cached.
			runnable.run();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
