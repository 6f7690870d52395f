/*
 * Shows fonts from the server beside those stored locally through FontManager, and lets the user
 * download, update or delete them. A Device parsed from the JSON "data" extra is handed to the
 * adapter. The list is drawn first from local fonts alone, then redrawn once the server list
 * arrives. Every successful download, update or delete redraws it again from serverFontList and a
 * fresh local query.
 */
package com.raltanor.spotled.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.FontAdapter;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.Font;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.manager.FontManager;
import com.raltanor.spotled.util.FileUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;
import com.raltanor.spotled.view.DownloadFontDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体界面
 */
public class FontActivity extends BaseActivity {

    private RecyclerView mRecyclerFont;

    private FontAdapter mFontAdapter;

    /**
     * Empty until getFont succeeds; if that request fails or the server returns a non-zero code,
     * the list keeps showing local fonts only.
     */
    private List<Font> serverFontList = new ArrayList<>(); // 服务器发来的字体

    private Device device;

    @Override
    protected int getContentView() {
        return R.layout.activity_font;
    }

    @Override
    protected int getTitleBar() {
        return R.string.title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    // 初始化View
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            // Without extras device stays null and the adapter receives null.
            device = Utils.parseJsonToObj(data, Device.class);
        }

        mRecyclerFont = findViewById(R.id.rv_font);
        mFontAdapter = new FontAdapter(this, device, new ArrayList<>());
        mFontAdapter.setListener(new FontAdapter.OnClickListener() {
            @Override
            public void onDownloadedClicked(Font font) {
                download(font, false);
            }

            @Override
            public void onDeletedClicked(Font font) {
                delete(font);
            }

            @Override
            public void onUpdatedClicked(Font font) {
                download(font, true);
            }
        });
        mRecyclerFont.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerFont.setAdapter(mFontAdapter);

        // Called before the request so local fonts are visible at once instead of waiting for the
        // network.
        setFontData();
        getFont(); // 获取字体
        setTitle("");
    }

    // 获取服务器字体
    private void getFont() {
        RetrofitClient.getInstance().getApi().font()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(bean -> {
                    if (bean.getCode() != 0) {
                        ToastUtil.show(bean.getMsg());
                        return;
                    }
                    serverFontList = bean.getData().getList();
                    setFontData();
                }, throwable -> {
                });
    }

    // 下载字体
    private void download(Font font, boolean isRenew) {
        // The dialog downloads this copy f, and the manager records it; neither the adapter's font
        // object nor the font passed back to onDownloadDone is used.
        Font f = Utils.parseObject(font, Font.class);
        DownloadFontDialog downloadFontDialog = new DownloadFontDialog(this);
        downloadFontDialog.setOperationFont(true);
        Context context = this;
        downloadFontDialog.setListener(new DownloadFontDialog.DownloadFontListener() {
            @Override
            public void onDownloadDone(int code, Font font) {
                // A download code of 0 is replaced by the manager's result, so success is shown
                // only when both the download and the add or update return 0. For example, a
                // download code of 0 followed by an updateFont result of 1 shows update_failed.
                if (code == 0) {
                    FontManager fontManager = ApplicationContext.getInstance().getFontManager();
                    if (isRenew) {
                        code = fontManager.updateFont(f);
                    } else {
                        code = fontManager.addFont(f);
                    }
                }
                if (code != 0) {
                    ToastUtil.show(context, isRenew ? R.string.update_failed : R.string.download_failed);
                    return;
                }
                setFontData();
                ToastUtil.show(context, isRenew ? R.string.update_successful : R.string.download_successful);
            }
        });
        downloadFontDialog.downloadFont(f);
    }

    // 删除字体
    private void delete(Font font) {
        // The record is removed first. The font file is deleted and the list redrawn only when
        // that returns 0, while the toast is chosen from the code in every case.
        int code = ApplicationContext.getInstance().getFontManager().deleteFont(font);
        if (code == 0) {
            setFontData();
            FileUtil.deleteFont(this, font);
        }
        ToastUtil.deleteToast(this, code);
    }

    private void setFontData() {
        // Queried fresh on each call, so a font just added, updated or deleted through FontManager
        // is reflected right away.
        List<Font> localFont = ApplicationContext.getInstance().getFontManager().getFontAll();
        mFontAdapter.setFont(serverFontList, localFont);
    }
}
