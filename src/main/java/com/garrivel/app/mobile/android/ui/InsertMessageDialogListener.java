/*
 * Two callbacks: onCancelClick with no data, onDoneClick passing a string.
 */
package com.garrivel.app.mobile.android.ui;

public interface InsertMessageDialogListener
{
	public abstract void onCancelClick();
	public abstract void onDoneClick(String str);
}
