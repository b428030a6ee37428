/*
 * A shared confirm/cancel dialog whose title, message, button text and optional checkbox row are
 * filled in by a DialogPresenter, chosen from the integer mode in the arguments. Extra DialogData
 * travels through ArgumentStore under a fixed key instead of the Bundle. onCreateView takes it
 * back, and onSaveInstanceState stores it again for recreation. The presenter is attached once the
 * views exist, handles OK through onConfirm and is detached in onDestroyView; if no presenter is
 * created, the dialog dismisses itself.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialog;
import theme.Theme;

import app.binding.DialogData;
import app.binding.DialogPresenter;

import music.mp3.audioplayer.R;

import util.ArgumentStore;
import util.TintUtil;

public class CommonDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleText;
    private TextView messageText;
    private View extraLayout;
    /**
     * Checkbox icon in the extra row; its selected state holds the user's choice and is read by
     * the presenter through getDeleteSelect.
     */
    private AppCompatImageView deleteSelect;
    private TextView okButton;
    private View rootView;
    private DialogPresenter presenter;
    private DialogData dialogData;

    /**
     * Passes only the mode; onCreateView still reads ArgumentStore for this dialog too.
     */
    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static CommonDialog newInstanceWithData(int mode, DialogData data) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        // the data is handed over through a static store, not through the arguments bundle
        if (data != null) {
            ArgumentStore.put("BaseDialogBinding_DATA", data);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean bindTaggedView(Theme theme, Object tag, View view) {
        // message color
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
            return true;
        }
        // box select
        if ("dialogSelectBox".equals(tag)) {
            // Views with this tag that are not ImageViews are still reported as handled and get no
            // tint.
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(
                        (ImageView) view,
                        TintUtil.createColorStateList(
                                theme.getTextColor(), theme.getAccentColor()));
            }
            return true;
        }
        return super.bindTaggedView(theme, tag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleText = rootView.findViewById(R.id.dialog_title);
        messageText = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelect = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden; a presenter shows it with setExtraLayoutVisible.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            final int mode = arguments.getInt("mode");
            // dialogData can be null here, which onSaveInstanceState allows for.
            dialogData = (DialogData) ArgumentStore.get("BaseDialogBinding_DATA", true);

            presenter = DialogPresenter.create(mode, dialogData);
        }
        // attach runs only after every view field is set, because presenters call setters such as
        // setTitle that use them. With no arguments Bundle, or with create returning null, the
        // dialog closes instead.
        if (null != presenter) {
            presenter.attach(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detach runs before the base teardown, while the views still exist.
        if (null != presenter) {
            presenter.detach(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            // Confirmation is left to the presenter; this method does not dismiss.
            presenter.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Tapping anywhere on the extra row flips the checkbox.
            deleteSelect.setSelected(!deleteSelect.isSelected());
        }
    }

    public Activity getHostActivity() {
        return activity;
    }

    public AppCompatImageView getDeleteSelect() {
        return deleteSelect;
    }

    /**
     * These setters rely on onCreateView having already assigned the view fields.
     */
    public void setMessage(int messageId) {
        setMessage(activity.getString(messageId));
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setButtonText(int resId) {
        setButtonText(activity.getString(resId));
    }

    public void setButtonText(String text) {
        okButton.setText(text);
    }

    public void setExtraLayoutVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // put the data back so that a recreated dialog can take it again
        if (null != dialogData) {
            ArgumentStore.put("BaseDialogBinding_DATA", dialogData);
        }
    }
}
