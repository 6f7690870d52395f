/*
 * Lets the user enter a prompt, choose a resolution and a style, and request AI-generated images.
 * A service-address request decides the flow. Type 2 is treated as foreign: the style list is
 * hidden, "*" in the resolution becomes "x", one request is made and the reply is read as a list
 * of image URLs. Any other case, including no address, polls every 60 seconds with the chosen
 * style and keeps the returned task id in the same request object until image URLs arrive. Tapping
 * a result saves it to the gallery and opens the clip screen, and then the graffiti screen if the
 * clip screen returns result code 1.
 */
package com.raltanor.spotled.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.raltanor.spotled.ApplicationContext;
import com.raltanor.spotled.Constants;
import com.raltanor.spotled.R;
import com.raltanor.spotled.adapter.ImageAdapter;
import com.raltanor.spotled.adapter.LabelAdapter;
import com.raltanor.spotled.entity.Device;
import com.raltanor.spotled.entity.GeneratePicture;
import com.raltanor.spotled.entity.ImageUrl;
import com.raltanor.spotled.entity.ServiceAddress;
import com.raltanor.spotled.http.RetrofitClient;
import com.raltanor.spotled.http.RxScheduler;
import com.raltanor.spotled.util.DataHolder;
import com.raltanor.spotled.util.ImageUtil;
import com.raltanor.spotled.util.ToastUtil;
import com.raltanor.spotled.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

/**
 * AI生成图片
 */
public class AIActivity extends BaseActivity
{
    private EditText        mEditText;
    private RecyclerView    mRecyclerStyle;
    private RecyclerView    mRecyclerImage;
    private LabelAdapter    mAdapterResolution;
    private LabelAdapter    mAdapterStyle;
    private ImageAdapter    mAdapterImage;
    private ImageView       mImageViewLoading;
    /**
     * The polling subscription. It is disposed when images arrive, when the service returns an
     * error code, or before a new generate starts polling.
     */
    private Disposable      mDisposable;
    /**
     * Null until the address request returns code 0. While it is null, generate refuses to run and
     * fetches the address again.
     */
    private ServiceAddress  mServiceAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        mEditText = findViewById(R.id.et_text);
        mRecyclerStyle = findViewById(R.id.rv_style);
        RecyclerView recyclerResolution = findViewById(R.id.rv_resolution);
        mRecyclerImage = findViewById(R.id.rv_image);
        TextView textGenerate = findViewById(R.id.tv_generate);
        textGenerate.setOnClickListener(v -> generate());
        mImageViewLoading = findViewById(R.id.iv_loading);
        Glide.with(this).load(Integer.valueOf(R.mipmap.gif_loading)).into(mImageViewLoading);

        {
            mAdapterResolution = new LabelAdapter(this);
            recyclerResolution.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerResolution.setAdapter(mAdapterResolution);
        }

        {
            mAdapterStyle = new LabelAdapter(this);
            mAdapterStyle.initStyle();
            mRecyclerStyle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerStyle.setAdapter(mAdapterStyle);
            // The style list starts hidden. showStyle later decides whether it is shown.
            mRecyclerStyle.setVisibility(View.GONE);
        }

