/*
 * Shows works of one type for the current device in a two-column staggered grid and applies a
 * tapped work as the selection. onCreateView builds the adapter, reads the device from DataHolder,
 * shows a loading dialog and runs initData through SyncTask; initData loads the list and hands it
 * to the adapter on the UI thread. selectedWorks also runs through SyncTask, filling the tapped
 * Works with its items and md5 before passing it to Utils.updateSelectWorks, and dismiss hides the
 * dialog on the UI thread.
 */
package com.raltanor.spotled.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.adapter.WorksAdapter;
import com.raltanor.spotled.databinding.FragmentClassifiedWorksBinding;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;
import com.raltanor.spotled.task.SyncTask;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedWorksFragment extends Fragment {

    private FragmentClassifiedWorksBinding binding;

    private Device mDevice;
    private LoadingDialog mLoadingDialog;
    private Activity mActivity;
    private WorksAdapter mAdapterWorks;
    private int mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentClassifiedWorksBinding.inflate(inflater, container,false);
        mAdapterWorks = new WorksAdapter(getContext(), new ArrayList<>(), true);
        mAdapterWorks.setListener(this::selectedWorks);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        binding.rvWorks.setLayoutManager(layoutManager);
        binding.rvWorks.setAdapter(mAdapterWorks);

        mActivity = getActivity();
        // initData reads col and row from this device, so a Device must be stored in DataHolder
        // under this key before the fragment is created.
        mDevice = (Device) DataHolder.getInstance().getData("device");

        mLoadingDialog = Utils.showLoadingDialog(getContext());
        // Started only after the adapter, binding and mActivity are set, since initData uses all
        // three.
        new SyncTask(this::initData).execute();

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        Bundle arguments = getArguments();
        // Without arguments the type falls back to 2; with arguments that lack the key,
        // Bundle.getInt returns 0.
        mType = arguments == null ? 2 : arguments.getInt("data");
        List<Works> works = ApplicationContext.getInstance().getWorksManager().getWorksOfType(mType, mDevice.getCol(), mDevice.getRow());

        // Adapter and view updates go through runOnUiThread because initData is run by SyncTask.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterWorks.setData(works, new ArrayList<>());
                // An empty list shows the no-works text; one or more works hide it.
                binding.tvNoWork.setVisibility(works.size() > 0 ? View.GONE : View.VISIBLE);
                Utils.dismiss(mLoadingDialog);
            }
        });
    }

    private void selectedWorks(Works works, int position) {
        // Each tap replaces mLoadingDialog with a new dialog, and dismiss hides whichever dialog
        // is stored when it runs.
        mLoadingDialog = Utils.showLoadingDialog(getContext());
        new SyncTask(new SyncTask.SyncTaskListener() {
            @Override
            public void onEvent() {
                // Image bytes are taken by adapter position, so they belong to the same entry that
                // was tapped.
                byte[] image = mAdapterWorks.getImageData(position);
                SingleWork[] singleWorks = ApplicationContext.getInstance().getWorksManager().getSingleWork(works.getId());
                // Items are set first, so getMd5 receives the Works with its items already filled.
                works.setItems(singleWorks);
                works.setMd5(Utils.getMd5(works));
                Utils.updateSelectWorks(works, image, true);
                dismiss();
            }
        }).execute();
    }

    private void dismiss() {
        // Hiding is posted to the UI thread because dismiss is called from inside the SyncTask
        // event.
        mActivity.runOnUiThread(() -> Utils.hideLoadingDialog(mLoadingDialog));
    }
}
