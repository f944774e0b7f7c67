package com.talbedor.lib.token.utils;

public class Xorer {
	
	/**
	 * The key is built once, when the class loads; if packageName is still null then, the key
	 * contains "null", so init must run before the first XOR.
	 */
	final static String key = "%Mlk634*FDb ez" + Defines.packageName + Defines.apiVersion;
	
	// XORs the input with the repeating key; applying it twice restores the input
	public static String xorString(String input)
	{
	    StringBuffer output = new StringBuffer(input);

	    int inputLenght = input.length();
	    int keyLenght = key.length();
	    int j=0;

	    for(int i=0 ; i<inputLenght ; i++)
	    {
	        // The key repeats: with a 20-character key, input character 20 is XORed with key
	        // character 0 again.
	        if(j>=keyLenght)
	        	j = 0;
	        output.setCharAt(i, (char)(input.charAt(i)^key.charAt(j)));
	        j++;
	    }
	    return output.toString();
	}
}