        getServiceAddress();
        showLoading(false);
        setTitle("");
    }

    /**
     * 获取服务地址
     */
    private void getServiceAddress()
    {
        // The address request sends an empty JSON object as its body.
        RequestBody requestBody = RequestBody.create("{}", Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().getServiceAddress(requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(baseEntity ->
                {
                    int code = baseEntity.getCode();

                    if (code == 0)
                    {
                        mServiceAddress = baseEntity.getData();
                    }
                    // Runs after success, a non-zero code and a request error alike, so the
                    // resolution list is always filled. With no address, the domestic resolutions
                    // and the style list are shown.
                    showStyle();
                }, throwable -> showStyle());
    }

    /**
     * 显示样式
     */
    private void showStyle()
    {
        int visibility = View.VISIBLE;

        if (isForeign())
        {
            visibility = View.GONE;
        }

        mRecyclerStyle.setVisibility(visibility);
        mAdapterResolution.initResolution(isForeign());
    }

    /**
     * 是否海外
     *
     * @return 返回true是海外
     */
    private boolean isForeign()
    {
        // Only a loaded address with type 2 counts as foreign. A null address or any other type
        // takes the domestic path.
        return mServiceAddress != null && mServiceAddress.getType() == 2;
    }

    /**
     * 生成
     */
    private void generate()
    {
        Utils.hideSoftKeyboard(this, mEditText);

        if (!Utils.isNetwork(this))
        {
            ToastUtil.show("No network");
            return;
        }

        // Starts a new address fetch and stops here, so the user has to tap again once it arrives.
        if (mServiceAddress == null)
        {
            ToastUtil.show("Service unavailable");
            getServiceAddress();
            return;
        }

        String string = mEditText.getText().toString();
        // Assumes the resolution adapter has a selection, because its result is used without a
        // check.
        GeneratePicture generatePicture = mAdapterResolution.getSelectedSata();
        // A fresh object is made per tap, and the polling ticks keep referring to this same
        // instance.
        GeneratePicture generate = new GeneratePicture();
        {
            generate.setText(string);
            generate.setResolution(generatePicture.getResolution());
        }

        showLoading(true);
        generate(generate);
    }

    /**
     * 生成
     *
     * @param generate 生成参数
     */
    private void generate(GeneratePicture generate)
    {
        // Style or resolution format is applied before the path is chosen, because both depend on
        // isForeign.
        setGeneratePicture(generate);

        if (isForeign())
        {
            generatePicture(generate);
        }
        else
        {
            // 非海外服务每60秒轮询一次生成结果
            Utils.disposeSingle(mDisposable);
            // interval(0, 60) sends the first request at once and then one every 60 seconds. Each
            // tick reuses the same generate object, so a task id stored by handle is sent on the
            // next tick.
            mDisposable = Observable.interval(0, 60, TimeUnit.SECONDS)
                    .compose(RxScheduler.Obs_io_main())
                    .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                    .subscribe(aLong -> generatePicture(generate), throwable -> generatePicture(generate));
        }
    }

    /**
     * 生成图片
     *
     * @param generate 生成AI图片数据
     */
    private void generatePicture(GeneratePicture generate)
    {
        // The object is serialized on every call, so a task id set since the last tick is
        // included.
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(generate), Constants.CONTENT_TYPE);
        RetrofitClient.getInstance().getApi().customize(mServiceAddress.getUrl(), requestBody)
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(getLifecycle()))
                .subscribe(baseEntity ->
                {
                    int code = baseEntity.getCode();

                    // A non-zero code stops polling and hides the loading view. On the polled service
                    // a request error is ignored and polling carries on.
                    if (code != 0)
                    {
                        Utils.disposeSingle(mDisposable);
                        showLoading(false);
                        ToastUtil.show(baseEntity.getMsg());
                        return;
                    }

                    // The data is turned back into JSON text so that handle can parse it as either
                    // a list or an object.
                    handle(generate, Utils.toJSONString(baseEntity.getData()));
                }, throwable ->
                {
                    if (isForeign())
                    {
                        showLoading(false);
                        ToastUtil.show("Generation failed");
                    }
                });
    }

    /**
     * 处理图片
     *
     * @param data   生成参数
     * @param entity 返回的图片数据
     */
    private void handle(GeneratePicture data, String entity)
    {
        if (isForeign())
        {
            // An empty list leaves the loading view visible and shows no images.
            List<ImageUrl> imageUrls = Utils.parseJsonToList(entity, ImageUrl.class);

            if (imageUrls.size() > 0)
            {
                loadImage(imageUrls);
            }
        }
        else
        {
            GeneratePicture generatePicture = Utils.parseJsonToObj(entity, GeneratePicture.class);

            // If image URLs are present they are shown and polling stops. Otherwise only the task
            // id is saved and polling carries on.
            if (generatePicture.getImgUrls() != null && generatePicture.getImgUrls().length > 0)
            {
                loadImage(generatePicture);
            }
            else
            {
                data.setTaskId(generatePicture.getTaskId().intValue());
            }
        }
    }

    /**
     * 设置生成AI图片数据
     *
     * @param generate 生成图片数据
     */
    private void setGeneratePicture(GeneratePicture generate)
    {
        if (isForeign())
        {
            // For example, "512*512" is sent as "512x512". The asterisk is escaped because
            // replaceAll takes a regular expression.
            generate.setResolution(mAdapterResolution.getSelectedSata().getResolution().replaceAll("\\*", "x"));
        }
        else
        {
            generate.setStyle(mAdapterStyle.getSelectedSata().getStyle());
        }
    }

    /**
     * 显示加载动画
     *
     * @param visibility 是否显示
     */
    private void showLoading(boolean visibility)
    {
        // Clears any shown images whether loading is shown or hidden, so old results vanish when a
        // new request starts.
        mImageViewLoading.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (mAdapterImage != null)
        {
            mAdapterImage.setImageUrls(new ImageUrl[0]);
        }
    }

    /**
     * 加载图片
     *
     * @param generatePicture 生成AI图片数据
     */
    private void loadImage(GeneratePicture generatePicture)
    {
        // Polling is stopped before the results are shown, so no later tick replaces them.
        Utils.disposeSingle(mDisposable);
        showLoading(false);
        initImage(generatePicture.getImgUrls());
    }

    /**
     * 加载图片
     *
     * @param imageUrls 图片URLs
     */
    private void loadImage(List<ImageUrl> imageUrls)
    {
        Utils.disposeSingle(mDisposable);
        showLoading(false);
        // Converts the foreign list into the array form that the shared initImage expects.
        initImage(imageUrls.toArray(new ImageUrl[0]));
    }

    /**
     * 初始化图片
     *
     * @param imageUrls 图片URLs
     */
    private void initImage(ImageUrl[] imageUrls)
    {
        {
            // Each result set gets a new adapter instead of updating the old one.
            mAdapterImage = new ImageAdapter(this, imageUrls);
            mAdapterImage.setListener(this::toPictureClip);
            mRecyclerImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mRecyclerImage.setAdapter(mAdapterImage);
        }
    }

    /**
     * 跳转图片范围调整
     *
     * @param position 位置
     */
    private void toPictureClip(int position)
    {
        Bitmap bitmap = mAdapterImage.getBitmap(position);
        // A tap on an image whose bitmap is not available is ignored.
        if (bitmap == null)
        {
            return;
        }

        String path = ImageUtil.saveImageToGallery(this, bitmap);

        // If saving to the gallery fails, the user sees a message and no screen opens.
        if (Utils.isEmptyString(path))
        {
            ToastUtil.show(getString(R.string.download_failed));
            return;
        }

        // The saved path, the device and its frame limit are handed over through DataHolder rather
        // than the intent. The device must be set, because it is used without a check.
        DataHolder.getInstance().saveData("image", path);

        Device device = ApplicationContext.getInstance().getDevice();
        DataHolder.getInstance().saveData("device", device);
        DataHolder.getInstance().saveData("max_number", device.getMaxNumberOfFrames());

        Intent intent = new Intent(this, PictureClipActivity.class);
        launch(intent, (resultCode, intent1) ->
        {
            // Only result code 1 continues to the graffiti screen. Any other result leaves the
            // user here.
            if (resultCode != 1)
            {
                return;
            }

            startActivity(new Intent(this, GraffitiActivity.class));
        });
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_ai;
    }

    @Override
    protected int getTitleBar()
    {
        return R.string.app_name;
    }
}
