/*
 * Tests the page's sharing and saving calls: quick shares to chat apps, the share panel for a link
 * or for text, file sharing with a download step, and saving images and files to storage. Images
 * come either as a data: URL, the PNG constant, or as a file on the test server through icon. Work
 * that downloads runs off the main thread, so tests use waitFor until a toast or a started intent
 * shows up. With no chat app installed, shares that go through a chat SDK end in a failure toast,
 * which is what gets checked, and install registers a package when a branch needs one present. The
 * panel is read from the latest popup's grid and driven by label through tap.
 */
package com.kc.miniweb;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.kc.miniweb.data.ShareBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends BrowserTestBase {
    /** A 1x1 PNG as a page hands it over. */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private String icon(String name) {
        // Files served under /icon/ match the test resources in /crm-icons/, which the size checks
        // compare against.
        return server.url() + "/icon/" + name;
    }

    @Test
    public void quickSharesOfTextAndImages() throws Exception {
        open("/");
        // WeChat chat: the text is copied, the image goes through the WeChat SDK (no WeChat here: it fails)
        bridge.quickShareToWxFriend("新品介绍", PNG);
        // The failure toast appears only after work off the main thread, hence waiting for it
        // before checking the clipboard.
        waitFor(() -> toasts().contains("分享失败"));
        assertEquals("新品介绍", clip());
        assertTrue(toasts().contains("文字复制成功，可直接粘贴！"));

        bridge.quickShareToWxTimeLine("", icon("crm.png"));
        // Empty text with a server image still reaches the timeline share, so the failure count
        // rises to 2.
        waitFor(() -> count("分享失败") == 2);

        // Several images are joined with ";", here one data URL and one server URL; both end up as
        // content URIs in one multiple-send intent.
        bridge.quickShareQq("看看这个", PNG + ";" + icon("crm.png"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the latest start first: the images, then the text before them
        Intent images = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        assertEquals("com.tencent.mobileqq", images.getComponent().getPackageName());
        List<Uri> uris = images.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        Intent text = nextStarted();
        assertEquals("com.tencent.mobileqq", text.getComponent().getPackageName());
        assertEquals("看看这个", text.getStringExtra(Intent.EXTRA_TEXT));
        // The URIs come from FileProvider under this authority, which is why the base class clears
        // FileProvider's cache before each test.
        assertEquals("com.kc.clouddesk.miniweb.fileprovider", uris.get(0).getAuthority());

        bridge.quickShareToQZone("周末活动", PNG);
        // This target starts synchronously, so its intent is taken without waiting.
        Intent qzone = nextStarted();
        assertEquals("com.qzone", qzone.getComponent().getPackageName());
        assertEquals("周末活动", qzone.getStringExtra(Intent.EXTRA_TEXT));

        // a picture that can't be loaded is reported, not shared empty
        bridge.quickShareToWxFriend("新品介绍", icon("missing.png"));
        waitFor(() -> toasts().contains("图片下载失败"));
        bridge.quickShareToWxTimeLine("", icon("missing.png"));
        waitFor(() -> count("图片下载失败") == 2);
        // Failed downloads never reach the share step: the share-failure count stays at 2.
        assertEquals(2, count("分享失败"));
        // text alone goes to a WeChat chat, not the timeline
        bridge.quickShareToWxFriend("新品介绍", "");
        // Text alone starts the share activity at once, with no download and no waiting.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", nextStarted().getComponent().getClassName());
    }

    @Test
    public void sharePanelForALink() throws Exception {
        open("/web/customer_show?id=1");
        String url = server.url() + "/web/customer_show?id=1";
        bridge.shareWebPage(url, "客户资料", "张三", PNG, "");
        // A link opens a panel of eight targets; each tap closes the panel, so shareWebPage is
        // called again before every tap, and grid fails when no panel is showing.
        assertEquals(8, grid().getAdapter().getCount());
        // the data: thumbnail is decoded and handed to WeChat (absent here: the request fails)
        tap("微信");
        waitFor(() -> toasts().contains("分享失败"));

        bridge.shareWebPage(url, "客户资料", "张三", PNG, "");
        tap("QQ");
        // The shared text is the title followed directly by the URL, with no separator.
        assertEquals("客户资料" + url, nextStarted().getStringExtra(Intent.EXTRA_TEXT));

        bridge.shareWebPage(url, "客户资料", "张三", PNG, "");
        tap("复制");
        assertEquals("客户资料" + url, clip());
        assertEquals("复制成功", lastToast());

        bridge.shareWebPage(url, "客户资料", "张三", PNG, "");
        tap("企业微信");
        // This target checks that its package is installed: absent gives a toast, and once
        // installed the intent is addressed to that package with setPackage.
        assertEquals("未安装企业微信", lastToast());
        install("com.tencent.wework");
        bridge.shareWebPage(url, "客户资料", "张三", PNG, "");
        tap("企业微信");
        assertEquals("com.tencent.wework", nextStarted().getPackage());

        bridge.shareWebPage(url, "客户资料", "张三", PNG, "");
        tap("短信");
        Intent sms = nextStarted();
        // With no number the SMS intent has an empty smsto: recipient and the title plus URL as
        // its body.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("客户资料" + url, sms.getStringExtra("sms_body"));
    }

    @Test
    public void sharePanelForText() throws Exception {
        open("/");
        // The third argument is a phone number; only the SMS target uses it.
        bridge.share("早上好", PNG, "10086");
        tap("朋友圈");
        waitFor(() -> toasts().contains("分享失败"));

        bridge.share("早上好", PNG, "10086");
        tap("QQ空间");
        assertEquals("com.qzone", nextStarted().getComponent().getPackageName());

        install("com.tencent.tim");
        bridge.share("早上好", PNG, "10086");
        tap("TIM");
        // This target starts two intents; the image one comes first from nextStarted because it
        // was started last, then the text.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent image = nextStarted();
        assertEquals("com.tencent.tim", image.getPackage());
        assertEquals("image/*", image.getType());
        assertEquals("早上好", nextStarted().getStringExtra(Intent.EXTRA_TEXT));

        // with a number the text goes straight out as an SMS
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setIsSmsCapable(true);
        shadowOf(tm).setDeviceSmsCapable(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        bridge.share("早上好", PNG, "10086");
        tap("短信");
        // With SMS enabled and a number given, the text is sent directly to that number instead of
        // opening the system messaging app.
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void sharingAFileChecksDownloadsAndShares() throws Exception {
        open("/");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        bridge.shareFile(icon("report.png"), "../report.png");
        // A file opens a panel of four targets; a name containing "../" is rejected with a toast
        // before any download starts.
        assertEquals(4, grid().getAdapter().getCount());
        tap("QQ");
        assertEquals("文件名不合法", lastToast());

        bridge.shareFile(icon("report.png"), "report.png");
        tap("QQ");
        // A progress dialog shows while the file downloads; by the time the share intent starts it
        // reads 100 and has been closed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(100, progress.getProgress());
        assertTrue(!progress.isShowing());
        Intent share = nextStarted();
        assertEquals("com.tencent.mobileqq", share.getComponent().getPackageName());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("report.png", uri.getLastPathSegment());
        File file = new File(app.getExternalCacheDir(), "report.png");
        // The file is saved in the external cache dir under the given name, and its size equals
        // the served resource's size.
        assertEquals(getClass().getResourceAsStream("/crm-icons/report.png").available(), file.length());
    }

    @Test
    public void savingImagesAndFiles() throws Exception {
        open("/");
        bridge.saveImageToPicture(icon("notice.png"));
        waitFor(() -> toasts().contains("图片保存成功"));
        File fromHttp = scanned();
        // Saved images go to broswer/img under external storage, and a media scanner broadcast
        // names the file, which scanned reads back.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "broswer/img"), fromHttp.getParentFile());
        assertEquals(getClass().getResourceAsStream("/crm-icons/notice.png").available(), fromHttp.length());

        bridge.saveImageToPicture(PNG);
        waitFor(() -> count("图片保存成功") == 2);
        // The expected length is the data URL's part after the comma, decoded as Base64 with
        // default flags.
        assertEquals(android.util.Base64.decode(PNG.split(",")[1], 0).length, scanned().length());

        // Argument order is name then URL, the reverse of shareFile; the file lands in the
        // external cache dir.
        bridge.saveFileToLocal("crm.png", icon("crm.png"));
        waitFor(() -> toasts().contains("文件保存成功"));
        assertTrue(new File(app.getExternalCacheDir(), "crm.png").length() > 0);
    }

    private int count(String toast) {
        int n = 0;
        for (String t : toasts()) {
            // Toasts accumulate through a test, so counting exact matches tells a second failure
            // apart from the first.
            n += t.equals(toast) ? 1 : 0;
        }
        return n;
    }

    private File scanned() {
        // The path of the file named by the latest media scanner broadcast.
        return new File(lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getData().getPath());
    }

    private void install(String packageName) {
        // A PackageInfo with only the package name is enough for the code under test to find the
        // package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private GridView grid() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Fails when no panel is showing, so a call that did not open the panel is caught here.
        assertTrue(popup.isShowing());
        return (GridView) popup.getContentView().findViewById(R.id.mw_share_grid);
    }

    /** Taps the panel's target with this label. */
    private void tap(String label) {
        GridView grid = grid();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Labels are matched exactly against ShareBean.name; the click uses a freshly made
            // item view and the position as id, and the test fails when no label matches.
            if (((ShareBean) adapter.getItem(i)).name.equals(label)) {
                grid.performItemClick(adapter.getView(i, null, grid), i, i);
                return;
            }
        }
        fail("no " + label);
    }
}
