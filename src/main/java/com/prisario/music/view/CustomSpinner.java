package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * A drop-down chooser drawn as text with a small arrow. A tap opens the entries in a popup
 * list; picking one shows it as the text and reports its position.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int arrowSize;
    private String[] entries = new String[0];
    private int selectedPosition;
    private ListPopupWindow popup;
    private AdapterView.OnItemClickListener itemClickListener;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowSize = (int) (8 * getResources().getDisplayMetrics().density);
        // Room for the arrow at the end.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowSize * 2, getPaddingBottom());
        setOnClickListener(this);
    }

    /**
     * Takes the entries from a string array and shows the first one.
     */
    public void setEntriesResourceId(int stringArrayRes) {
        entries = getResources().getStringArray(stringArrayRes);
        selectedPosition = 0;
        setText(entries.length > 0 ? entries[0] : "");
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View v) {
        if (entries.length == 0) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(this);
        }
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.dismiss();
        selectedPosition = position;
        setText(entries[position]);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A small downward triangle in the text colour, centred in the end padding.
        arrowPaint.setColor(getCurrentTextColor());
        float cx = getWidth() - getPaddingRight() + arrowSize;
        float cy = getHeight() / 2f;
        arrow.reset();
        arrow.moveTo(cx - arrowSize / 2f, cy - arrowSize / 4f);
        arrow.lineTo(cx + arrowSize / 2f, cy - arrowSize / 4f);
        arrow.lineTo(cx, cy + arrowSize / 4f);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}
