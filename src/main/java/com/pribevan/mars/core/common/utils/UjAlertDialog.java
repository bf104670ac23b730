/*
 * Shows one app-wide confirmation dialog on the UI thread and passes the user's answer to an Event
 * callback. Create saves the message, callback and type, then posts the build to the UI thread.
 * There, buttons are added by type, the title and icon come from the app, and the window copies
 * the activity's system UI visibility. Each button and a cancel clear the saved fields before
 * calling the callback. DoRecreate rebuilds a showing dialog from the saved fields, while
 * DoDismiss and IsShowing act on the last dialog built.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;

public class UjAlertDialog
{



	/**
	 * Created on first Instance call; the constructor is public, so separate instances can still
	 * be made.
	 */
	private static UjAlertDialog instance;

	public static UjAlertDialog Instance()
	{
		if (instance == null) {
			instance = new UjAlertDialog();
		}
		return instance;
	}

	/**
	 * Saved so DoRecreate can rebuild the same dialog; each button and a cancel clear these, but
	 * DoDismiss does not.
	 */
	private String message;
	/**
	 * Assigned on the UI thread when the posted build runs, so right after Create it can still
	 * hold the previous dialog or null.
	 */
	private androidx.appcompat.app.AlertDialog dialog;
	private Event event;
	private Type type;

	public UjAlertDialog()
	{
		dialog = null;
	}

	public void Create(String message,final Event event)
	{
		Create(message,event, Type.ConfirmWithCancel);
	}

	public void Create(String message, final Event event, final Type type)
	{
		this.message = message;
		this.event = event;
		this.type = type;
		// The style id is read on the calling thread and captured for the builder that runs on the
		// UI thread.
		final int style = UjTools.GetAlertDialogStyle();
		MarsMain.Instance().GetActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MarsMain.Instance().GetActivity(), style);
				// A null type matches neither branch, so the dialog gets no buttons and can only
				// be closed by cancelling it.
				if (type == Type.ConfirmOnly) {
					builder.setMessage(message).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UjAlertDialog.this.message = "";
							UjAlertDialog.this.event = null;
							UjAlertDialog.this.type = null;
							// Calls the event captured from the parameter, not the field cleared
							// just above, so the callback still runs.
							event.OnConfirm();
						}
					});
				} else if (type == Type.ConfirmWithCancel) {
					builder
							.setMessage(message)
							.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									UjAlertDialog.this.message = "";
									UjAlertDialog.this.event = null;
									UjAlertDialog.this.type = null;
									event.OnConfirm();
								}
							})
							.setNegativeButton(UjTools.GetStringResource("UjAlertDialogCancel"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									UjAlertDialog.this.message = "";
									UjAlertDialog.this.event = null;
									UjAlertDialog.this.type = null;
									event.OnCancel();
								}
							});
				}
				// Cancelling with the back key goes to the listener below, which reports OnCancel,
				// the same as the Cancel button.
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						UjAlertDialog.this.message = "";
						UjAlertDialog.this.event = null;
						UjAlertDialog.this.type = null;
						event.OnCancel();
					}
				});
				builder.setTitle(UjTools.GetApplicationName(MarsMain.Instance().GetContext()));
				builder.setIcon(UjTools.getAppIcon());
				dialog = builder.create();
				// Copies the activity's system UI visibility flags onto the dialog window, so the
				// system bars keep their current state.
				dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
				// Flag 8 is FLAG_NOT_FOCUSABLE; the window is added without focus and becomes
				// focusable again right after show.
				dialog.getWindow().setFlags(8, 8);
				// Cutout mode 3 (ALWAYS) is used from API 35 and mode 1 (SHORT_EDGES) from API 28;
				// on older versions the field is not set.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
					dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = 3;
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
				}
				dialog.show();
				dialog.getWindow().clearFlags(8);
			}
		});

	}

	/**
	 * dismiss sends no callback and keeps the saved fields.
	 */
	public void DoDismiss()
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Acts only while the dialog is showing: it closes the dialog, which sends no callback, then
	 * calls Create with the saved fields, and that posts a new build to the UI thread.
	 */
	public void DoRecreate()
	{
		if(dialog != null)
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
				this.Create(message,event, type);
			}
		}
	}

	public boolean IsShowing()
	{
		if(dialog != null)
		{
			return dialog.isShowing();
		}
		return false;
	}

	public enum Type
	{
		ConfirmOnly,
		ConfirmWithCancel,
	}

	public interface Event
	{
		void OnConfirm();
		void OnCancel();
	}
}
