/*
 * Uploads local files to an OSS bucket through the OSS Android SDK, using the access key, secret,
 * bucket and endpoint from the OSSConfig given at construction. The constructor builds one client
 * with fixed timeout, concurrency and retry limits. asyncPutImage then checks the object key and
 * the local file, starts the upload, and reports progress, success or failure to an optional
 * listener under a caller-chosen id. The directory constants are object key prefixes for the
 * different kinds of upload.
 */
package com.raltanor.spotled.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.raltanor.spotled.entity.OSSConfig;
import com.raltanor.spotled.util.Utils;

import java.io.File;

public class OssManager {

    /**
     * Prefixes placed at the start of object keys; DIR_WORK nests published works one level deeper
     * than the others.
     */
    public static String DIR_POST = "post/";         // APP的帖子
    public static String DIR_FEEDBACK = "feedback/"; // APP反馈意见
    public static String DIR_WORK = "public/works/"; // 发布LED作品
    public static String DIR_USER = "user/";         // 用户头像

    private OSS oss;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;

    public OssManager(Context context, OSSConfig ossConfig) {
        if (ossConfig != null) {
            this.accessKeyId = ossConfig.getAccessKeyId();
            this.accessKeySecret = ossConfig.getAccessKeySecret();
            this.bucket = ossConfig.getBucket();
            this.endpoint = "https://" + ossConfig.getEndPoint();
        }

        // 明文设置
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        // 网络请求相关配置
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15*1000); // 连接超时15秒
        conf.setSocketTimeout(15*1000); // Socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // The endpoint and credentials are fixed once the client is built, and nothing here
        // changes them, so uploading with another config needs a new OssManager.
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    public interface OssManagerListener {
        /**
         * Each callback receives the id passed to asyncPutImage; onProgress also gets a
         * whole-number percentage.
         */
        void onProgress(int index, int progress);
        void onSuccess(int id, String objectKey);
        void onFailure(int id);
    }

    /**
     * 异步上传图片
     */
    public void asyncPutImage(final String object, String localFile, final OssManagerListener listener) {
        // Uploads under id 1.
        asyncPutImage(object, localFile, 1, listener);
    }

    /**
     * 异步上传图片
     */
    public void asyncPutImage(final String object, String localFile, int id, final OssManagerListener listener) {
        // An empty key or a missing local file reports onFailure to the listener and returns
        // without uploading.
        if (Utils.isEmptyString(object)) {
            Log.w("asyncPutImage", "object is null");
            if (listener != null) {
                listener.onFailure(id);
            }
            return;
        }

        File file = new File(localFile);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist, localFile=" + localFile);
            if (listener != null) {
                listener.onFailure(id);
            }
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, object, localFile);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                // 51200 / 2048 = 25.
                int progress = (int)(currentSize * 100 / totalSize);
                System.out.println("上传进度: " + progress + "%");
                if (listener != null) {
                    listener.onProgress(id, progress);
                }
            }
        });

        // Returns at once, and exactly one of the two callbacks below reports the outcome later.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (listener != null) {
                    // Reports the key the request was made with, which is the object argument.
                    listener.onSuccess(id, request.getObjectKey());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    Log.e("ServiceException", serviceException.toString());
                    serviceException.toString();
                }

                // The listener learns only that the upload failed; the exception details go to the
                // log and standard error.
                if (listener != null) {
                    listener.onFailure(id);
                }
            }
        });
    }

}
