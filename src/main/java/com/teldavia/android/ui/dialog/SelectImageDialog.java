package com.teldavia.android.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * List dialog that lets the user choose the gallery or the camera as the image source.
 */
public class SelectImageDialog extends DialogFragment implements DialogInterface.OnClickListener
{
	private final String DIALOG_TITLE = "Choose source of the image: ";
	/**
	 * Listener passed to newInstance. It belongs to this instance and is not kept when the dialog is recreated.
	 */
	private OnDialogItemSelectListener sListener;
	
	/**
	 * The item order must match DialogOptions: position 0 is Gallery and position 1 is Camera.
	 */
	final CharSequence[] dialogItems = { "Gallery", "Camera" };  
	
	interface DialogOptions {
		int SELECT_FROM_GALLERY = 0;
		int SELECT_FROM_CAMERA = 1;
	}
	
	/**
	 * Create new instance of SelectImageDialog.
	 * @param listener receives the selected image source
	 * @return new instance of {@link SelectImageDialog}.
	 */
	public static SelectImageDialog newInstance(OnDialogItemSelectListener listener) {
		SelectImageDialog selectImageDialog = new SelectImageDialog();
	    selectImageDialog.sListener = listener;

        return selectImageDialog;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(DIALOG_TITLE);
        // Tapping a list item closes an AlertDialog on its own, so onClick does not dismiss.
        builder.setItems(dialogItems, this);

        return builder.create();
    }
	
	@Override
	public void onClick(DialogInterface dialog, int position) {

        // Uses the listener from newInstance, or else the current host that implements the interface.
        // Positions other than 0 and 1 are ignored.
        OnDialogItemSelectListener listener = resolveListener();
        if (listener == null) {
            return;
        }
        switch(position) {
            case DialogOptions.SELECT_FROM_GALLERY:
            	listener.onSelectImageGalleryClicked();
                break;
                
            case DialogOptions.SELECT_FROM_CAMERA:
            	listener.onSelectImageCameraClicked();
                break;
        }
    }

	private OnDialogItemSelectListener resolveListener() {
		if (sListener != null) {
			return sListener;
		}
		if (getParentFragment() instanceof OnDialogItemSelectListener) {
			return (OnDialogItemSelectListener) getParentFragment();
		}
		if (getActivity() instanceof OnDialogItemSelectListener) {
			return (OnDialogItemSelectListener) getActivity();
		}
		return null;
	}
	
	/** Callbacks for the items shown in the dialog. */  
	public interface OnDialogItemSelectListener {
	    
	    void onSelectImageGalleryClicked();
	    void onSelectImageCameraClicked();
	}
}
