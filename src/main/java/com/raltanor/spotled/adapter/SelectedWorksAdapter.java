/*
 * Keeps an ordered list of chosen works, each addressed by a key, and shows each one as a fixed
 * 70dp thumbnail in a RecyclerView row. Callers add items with addWorks and remove them by key
 * with deleteWorks, and each add or remove is reported to RecyclerView at the affected position.
 * Binding takes the item at the position, posts its image to the UI thread through the activity
 * held by ActivityManager, hides the name and tick views, and sizes the thumbnail, its shadow and
 * the card margins. getWorks and getLocalList read the list back in insertion order.
 */
package com.raltanor.spotled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.raltanor.spotled.R;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.manager.ActivityManager;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectedWorksAdapter extends RecyclerView.Adapter {

	private Context context;

	/**
	 * State for one row: the key used for lookup and removal, the work, optional raw image bytes
	 * that take priority over the work when drawing, and whether the caller marked the item local.
	 */
	private static class WorksItem {

		private byte[] data;

		private String key;

		private Works works;

		private boolean isLocal;

	}

	private static class ViewHolder extends RecyclerView.ViewHolder {

		View view;
		ConstraintLayout constraintLayout;
		ImageView imageView;
		TextView textView;
		TextView shadowView;
		MaterialCardView materialCardView;
		ImageView tickImage;

		public ViewHolder(@NonNull View view) {
			super(view);
			constraintLayout = view.findViewById(R.id.cl_layout);
			imageView = view.findViewById(R.id.iv_image);
			textView = view.findViewById(R.id.tv_name);
			shadowView = view.findViewById(R.id.tv_shadow);
			materialCardView = view.findViewById(R.id.mc_view);
			tickImage = view.findViewById(R.id.iv_tick);
			this.view = view;
		}

	}

	/**
	 * Rows in display order; the index here is the adapter position used in every notify call.
	 */
	private List<WorksItem> worksItemList = new ArrayList<>();

	public SelectedWorksAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Works> worksList) {
		notifyItemRangeChanged(0, worksList.size());
	}

	/**
	 * Removing reports the row gone and then rebinds every later row, so the item that slides into
	 * position 0 gets the start margin from setLayoutParams.
	 */
	public void deleteWorks(String key) {
		int position = getPosition(key);
		if (position == -1) {
			return;
		}
		worksItemList.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, worksItemList.size());
	}

	/**
	 * Appends at the end, so the new row's position is the list size minus one after the add;
	 * duplicate keys are not checked, and getPosition and deleteWorks then only ever find the
	 * first match.
	 */
	public void addWorks(@NonNull String key, @NonNull Works works, byte[] data, boolean isLocal) {
		WorksItem worksItem = new WorksItem();
		worksItem.key = key;
		worksItem.works = works;
		worksItem.isLocal = isLocal;
		worksItem.data = data;
		worksItemList.add(worksItem);
		notifyItemInserted(worksItemList.size() - 1);
	}

	public boolean contains(String key) {
		for (WorksItem worksItem : worksItemList) {
			if (worksItem.key.equals(key)) {
				return true;
			}
		}
		return false;
	}

	public List<Works> getWorks() {
		List<Works> works = new ArrayList<>();
		for (WorksItem worksItem : worksItemList) {
			works.add(worksItem.works);
		}
		return works;
	}

	/**
	 * Returns work ids, not keys, only for items added with isLocal true, in list order.
	 */
	public List<Integer> getLocalList() {
		List<Integer> locals = new ArrayList<>();
		for (WorksItem worksItem : worksItemList) {
			if (worksItem.isLocal) {
				locals.add(worksItem.works.getId());
			}
		}
		return locals;
	}

	/**
	 * Linear scan comparing stored keys with equals; -1 signals absence, which deleteWorks treats
	 * as a no-op.
	 */
	private int getPosition(String key) {
		for (int index = 0; index < worksItemList.size(); index++) {
			if (worksItemList.get(index).key.equals(key)) {
				return index;
			}
		}
		return -1;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_works, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		WorksItem worksItem = worksItemList.get(position);
		showImage(worksItem, viewHolder.imageView);
		viewHolder.textView.setVisibility(View.GONE);
		viewHolder.tickImage.setVisibility(View.GONE);
		setLayoutParams(viewHolder, worksItem);
	}

	@Override
	public int getItemCount() {
		return worksItemList.size();
	}

	/**
	 * Returning the position makes each row its own view type, so RecyclerView only reuses a
	 * holder for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * The background thread only posts back to the UI thread, so the drawing itself happens there;
	 * bytes win when present, otherwise the image is drawn from the Works object.
	 */
	private void showImage(final WorksItem worksItem, final ImageView imageView) {
		new Thread() {
			@Override
			public void run() {
				ActivityManager.getInstance().getActivity().runOnUiThread(() -> {
					if (worksItem.data == null) {
						ImageUtil.showImage(worksItem.works, imageView);
					} else {
						ImageUtil.showImage(worksItem.data, imageView);
					}
				});
			}
		}.start();

	}

	/**
	 * Example with 1dp equal to 3 px: the image becomes 210 by 210 px, the shadow 225 by 225 px,
	 * every card gets a 30 px end margin and only position 0 also gets a 30 px start margin,
	 * giving equal gaps at both ends of the row.
	 */
	private void setLayoutParams(ViewHolder viewHolder, WorksItem worksItem) {
		viewHolder.constraintLayout.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
		worksItem.works.getDevice();

		int imageWH = Utils.dp2px(context, 70);
		ViewGroup.LayoutParams imageParams = viewHolder.imageView.getLayoutParams();
		imageParams.width = imageWH;
		imageParams.height = imageWH;

		int deviation = Utils.dp2px(context, 5);
		ViewGroup.LayoutParams shadowParams = viewHolder.shadowView.getLayoutParams();
		shadowParams.width = imageParams.width + deviation;
		shadowParams.height = imageParams.height + deviation;

		ViewGroup.MarginLayoutParams cardViewParams = (ViewGroup.MarginLayoutParams) viewHolder.view.getLayoutParams();
		int horizontalMargin = Utils.dp2px(context, 10);
		cardViewParams.setMarginEnd(horizontalMargin);
		if (viewHolder.getAdapterPosition() == 0) {
			cardViewParams.setMarginStart(horizontalMargin);
		}
	}

}
