/*
 * Builds and shows Material alert dialogs through a shared, chainable builder, and button clicks
 * report a ButtonType to one listener. A create method must come first: it resolves the named
 * dialog style, wraps the app context in the material theme and starts a new builder with a title
 * and message. The set methods then add to that builder, and show builds and displays the dialog.
 * The preset creators choose the style and buttons, taking the confirm and cancel labels from
 * string resources. A button click clears the dialog, builder and listener before reporting, so
 * the next dialog needs a new create call.
 */
package com.pribevan.mars.core.common.utils;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;

public class UjMaterialAlertDialog {
    /**
     * Null until a create call. Each set method and show dereference it, so a create call has to
     * come first, and again after any button click.
     */
    private MaterialAlertDialogBuilder                                   builder                    = null;
    /**
     * These style names are looked up by name as style resources in createAlert.
     */
    public static final String                                             DEFAULT_STYLE              = "MarsWidget.Light.Dialog";
    public static final String                                             NOCENTER_STYLE             = "MarsWidget.Light.Dialog.NoCenter";
    public static final String                                             DANGER_STYLE               = "MarsWidget.Light.Dialog.Danger";
    private static UjMaterialAlertDialog                                 instance     = null;
    private androidx.appcompat.app.AlertDialog                         dialog        = null;
    /**
     * Listener of the current dialog. createAlert sets it, and each button captures it at the
     * moment that button is added.
     */
    private @Nullable UjMaterialAlertDialog.AlertDialogEvent listener      = null;

    public static UjMaterialAlertDialog getInstance(){
        if(instance == null)
        {
            instance = new UjMaterialAlertDialog();
        }
        return instance;
    }

    /**
     * The button keeps the listener it was given, so it still reports after the field is cleared.
     * Clearing happens before the call, so the listener can start a new dialog from inside its own
     * callback.
     */
    private DialogInterface.OnClickListener createButtonListener(@NonNull UjMaterialAlertDialog.AlertDialogEvent listener, @NonNull UjMaterialAlertDialog.ButtonType buttonType) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UjMaterialAlertDialog.this.dialog = null;
                UjMaterialAlertDialog.this.builder = null;
                UjMaterialAlertDialog.this.listener = null;
                listener.onClickEvent(buttonType);
            }
        };
    }

    public  UjMaterialAlertDialog createAlert(@NonNull String title, @NonNull String description, @NonNull UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent) {
        return createAlert(title, description, DEFAULT_STYLE, alertDialogEvent);
    }

    public UjMaterialAlertDialog createAlert(@NonNull String title, @NonNull String description, @NonNull String style, @NonNull UjMaterialAlertDialog.AlertDialogEvent listener) {
        // Names are resolved at run time through UjTools. The dialog style comes from the
        // argument, while the theme is always MarsTheme.Material.Light.
        int styleId = UjTools.GetResourceId("style",style);
        // Stored before any button is added, because each set*Button method captures this field.
        this.listener = listener;
        int themeId = UjTools.GetResourceId("style","MarsTheme.Material.Light");
        ContextThemeWrapper wrapper = new ContextThemeWrapper(MarsMain.Instance().GetContext(), themeId);
        builder = new MaterialAlertDialogBuilder(wrapper, styleId);
        builder.setTitle(title);
        builder.setMessage(description);
        return this;
    }

    /**
     * Cancel is added as the neutral button, so the listener receives Neutral for it, not
     * Negative.
     */
    public  UjMaterialAlertDialog createDefaultDialog(@NonNull String title, @NonNull String description, @NonNull UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent) {
        return createAlert(title, description, alertDialogEvent)
                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
    }

    /**
     * Uses the NoCenter style with only a Positive button.
     */
    public  UjMaterialAlertDialog createOnlyConfirmDialog(@NonNull String title, @NonNull String description, @NonNull UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent) {
        return createAlert(title, description, NOCENTER_STYLE, alertDialogEvent).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
    }

    /**
     * The permission variants differ only in fixing the title to the PermissionError string.
     */
    public  UjMaterialAlertDialog createPermissionDialog(@NonNull String description, @NonNull UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent) {
        return createDefaultDialog(UjTools.GetStringResource("PermissionError"), description, alertDialogEvent);
    }

    public  UjMaterialAlertDialog createOnlyConfirmPermissionDialog(@NonNull String description, @NonNull UjMaterialAlertDialog.AlertDialogEvent alertDialogEvent) {
        return createOnlyConfirmDialog(UjTools.GetStringResource("PermissionError"), description, alertDialogEvent);
    }

    public UjMaterialAlertDialog setCancelable(boolean b){
        builder.setCancelable(b);
        return this;
    }

    public UjMaterialAlertDialog setIcon(@NonNull Drawable drawable ){
        builder.setIcon(drawable);
        return this;
    }



    public UjMaterialAlertDialog setPositiveButton(@NonNull String description){
        builder.setPositiveButton(description, createButtonListener(listener, ButtonType.Positive));
        return this;
    }

    public UjMaterialAlertDialog setNegativeButton(@NonNull String description){
        builder.setNegativeButton(description, createButtonListener(listener, ButtonType.Negative));
        return this;
    }

    public UjMaterialAlertDialog setNeutralButton(@NonNull String description){
        builder.setNeutralButton(description, createButtonListener(listener, ButtonType.Neutral));
        return this;
    }

    public void show(){
        // Builds a new dialog from the current builder on every call, on whatever thread calls it.
        dialog =   builder.create();
        dialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
    }

    /**
     * Dismissing keeps both the dialog and the builder and sends no listener event, so recreate
     * can show it again.
     */
    public void dismiss(){
        if(isShowing())
            dialog.dismiss();
    }

    public boolean isShowing(){
        if(dialog == null)
            return false;
        return dialog.isShowing();
    }

    /**
     * Rebuilds from the same builder only when a dialog exists and is no longer showing; after a
     * button click the dialog is null and nothing happens.
     */
    public void recreate() {
        if(dialog != null){
            if(!isShowing()){
                show();
            }
        }
    }

    public enum ButtonType{
        Neutral,
        Negative,
        Positive
    }

    public interface AlertDialogEvent{
        void onClickEvent(@NonNull ButtonType type);
    }
}
