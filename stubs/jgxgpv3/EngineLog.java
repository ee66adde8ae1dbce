// Part of the stand-in for the game's native engine (libjgxgpv3, built from stubs/jgxgpv3.c):
// reads back what the Java side handed the engine, so runs and tests can see it.
package jgxgpv3;

public class EngineLog {
	static {
		System.loadLibrary("jgxgpv3");
	}

	/** Every call the engine received, one line each: its name and its values. */
	public static native String received();

	/** Forgets the calls received so far. */
	public static native void clear();

	/** The object GPV3Purchase handed the engine through setJavaObject. */
	public static native Object javaObject();
}
