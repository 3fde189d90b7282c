package com.valrolin.mediaconverter;

public class NativeBridge {
	public static CodeMapper delegate = null;
	
	static {
		System.loadLibrary("valrolin_mc");
	}

	public static native int e(Object[] proc);
	public static native void f(int encodingMode);
	
	public static void setDelegate(CodeMapper delegate) {
		NativeBridge.delegate = delegate;
	}

	public static int currentState() {
		return delegate.getLevel();
	}
	
	// Maps a code through the delegate, or returns 0 when none is set
    public static int dispatch(int code, String options) {
    	return (delegate != null) ? delegate.mapCode(code, options) : 0; 
    }
}
