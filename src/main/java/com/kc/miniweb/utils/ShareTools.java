/*
 * Saves the given bitmaps as JPEG files in the cache subfolder mw_share and turns them into
 * FileProvider URIs through CommonTool.uriOf. It then sends one intent carrying the text and the
 * images to the chosen app. The shape of the intent follows the number of saved images: none sends
 * plain text, one sends a single stream, and two or more use ACTION_SEND_MULTIPLE.
 * CommonTool.target aims the intent, and CommonTool.start shows the not-installed toast.
 */
package com.kc.miniweb.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.kc.common.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 把文字和多张图片一起分享给微信好友、朋友圈、QQ、企业微信或 TIM：图片先存到缓存目录，再经 FileProvider 交出。
 */
public class ShareTools {
    /** 图片以 Bitmap 给出 */
    public static final int DRAWABLE = 1;

    private final Context context;

    public ShareTools(Context context) {
        this.context = context;
    }

    public void shareWeChatFriend(String title, String content, int kind, Bitmap[] bitmaps) {
        share(CommonTool.WECHAT, CommonTool.WECHAT_SHARE, title, content, bitmaps, "微信");
    }

    public void shareWeChatFriendCircle(String title, String content, Bitmap[] bitmaps) {
        share(CommonTool.WECHAT, CommonTool.WECHAT_TIMELINE, title, content, bitmaps, "微信");
    }

    public void shareQQFriend(String title, String content, int kind, Bitmap[] bitmaps) {
        share(CommonTool.QQ, CommonTool.QQ_SHARE, title, content, bitmaps, "QQ");
    }

    public void shareWework(String title, String content, Bitmap[] bitmaps) {
        share(CommonTool.WEWORK, null, title, content, bitmaps, "企业微信");
    }

    public void shareTIM(String title, String content, Bitmap[] bitmaps) {
        share(CommonTool.TIM, null, title, content, bitmaps, "腾讯TIM");
    }

    private void share(String pkg, String cls, String title, String content, Bitmap[] bitmaps, String appName) {
        // Example: three bitmaps, one of them null, save two files. uris then has size 2, and the
        // multiple-image branch runs.
        ArrayList<Uri> uris = saveImages(bitmaps);
        Intent intent;
        if (uris.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("Kdescription", content); // 朋友圈读这个作配文
        // Lets the receiving app read the content URIs. The flag has no effect when only text is
        // sent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        CommonTool.start(context, CommonTool.target(intent, pkg, cls), appName);
    }

    private ArrayList<Uri> saveImages(Bitmap[] bitmaps) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (bitmaps == null) {
            return uris;
        }
        File dir = new File(context.getCacheDir(), "mw_share");
        // The mkdirs result is ignored. If the folder is missing, each FileOutputStream throws an
        // IOException and that image is dropped.
        dir.mkdirs();
        // One timestamp per call plus the array index keeps the names distinct within a call, such
        // as <time>_0.jpg and <time>_1.jpg.
        long time = System.currentTimeMillis();
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) {
                // A skipped null keeps its index, so file numbers can have gaps.
                continue;
            }
            File file = new File(dir, time + "_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmaps[i].compress(Bitmap.CompressFormat.JPEG, 90, out);
                uris.add(CommonTool.uriOf(context, file));
            } catch (IOException e) {
                // A failed write is logged and that image is left out. The other images are still
                // shared.
                LogUtils.e("保存分享图片出错" + e.getMessage());
            }
        }
        return uris;
    }
}
