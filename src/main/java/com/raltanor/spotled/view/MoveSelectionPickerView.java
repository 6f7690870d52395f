/*
 * Wraps a pickerview OptionsPickerView, built from a custom layout and shown as a bottom sheet,
 * whose buttons drive an editing session on a GridSquareView. The constructor builds and shows the
 * sheet and then sets the initial state: whole scope, canvas mode, scope and operation rows
 * visible. isOverall holds the scope, and isCanvas, isMoved and isCopied hold the mode; clear()
 * resets all three before one is set. Each mode method returns early when its mode is already
 * active, otherwise calls the matching GridSquareView method with the current scope and highlights
 * its label. Confirm sets isConfirm, calls saveMove(true) and dismisses, and any other dismissal
 * calls saveMove(false).
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class MoveSelectionPickerView implements View.OnClickListener{

    private OptionsPickerView optionsPickerView;
    private GridSquareView mGridSquareView;
    private Context context;
    private ConstraintLayout mLayoutScope;
    private ConstraintLayout mLayoutOperation;
    private TextView mTextOverall;
    private TextView mTextArea;
    private TextView mTextAreaPrompt;
    private TextView mTextCanvas;
    private TextView mTextMove;
    private TextView mTextCopy;
    private TextView mTextRotate;
    private TextView mTextSize;
    private ImageView mImageClockwise;
    private ImageView mImageCounterclockwise;

    /**
     * Lets the dismiss listener tell a confirm from any other dismissal; only the confirm branch
     * in onClick sets it.
     */
    private boolean isConfirm;

    /**
     * Starts in whole scope and canvas mode, matching the canvas label highlighted at the end of
     * the constructor.
     */
    private boolean isOverall = true;
    private boolean isCanvas = true;
    private boolean isMoved;
    private boolean isCopied;
    private boolean isRotated;

    public MoveSelectionPickerView(Context context, GridSquareView gridSquareView) {
        this.context = context;
        this.mGridSquareView = gridSquareView;

        OnOptionsSelectListener optionsSelectListener = (options1, options2, options3, v) -> {

        };
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(context, optionsSelectListener);
        // The fields assigned in this callback are used by updateView, updateTextColor, showLayout
        // and setSize at the end of the constructor, so those calls rely on it having run by then.
        optionsPickerBuilder.setLayoutRes(R.layout.layout_move_operation, new CustomListener() {
            @Override
            public void customLayout(View v) {

                mLayoutScope = v.findViewById(R.id.cl_scope);
                mLayoutOperation = v.findViewById(R.id.cl_operation);
                mTextOverall = v.findViewById(R.id.tv_overall);
                mTextArea = v.findViewById(R.id.tv_area);
                mTextAreaPrompt = v.findViewById(R.id.tv_area_prompt);
                mTextCanvas = v.findViewById(R.id.tv_canvas);
                mTextMove = v.findViewById(R.id.tv_move);
                mTextCopy = v.findViewById(R.id.tv_copy);
                mTextRotate = v.findViewById(R.id.tv_rotate);
                mTextSize = v.findViewById(R.id.tv_size);

                mImageClockwise = v.findViewById(R.id.iv_clockwise);
                mImageCounterclockwise = v.findViewById(R.id.iv_counterclockwise);
                View imageReduce = v.findViewById(R.id.iv_reduce);
                View imageIncrease = v.findViewById(R.id.iv_increase);

                View btnConfirm = v.findViewById(R.id.btn_confirm);
                View btnCancel = v.findViewById(R.id.btn_cancel);

                Utils.setBlackHeight(context, v);

                //Click listener
                mTextOverall.setOnClickListener(MoveSelectionPickerView.this);
                mTextArea.setOnClickListener(MoveSelectionPickerView.this);
                mTextAreaPrompt.setOnClickListener(MoveSelectionPickerView.this);
                mTextCanvas.setOnClickListener(MoveSelectionPickerView.this);
                mTextMove.setOnClickListener(MoveSelectionPickerView.this);
                mTextCopy.setOnClickListener(MoveSelectionPickerView.this);
                mTextRotate.setOnClickListener(MoveSelectionPickerView.this);
                mImageClockwise.setOnClickListener(MoveSelectionPickerView.this);
                mImageCounterclockwise.setOnClickListener(MoveSelectionPickerView.this);

                imageReduce.setOnClickListener(MoveSelectionPickerView.this);
                imageIncrease.setOnClickListener(MoveSelectionPickerView.this);

                btnConfirm.setOnClickListener(MoveSelectionPickerView.this);
                // The cancel button is hidden, leaving confirm as this layout's way to end the
                // session, and outside taps are turned off below.
                btnCancel.setVisibility(View.GONE);
            }
        });
        optionsPickerBuilder.setOutSideCancelable(false);
        optionsPickerView = optionsPickerBuilder.build();
        optionsPickerView.show();
        optionsPickerView.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                // Any dismissal that did not come through confirm calls saveMove(false).
                if (!isConfirm) {
                    mGridSquareView.saveMove(false);
                }
            }
        });

        // When the picker has a dialog container, its parent is stretched to full width, wrapped
        // to content height and pinned to the bottom.
        ViewGroup rootView = optionsPickerView.getDialogContainerLayout();
        if(rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        updateView();
        updateTextColor(mTextCanvas);
        showLayout(true);
        mGridSquareView.setSourceData();
        setSize(mGridSquareView.getScale());
    }

    /**
     * The scale string is shown with a percent sign, e.g. "100" becomes "100%".
     */
    public void setSize(String size) {
        mTextSize.setText(size + "%");
    }

    /**
     * Dispatches on view id; the size buttons pass true to useScale for reduce and false for
     * increase, and the rotation arrows pass true for clockwise.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_overall) {
            whole(true);
        } else if (v.getId() == R.id.tv_area) {
            whole(false);
        } else if (v.getId() == R.id.tv_canvas) {
            canvas();
        } else if (v.getId() == R.id.tv_move) {
            move();
        } else if (v.getId() == R.id.tv_copy) {
            copy();
        } else if (v.getId() == R.id.tv_rotate) {
            rotate();
        } else if (v.getId() == R.id.iv_clockwise) {
            mGridSquareView.rotate(true);
        } else if (v.getId() == R.id.iv_counterclockwise) {
            mGridSquareView.rotate(false);
        } else if (v.getId() == R.id.iv_reduce) {
            mGridSquareView.useScale(true);
        } else if (v.getId() == R.id.iv_increase) {
            mGridSquareView.useScale(false);
        } else if (v.getId() == R.id.btn_confirm) {
            isConfirm = true;
            mGridSquareView.saveMove(true);
            optionsPickerView.dismiss();
        }
    }

    /**
     * Switching scope reapplies the current mode under the new scope: the active flag is cleared
     * first so the guard in move() or copy() lets the call through. For example, in move mode
     * tapping the area label sets isOverall to false, clears isMoved and then calls
     * mGridSquareView.move(false). Otherwise, for canvas mode or after a rotate, isCanvas is
     * cleared and canvas() reruns, even though area scope hides the canvas label.
     */
    private void whole(boolean isOverall) {
        this.isOverall = isOverall;
        updateView();

        if (isMoved) {
            isMoved = false;
            move();
        } else if (isCopied) {
            isCopied = false;
            copy();
        } else {
            isCanvas = false;
            canvas();
        }
    }

    /**
     * Like move() and copy(), this returns early when the mode is already active, so a repeated
     * tap does not call the GridSquareView again.
     */
    private void canvas() {
        if (isCanvas) return;
        clear();
        isCanvas = true;
        mGridSquareView.canvas(isOverall);
        updateTextColor(mTextCanvas);
    }

    private void move() {
        if (isMoved) return;
        clear();
        isMoved = true;
        mGridSquareView.move(isOverall);
        updateTextColor(mTextMove);
    }

    private void copy() {
        if (isCopied) return;
        clear();
        isCopied = true;
        mGridSquareView.copy(isOverall);
        updateTextColor(mTextCopy);
    }

    /**
     * Has no guard and sets no mode flag; it calls the GridSquareView and then switches the sheet
     * to show only the rotation arrows.
     */
    private void rotate() {
        mGridSquareView.rotation(isOverall);
        showLayout(false);
    }

    /**
     * Highlights the active scope label, shows the area prompt only for area scope and shows the
     * canvas option only for whole scope.
     */
    private void updateView() {
        int titleNormalColor = context.getColor(R.color.color_353535);
        int titleSpecialColor = context.getColor(R.color.color_FA6400);

        mTextOverall.setTextColor(isOverall ? titleSpecialColor : titleNormalColor);
        mTextArea.setTextColor(isOverall ? titleNormalColor : titleSpecialColor);
        mTextAreaPrompt.setVisibility(isOverall ? View.GONE : View.VISIBLE);
        mTextCanvas.setVisibility(isOverall ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets all four operation labels to the normal color, then marks the given one, so exactly
     * one of them is highlighted.
     */
    private void updateTextColor(TextView textView) {
        int textNormalColor = context.getColor(R.color.color_353535);
        int textSpecialColor = context.getColor(R.color.color_FA6400);

        mTextCanvas.setTextColor(textNormalColor);
        mTextMove.setTextColor(textNormalColor);
        mTextCopy.setTextColor(textNormalColor);
        mTextRotate.setTextColor(textNormalColor);

        textView.setTextColor(textSpecialColor);
    }

    /**
     * true shows the scope and operation rows and hides the arrows; false does the reverse, and
     * only the constructor calls it with true.
     */
    private void showLayout(boolean isShowScope) {
        mLayoutScope.setVisibility(isShowScope ? View.VISIBLE : View.GONE);
        mLayoutOperation.setVisibility(isShowScope ? View.VISIBLE : View.GONE);
        mImageClockwise.setVisibility(isShowScope ? View.GONE : View.VISIBLE);
        mImageCounterclockwise.setVisibility(isShowScope ? View.GONE : View.VISIBLE);
    }

    /**
     * Called before a mode flag is set, so at most one of canvas, move and copy is marked active.
     */
    private void clear() {
        isCanvas = false;
        isMoved = false;
        isCopied = false;
    }

}
