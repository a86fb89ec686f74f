package app.core;

/** Receives the results of the message box's test dialogs. */
public interface SoftKeyListener {
	void onDialogResult();

	void onMultiSelect();
}
