/*
 * Lists the apps passed in as a JSON array under the "data" intent extra and lets the user mark up
 * to four of them as frequently used, each toggle being sent to the server at once. The parsed
 * JSONObjects in mDataList are shared by the adapter and the row click handler, which edits their
 * "offen" flag in place and redraws the list. offenCount tracks how many entries are flagged and
 * drives both the title and the limit of four. isChange records whether any request was sent, and
 * on leaving by the finish button or Back the activity returns RESULT_OK only in that case.
 */
package com.kc.clouddesk.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kc.clouddesk.R;
import com.kc.clouddesk.base.CdApplication;
import com.kc.clouddesk.bean.AppInfo;
import com.kc.common.util.NetUtils;
import com.kc.clouddesk.widget.RoundImageView;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.DeskApi;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffenSettingActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Holds the live entries; toggles edit these objects directly, so a redraw shows the new flag
     * without rebuilding the list.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private AppAdapter mAdapter;
    private TextView mTtitleView;
    /**
     * Number of entries whose "offen" is 1, set by initData and kept in step by the row click
     * handler.
     */
    private int offenCount = 0;
    /**
     * Set only in changeStatus once a request is issued; read when leaving to choose the result.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must run before initData, which writes to the title view and sets the list adapter.
        initView();

        // If an entry cannot be parsed, the entries read so far remain in mDataList but no adapter
        // is set, so the list stays empty and the title keeps its layout text.
        try {
            initData();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.toastError(CdApplication.context, e, "初始化出错");
        }
    }

    private void initData() throws JSONException {
        String json = getIntent().getStringExtra("data");
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            mDataList.add(object);
            if(object.getInt("offen") == 1) {
                offenCount++;
            }
        }
        // Two flagged entries give a title ending in "（2/4）".
        mTtitleView.setText("常用应用（" + offenCount + "/4）");

        mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        mTtitleView = (TextView) findViewById(R.id.tx_title);
        findViewById(R.id.on_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit rule as onBackPressed: with no sent change, no result is set.
                if(isChange) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if(isChange) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the tag of a recycled row so the child views are looked
            // up only once per row view.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(OffenSettingActivity.this).inflate(
                        R.layout.item_list_app, parent, false);
                holder = new ViewHolder();
                holder.mDesView = (TextView) convertView.findViewById(R.id.desView);
                holder.mIconView = (RoundImageView) convertView.findViewById(R.id.icon);
                holder.mNameView = (TextView) convertView.findViewById(R.id.nameView);
                holder.mOffenView = (ImageView) convertView.findViewById(R.id.offten);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listener below captures this row's entry; the listener is
            // replaced on every bind, so a recycled view never acts on its previous entry.
            final JSONObject object = mDataList.get(position);
            setInfo(object, holder.mNameView, holder.mIconView);
            try {
                // A flag of 1 shows the checked box with orange text; any other value shows the
                // empty box with grey text.
                if(object.getInt("offen") == 1) {
                    holder.mDesView.setText("已被设置为常用应用，将显示在桌面最下方");
                    holder.mDesView.setTextColor(Color.parseColor("#FF6600"));
                    holder.mOffenView.setImageResource(R.drawable.check_box);
                } else {
                    holder.mDesView.setText("点击右边的复选框设置为常用");
                    holder.mDesView.setTextColor(Color.parseColor("#dbdbdb"));
                    holder.mOffenView.setImageResource(R.drawable.checkbox_empty);
                }

                holder.mOffenView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only adding is blocked at the limit: with offenCount at 4, tapping
                            // an unchecked row shows a toast and changes nothing, while tapping a
                            // checked row lowers the count to 3.
                            if(object.getInt("offen") == 0 && offenCount == 4) {
                                ToastUtil.showToastRED(OffenSettingActivity.this, "最多选择4个常用应用");
                                return;
                            }
                            // Flips 1 to 0 and any other value to 1, then the branch below moves
                            // the count in the same direction.
                            object.put("offen", object.getInt("offen") == 1 ? 0 : 1);
                            // The local flag and count change whether or not changeStatus goes on
                            // to send the request.
                            if(object.getInt("offen") == 1) {
                                offenCount++;
                                changeStatus(object.getString("apkname"), 1);
                            } else {
                                offenCount--;
                                changeStatus(object.getString("apkname"), 0);
                            }
                            mTtitleView.setText("常用应用（" + offenCount + "/4）");
                            // Redraws so the checkbox images and texts reflect the edited flag.
                            mAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.toastError(CdApplication.context, e, "初始化app列表出错" + e.getMessage());
            }
            return convertView;
        }

        class ViewHolder {
            RoundImageView mIconView;
            TextView mNameView;
            TextView mDesView;
            ImageView mOffenView;
        }
    }

    /**
     * With no network it returns before isChange is set, and no request is made. The offten
     * parameter is the new flag, 1 or 0. The request is tagged with this activity so OkGo
     * can cancel it by that tag.
     */
    private void changeStatus(String apkName, int offten) {
        if (!NetUtils.checkNet(this)) {
            return;
        }

        // Set before the response arrives, so a request that later fails still leads to RESULT_OK.
        isChange = true;
        final Dialog dialog = LoadingDialog.createLoadingDialog(this, "正在保存...");
        dialog.show();
        // GET request to the configured host with the package name and the new flag as query
        // parameters.
        OkGo.<String>get(WebConfig.getWebHost(this) + DeskApi.APP_OFFEN_SET)
                .params("appapkname", apkName)
                .params("offen", offten)
                .tag(this)
                .execute(new StringCallback() {
                    // The response body is not read; success needs no further action.
                    @Override
                    public void onSuccess(Response<String> response) {
                    }

                    @Override
                    public void onFinish() {
                        // OkGo calls onFinish after either onSuccess or onError, so the loading
                        // dialog is dismissed in both cases.
                        super.onFinish();
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(CdApplication.context, response, "更新常用app出错");
                    }
                });
    }

    /**
     * apptype 1 and 2 take their name and icon URL from the JSON. Any other type is matched by
     * package name against MainActivity.mInstallAppList. With no match, the name is empty and the
     * icon is the launcher's, as in a new row.
     */
    public void setInfo(JSONObject object, TextView textView, ImageView imageView) {
        try {
            int apptype = object.getInt("apptype");
            if (apptype == 1 || apptype == 2) {
                textView.setText(object.getString("appname"));
                // The Glide load starts first; when the icon URL is empty, the launcher image set
                // just after is shown for the row instead.
                Glide.with(CdApplication.context).load(object.getString("appicon")).into(imageView);
                if (TextUtils.isEmpty(object.getString("appicon"))) {
                    imageView.setImageResource(R.mipmap.ic_launcher);
                }
            } else {
                // Match the entry against the installed apps to use the local icon
                textView.setText("");
                imageView.setImageResource(R.mipmap.ic_launcher);
                // The loop does not stop at a match, so if several installed apps share the
                // package name, the last one sets the name and icon.
                for (AppInfo info : MainActivity.mInstallAppList) {
                    // A per-entry catch lets the loop go on past an entry whose package name
                    // cannot be read, logging it each time.
                    try {
                        if (info.getPackageName().equals(object.getString("apkname"))) {
                            textView.setText(object.getString("appname"));
                            imageView.setImageDrawable(info.getIcon());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing field, including "apptype", leaves the row's views as they were and
            // shows an error toast.
            ToastUtil.toastError(CdApplication.context, e, "设置信息出错=" + e.getMessage());
        }
    }
}
