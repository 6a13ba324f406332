// Stand-in for WheelView 1.3.x (com.wx.wheelview WheelView): a plain vertical list; tapping a row selects it.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /** -1 keeps the row's own value. Text sizes are in sp. */
    public static class WheelViewStyle {
        public int backgroundColor = -1;
        public int textColor = -1;
        public int selectedTextColor = -1;
        public int textSize = -1;
        public int selectedTextSize = -1;
    }

    private int mWheelSize = 3;
    private int mSelection = 0;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private BaseWheelAdapter<T> mWheelAdapter;
    private List<T> mList;
    private OnWheelItemSelectedListener<T> mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Scrolling here never changes the selection or calls the listener; only a tap does,
        // whereas the library's wheel selects the row that scrolling settles in the middle.
        setOnItemClickListener((parent, view, position, id) -> {
            setSelection(position);
            if (mListener != null) mListener.onItemSelected(position, mWheelAdapter.getItem(position));
        });
    }

    /** Number of rows shown at once. */
    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        requestLayout();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        if (style.backgroundColor != -1) setBackgroundColor(style.backgroundColor);
        invalidateViews();
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        if (mList != null) adapter.setData(mList);
        setAdapter(adapter);
    }

    public void setWheelData(List<T> list) {
        mList = list;
        if (mWheelAdapter != null) mWheelAdapter.setData(list);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /** Selects the row at position, as a tap does, and scrolls it to the middle. */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        super.setSelection(Math.max(0, position - mWheelSize / 2));
        invalidateViews();
    }

    public int getSelection() {
        return mSelection;
    }

    /** Colours and sizes the row's text by the style, as selected or not. */
    public void applyStyle(View row, int position) {
        TextView text = findText(row);
        if (text == null) return;
        boolean selected = position == mSelection;
        int color = selected ? mStyle.selectedTextColor : mStyle.textColor;
        int size = selected ? mStyle.selectedTextSize : mStyle.textSize;
        if (color != -1) text.setTextColor(color);
        if (size != -1) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mWheelAdapter != null
                && mWheelAdapter.getCount() > 0) {
            View row = mWheelAdapter.getView(0, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), resolveSize(row.getMeasuredHeight() * mWheelSize, heightMeasureSpec));
        }
    }
}
