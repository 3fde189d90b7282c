/*
 * Throwable subclass, not an Exception, that carries a message and an underlying cause.
 */
package com.valrolin.mediaconverter;

public class ProcessingException extends Throwable {

	public ProcessingException(String string, Throwable e) {
		super(string, e);
	}

}
