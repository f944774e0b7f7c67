package com.syvavo.ads.adtype;

/**
  * Interface that will be implemented by each Ad SDK module
  */
public interface IAdType {
	/**
	  * Entry point for each Ad type module. This method receives a variable amount of arguments
	  * so it can be generic enough to be used from different callers.
	  *
	  * @param extras Variable amount of arguments to be used in the AdType module
	  */
   void display(Object... extras);
}
