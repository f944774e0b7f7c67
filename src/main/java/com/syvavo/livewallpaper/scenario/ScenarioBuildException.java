package com.syvavo.livewallpaper.scenario;

/**
 * Thrown by ScenarioBuilder wherever JSON parsing or layer creation fails; only the message of the
 * cause is kept.
 */
public class ScenarioBuildException extends Exception {
	/**
	 * The id of the object when serialized. The ID remains the same unless the class definition is changed so much that
	 * the previously serialized version will not longer be compatible.
	 */
	private static final long serialVersionUID = 8449130294078328159L;

	/**
	 * Creates a new instance of this exception with the specified message.
	 * 
	 * @param message the readable message for this exception.
	 */
	public ScenarioBuildException(String message) {
		super(message);
	}
}
