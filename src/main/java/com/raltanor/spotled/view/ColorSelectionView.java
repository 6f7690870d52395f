/*
 * A custom view showing one colour as a rounded card inside an oval background that marks the
 * checked state. The host must call init(colorId, width, height) after construction; only then are
 * the child views built and setChecked usable.
 */
package com.raltanor.spotled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class ColorSelectionView extends FrameLayout {

  private Context context;
  /**
   * A colour value, passed through Utils.rgb before it becomes the card's background.
   */
  private int colorId;
  private int wdith;
  private int height;
  private boolean isChecked;

  private RelativeLayout relativeLayout;

  public ColorSelectionView(Context context) {
    this(context, null);
  }

  public ColorSelectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public void init(int colorId, int wdith, int height) {
    this.colorId = colorId;
    this.wdith = wdith;
    this.height = height;
    init();
  }

  public void setChecked(boolean isChecked) {
    this.isChecked = isChecked;
    // Swaps the oval drawable; relativeLayout exists only after init, so calling this earlier
    // fails.
    relativeLayout.setBackgroundResource(isChecked ? R.drawable.shape_oval_353535 : R.drawable.shape_oval_b5b5b5);
  }

  public int getColorId() {
    return colorId;
  }

  public boolean isChecked() {
    return isChecked;
  }

  private void init() {
    ImageView imgColor = new ImageView(context);
    imgColor.setBackgroundColor(Utils.rgb(colorId));

    CardView cardView = new CardView(context);
    cardView.setRadius(50f); // cardView 圆角
    cardView.setElevation(0f); //阴影大小
    cardView.addView(imgColor);

    relativeLayout = new RelativeLayout(context);
    // Starts with the unchecked drawable, matching the false default of isChecked.
    relativeLayout.setBackgroundResource(R.drawable.shape_oval_b5b5b5);
    RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(wdith, height);
    int padding = Utils.dp2px(context, 2);
    // The 2dp margin leaves a band of the oval background visible around the card, forming the
    // ring.
    paramsLayout.setMargins(padding, padding, padding, padding);
    relativeLayout.addView(cardView, paramsLayout);

    int checkSize = Utils.dp2px(context, 5);
    RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(checkSize, checkSize);
    paramsImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    paramsImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    paramsImage.addRule(RelativeLayout.CENTER_HORIZONTAL);

    // The outer layout is the card's size plus the margin on each side, so the ring is even.
    addView(relativeLayout, new LayoutParams(wdith + 2 * padding, height + 2 * padding));
  }
}
