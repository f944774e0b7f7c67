/*
 * Checked exception for configuration errors whose getMessage and toString both read one static
 * message field instead of the text Throwable stores.
 */
package com.syvavo.ads.exception;

public class InvalidConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	private static String message = "Invalid configuration, please check your configuration settings";
	
	public InvalidConfigurationException() {
		super();
	}

	public InvalidConfigurationException(String message) {
		super(message);
		// The text is written to the shared static field, so every instance then reports the
		// message from the latest call to this constructor.
		InvalidConfigurationException.message = message;
	}
	
	/*
	 * (non-Javadoc) Gets message.
	 * 
	 * @return the message.
	 * @see Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return InvalidConfigurationException.message;
	}

	@Override
	public String toString() {
		final String result = InvalidConfigurationException.class
				.getSimpleName() + " : " + InvalidConfigurationException.message;
		return result;
	}
}
