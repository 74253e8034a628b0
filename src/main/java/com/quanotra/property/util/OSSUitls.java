/*
 * Uploads local image files to object storage through one lazily created OSS client and returns
 * their public addresses. asyncUploadFiles goes through the list in order and gives each local
 * file a random object key under the chosen directory. It starts an asynchronous put and then
 * blocks on its result, so uploads run one at a time and the method must run off the main thread.
 * Entries that already start with http pass through unchanged, and files whose upload fails are
 * left out of the result.
 */
package com.quanotra.property.util;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quanotra.property.VFunApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 图片上传到对象存储（OSS），返回各图片的网络地址
 */
public class OSSUitls {

    /** 对象存储的地址和存储空间；上传的文件在 http://BUCKET.host/目录/文件名 */
    public static final String ENDPOINT = "http://oss.example";
    public static final String BUCKET = "property";
    private static final String ACCESS_KEY_ID = "property-app";
    private static final String ACCESS_KEY_SECRET = "property-app";

    /** 各业务的上传目录：0 通用，1 头像，2 工作单据，3 通知与反馈 */
    public static final String[] addressArr = {"upload/pub", "upload/head", "upload/work", "upload/file"};

    /**
     * A single object serves as both progress and completion listener, because the request takes
     * one and asyncPutObject takes the other.
     */
    public interface OSSUploadCallback extends OSSProgressCallback<PutObjectRequest>,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    }

    private static OSS oss;

    /**
     * Synchronized so concurrent first callers build only one client; it is bound to the
     * application instance rather than to a screen.
     */
    private static synchronized OSS getClient() {
        if (oss == null) {
            oss = new OSSClient(VFunApplication.instance, ENDPOINT,
                    new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET),
                    new ClientConfiguration());
        }
        return oss;
    }

    /**
     * 逐个上传本地图片，等全部完成后返回上传成功的网络地址；已是网络地址的原样保留。
     * 在后台线程调用。
     */
    public static List<String> asyncUploadFiles(OSSUploadCallback callback, List<String> files, String address) {
        List<String> urls = new ArrayList<String>();
        // Inserts the bucket name as a subdomain right after the scheme separator, giving the host
        // the uploaded files are served from.
        String host = ENDPOINT.replaceFirst("://", "://" + BUCKET + ".");
        for (String file : files) {
            if (file.startsWith("http")) {
                urls.add(file);
                continue;
            }
            int dot = file.lastIndexOf('.');
            // The extension is kept only when the last dot comes after the last slash, so a dot in
            // a directory name is ignored. For example, a path whose last dot sits in a folder
            // name gets ".jpg", as does a file with no dot.
            String suffix = dot > file.lastIndexOf('/') ? file.substring(dot) : ".jpg";
            // A UUID with its dashes removed gives 32 hex characters, so keys from separate
            // uploads practically never clash.
            String objectKey = address + "/" + UUID.randomUUID().toString().replace("-", "") + suffix;
            PutObjectRequest request = new PutObjectRequest(BUCKET, objectKey, file);
            request.setProgressCallback(callback);
            OSSAsyncTask<PutObjectResult> task = getClient().asyncPutObject(request, callback);
            try {
                // getResult waits for this upload to finish, so a URL is added only after its put
                // succeeded and urls keeps the input order.
                task.getResult();
                urls.add(host + "/" + objectKey);
            } catch (ClientException e) {
                e.printStackTrace();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }
}
