/*
 * Shows a modal colour chooser built on the pickerview options dialog and reports either a colour
 * or a cancel through OnChangeListener. The constructor inflates a custom layout, wires three
 * inputs (a colour picker, a swatch grid and three RGB seek bars), and shows the dialog at once.
 * Every input writes the shared selectedColor, and setTextColor mirrors that value into the
 * preview swatch and the grid selection. Each dismissal ends in dismiss(), which reports a confirm
 * unless cancel() has cleared isConfirm first.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.ColorAdapter;
import com.raltanor.spotled.util.Utils;

public class ColorSelectionPickerView {

  private Context context;
  private OptionsPickerView optionsPickerView;
  private OnChangeListener listener;

  private ConstraintLayout mLayoutRGB;
  private com.raltanor.spotled.view.colorpicker.ColorPickerView mColorPickerView;
  private ColorAdapter mAdapterColor;
  private ShapeTextView mTextColor;
  private TextView mTextR;
  private TextView mTextG;
  private TextView mTextB;
  private SeekBar mSeekBarR;
  private SeekBar mSeekBarG;
  private SeekBar mSeekBarB;

  /**
   * Packed RGB in the low 24 bits, the layout setSeekBar unpacks; starts as white with a zero top
   * byte.
   */
  private int selectedColor = 0x00ffffff;
  /**
   * Starts true, so a dismiss that cancel() did not precede, such as the confirm button's, is
   * reported as a confirmation.
   */
  private boolean isConfirm = true;
  /**
   * Read only when isConfirm is false, to tell the listener whether the cancel came from the
   * absorb-colour icon.
   */
  private boolean isAbsorbColor;

  public void setListener(OnChangeListener listener) {
    this.listener = listener;
  }

  public interface OnChangeListener {

    void onCanceled(boolean isAbsorb);

    void onConfirmed(int color);
  }

  public ColorSelectionPickerView(Context context, boolean isShowAbsorbColor) {
    this.context = context;
    // The selection callback is left empty; the result reaches the caller through the dismiss
    // listener instead.
    OptionsPickerBuilder builder = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int options1, int option2, int options3, View v) {

      }
    });
    builder.setLayoutRes(R.layout.layout_color_selection, new CustomListener() {
      @Override
      public void customLayout(View rootView) {
        Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(v -> cancel(false));
        // Confirm only dismisses; isConfirm is still true, so the dismiss listener calls
        // onConfirmed with selectedColor.
        btnConfirm.setOnClickListener(v -> optionsPickerView.dismiss());

        ImageView ivAbsorbColor = (ImageView) rootView.findViewById(R.id.iv_absorb_color);
        ivAbsorbColor.setOnClickListener(v -> cancel(true));
        ivAbsorbColor.setVisibility(isShowAbsorbColor ? View.VISIBLE : View.GONE);

        mLayoutRGB = rootView.findViewById(R.id.cl_rgb);
        mColorPickerView = rootView.findViewById(R.id.color_picker_view);
        // Picker colours go through Utils.rgbToInt before being stored, so selectedColor keeps the
        // same packed form the seek bars produce.
        mColorPickerView.setOnColorChangedListener(color -> setTextColor(Utils.rgbToInt(color)));

        RadioGroup groupColor = (RadioGroup) rootView.findViewById(R.id.rg_color);
        groupColor.setOnCheckedChangeListener((group, checkedId) -> switchColor(group, checkedId));

        RecyclerView rvColor = rootView.findViewById(R.id.rv_color);
        mAdapterColor = new ColorAdapter(context);
        mAdapterColor.setListener(color -> setColor(color));
        int spanCount = 5;
        rvColor.setLayoutManager(new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false));
        rvColor.setAdapter(mAdapterColor);

        mTextColor = rootView.findViewById(R.id.tv_color);
        mTextR = rootView.findViewById(R.id.tv_r);
        mTextG = rootView.findViewById(R.id.tv_g);
        mTextB = rootView.findViewById(R.id.tv_b);
        mSeekBarR = rootView.findViewById(R.id.sb_r);
        mSeekBarG = rootView.findViewById(R.id.sb_g);
        mSeekBarB = rootView.findViewById(R.id.sb_b);
        setSeekBarChangeListener(mSeekBarR, mTextR);
        setSeekBarChangeListener(mSeekBarG, mTextG);
        setSeekBarChangeListener(mSeekBarB, mTextB);
        showColor(false);
        Utils.setBlackHeight(context, rootView);
      }
    });
    // An outside tap cannot end the choice; it ends through the buttons, the absorb icon or a
    // direct dismiss.
    builder.setOutSideCancelable(false);
    optionsPickerView = builder.build();
    // Routes every dismissal, confirm or cancel, through dismiss() so the listener hears the
    // outcome.
    optionsPickerView.setOnDismissListener(o -> dismiss());
    optionsPickerView.show();
  }

  /**
   * Needs the views bound in customLayout. Pushing the colour into the seek bars fires their
   * listeners, which rebuild selectedColor from all three bars and refresh the swatch and grid.
   */
  public void setColor(int color) {
    this.selectedColor = color;
    setSeekBar(selectedColor);
    setColorPickerView(selectedColor);
  }

  // 设置颜色
  private void setTextColor(int color) {
    this.selectedColor = color;
    mTextColor.setShapeBgDefaultColor(Utils.rgb(selectedColor));
    mAdapterColor.setSelected(selectedColor);
  }

  private void setColorPickerView(int color) {
    mColorPickerView.setColor(Utils.rgb(color));
  }

  /**
   * Splits the packed value into channels: for 0x123456 the bars get 18, 52 and 86. Each
   * setProgress that changes a value fires onProgressChanged, so selectedColor holds mixed values
   * until blue is set.
   */
  private void setSeekBar(int color) {
    mSeekBarR.setProgress((0x00ff0000 & color) >> 16);
    mSeekBarG.setProgress((0x0000ff00 & color) >> 8);
    mSeekBarB.setProgress((0x000000ff & color));
  }

  private void setSeekBarChangeListener(SeekBar seekBar, final TextView textView) {
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        textView.setText(String.valueOf(progress));
        // Reads all three bars, not only the one that moved, so any bar's change yields the full
        // current colour.
        int r = mSeekBarR.getProgress();
        int g = mSeekBarG.getProgress();
        int b = mSeekBarB.getProgress();
        selectedColor = Utils.rgbToInt(Color.rgb(r, g, b));
        setTextColor(selectedColor);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
  }

  // 显示颜色选择器 isRGB   false 选择框   true Seek
  private void showColor(boolean isRGB) {
    // The picker becomes INVISIBLE rather than GONE, so it keeps its space while the RGB panel is
    // shown.
    mColorPickerView.setVisibility(isRGB ? View.INVISIBLE : View.VISIBLE);
    mLayoutRGB.setVisibility(isRGB ? View.VISIBLE : View.GONE);
  }

  private void switchColor(RadioGroup group, int checkedId) {
    // Before a mode is revealed, its controls are loaded from selectedColor, so a colour chosen in
    // the other mode carries over.
    boolean isRGB = (checkedId == R.id.rb_rgb);
    if (isRGB) {
      setSeekBar(selectedColor);
    } else {
      setColorPickerView(selectedColor);
    }
    showColor(isRGB);
  }

  private void dismiss() {
    if (listener == null) {
      return;
    }
    if (isConfirm) {
      listener.onConfirmed(selectedColor);
    } else {
      listener.onCanceled(isAbsorbColor);
    }
  }

  private void cancel(boolean isAbsorb) {
    // The flags must be set before dismissing, because the dismiss listener reads them.
    isConfirm = false;
    isAbsorbColor = isAbsorb;
    optionsPickerView.dismiss();
  }
}
