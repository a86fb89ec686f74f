package app.core;

/** Told when an activation request has finished. */
public interface Callback {
	void endToResult();
}
