package com.kc.call01.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aitangba.pickdatetime.DateRangePickDialog;
import com.aitangba.pickdatetime.OnRangeSelectListener;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.kc.call01.R;
import com.kc.call01.entity.FilterListBean;
import com.kc.call01.entity.UserInfoListBean;
import com.kc.call01.utli.DeviceUtils;
import com.kc.call01.utli.LogUtils;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.DfzsApi;
import com.kc.common.util.DateUtils;
import com.kc.common.util.NetUtils;
import com.kc.common.util.SPUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.common.widget.MyScrollView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one title and one single-select FlowLayout per filter group from the server. On submit it
 * saves the selection as JSON under "filter_params", runs the search and returns the result to the
 * caller. A "type" extra of 1 switches both requests to the newclue endpoints.
 */
@Route(path = "/callagent/activity/filter")
public class FilterActivity extends BaseActivity {

    private Context context;
    private TextView mIv_opre, mTv_title, mOn_finish;
    private EditText mEdSearch;
    private MyScrollView mScrollView;
    private RelativeLayout mTitle;
    private View mLySearch;

    private LinearLayout mContentview;
    private FilterListBean mFilterListBean;

    /**
     * Maps groupkey to its selected values; at most one is kept because selection is
     * single-choice.
     */
    private Map<String, List<FilterListBean.GroupValue>> paramsMap = new HashMap<>();
    private Map<String, String> uploadParamsMap = new HashMap<>();

    /**
     * Maps groupkey to the label currently shown as selected, so a new click can clear its
     * selected state.
     */
    private Map<String, TextView> selectedLabelMap = new HashMap<>();

    //流式布局文字颜色
    private int[] colorArr = {R.color.color_group, R.color.color_group, R.color.color_group, R.color.color_group};

    //流式布局背景，按分组依次循环使用
    private int[] bgColorArr = {R.drawable.bg_tag_1, R.drawable.bg_tag_2, R.drawable.bg_tag_3, R.drawable.bg_tag_4,R.drawable.bg_tag_5,R.drawable.bg_tag_6,R.drawable.bg_tag_7,R.drawable.bg_tag_8,R.drawable.bg_tag_9,R.drawable.bg_tag_10,R.drawable.bg_tag_11,R.drawable.bg_tag_12,R.drawable.bg_tag_13};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df_activity_filter);
        this.context = this;
        initView();
        initData();
    }

    private void initData() {
        if (!NetUtils.checkNet(this)) {
            return;
        }

        Dialog loadingDialog = LoadingDialog.createLoadingDialog(this);
        loadingDialog.show();

        // Must pick the same type as filterUser, so that filters and search come from the same
        // endpoint family.
        int type = getIntent().getIntExtra("type", 0);
        String get_url =
                WebConfig.getWebHost(this) +
                        (type == 1 ? DfzsApi.get().filter_newclue : DfzsApi.get().filter_clue);

        OkGo.<String>post(get_url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        Log.e("hujing", "api list=" + result);
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // If "success" or "msg" is missing, a JSONException is thrown and the
                            // catch below shows the error toast.
                            if (jsonObject.getBoolean("success")) {
                                mFilterListBean = new Gson().fromJson(result, FilterListBean.class);
                                if (mFilterListBean.getData() != null) {
                                    initFilter();
                                }
                            } else {
                                ToastUtil.showToastRED(context, "" + jsonObject.getString("msg"));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toastError(context, e, "获取筛选类型出错");
                        }

                    }

                    // Runs after both success and error, so the loading dialog is dismissed on
                    // either path.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(context, response, "获取筛选类型出错");
                    }
                });

    }

    private void initFilter() {
        List<FilterListBean.FilterBean> list = mFilterListBean.getData();
        // Colors cycle every 4 groups and backgrounds every 13. For example, group 14 uses
        // colorArr[2] and bgColorArr[1].
        for (int i = 0; i < list.size(); i++) {
            addFlow(list.get(i), colorArr[i % 4], bgColorArr[i % 13]);
        }
    }

    private void addFlow(FilterListBean.FilterBean filterBean, int colorRes, int bgRes) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        TextView tv = (TextView) layoutInflater.inflate(R.layout.df_layout_filter_title, mContentview, false);
        tv.setText("选择" + filterBean.getGrouptext());
        tv.setTag(filterBean.getGroupkey());
        mContentview.addView(tv);

        // The group entry must exist before any label is built, because buildLabel reads it to
        // preselect.
        paramsMap.put(filterBean.getGroupkey(), new ArrayList<>());

        FlowLayout flowLayout = (FlowLayout) layoutInflater.inflate(R.layout.df_layout_filter_flows,
                mContentview, false);
        flowLayout.setTag("flow_" + filterBean.getGroupkey());

        // The last value with tagdefault 1 wins. If none is marked, the first value is
        // preselected. An empty group preselects nothing and uploads "".
        int defaultIndex = 0;
        for (int j = 0; j < filterBean.getGroupvalue().size(); j++) {
            if (filterBean.getGroupvalue().get(j).getTagdefault() == 1) {
                defaultIndex = j;
            }
        }
        for (int j = 0; j < filterBean.getGroupvalue().size(); j++) {
            // The default is added before its label is built, so the matching loop in buildLabel
            // marks that label selected and records it in selectedLabelMap.
            if (j == defaultIndex) {
                paramsMap.get(filterBean.getGroupkey()).add(filterBean.getGroupvalue().get(j));
            }
            TextView label = buildLabel(filterBean.getGroupvalue().get(j), filterBean.getGroupkey(), 1, colorRes, bgRes);
            flowLayout.addView(label);
        }
        mContentview.addView(flowLayout);
    }

    /**
     * The tag argument becomes the view's tag; every caller here passes 1.
     */
    private TextView buildLabel(final FilterListBean.GroupValue groupValue, final String groupKey, int tag, int color, int bgcolor) {

        final TextView tvLabel = (TextView) View.inflate(this, R.layout.df_item_flexbox_textview_layout, null);
        tvLabel.setBackgroundResource(bgcolor);
        //根据传入的颜色修改字体颜色
        ColorStateList textColor = getResources().getColorStateList(color);

        tvLabel.setText(groupValue.getTagtext());
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvLabel.setTextColor(textColor);
        tvLabel.setClickable(true);

        tvLabel.setTag(tag);
        tvLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //取消之前的选中项，保持单选
                if (paramsMap.get(groupKey).size() != 0) {
                    paramsMap.get(groupKey).remove(0);
                    selectedLabelMap.get(groupKey).setSelected(false);
                }

                paramsMap.get(groupKey).add(groupValue);
                tvLabel.setSelected(true);
                selectedLabelMap.put(groupKey, tvLabel);

                LogUtils.e("选中项目-->" + paramsMap.get(groupKey));

                // This sentinel value opens the range picker. The picked range is written into the
                // GroupValue itself, which is the object stored in paramsMap.
                if (groupValue.getTagvalue().equals("{#date_range_picker}")) {
                    setCustomTimer(groupValue, tvLabel);
                }

            }
        });

        // Matching is done by tagtext, not by object identity.
        for (int i = 0; i < paramsMap.get(groupKey).size(); i++) {
            if (TextUtils.equals(paramsMap.get(groupKey).get(i).getTagtext(), groupValue.getTagtext())) {
                tvLabel.setSelected(true);
                selectedLabelMap.put(groupKey, tvLabel);
            }
        }

        // Padding is 4dp vertically and 15dp horizontally. At density 2.0, 15dp becomes 30px.
        int top = (int) dpToPx(4);
        int left = (int) dpToPx(15);
        tvLabel.setPadding(left, top, left, top);
        tvLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tvLabel;
    }

    private void setCustomTimer(FilterListBean.GroupValue groupValue, TextView tvLabel) {
        Calendar calendar = Calendar.getInstance();
        // The picker starts at today's midnight and allows dates from three years before to three
        // years after now.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.YEAR, -3);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 3);
        new DateRangePickDialog.Builder()
                // 年、月、日、时、分
                .setTypes(1, 2, 4, 8, 16)
                .setCurrentDate(calendar.getTime())
                .setEndDate(endDate.getTime())
                .setStartDate(startDate.getTime())
                .setOnSureListener(new OnRangeSelectListener() {
                    @Override
                    public void onSelected(long start, long end) {
                        // This "start 到 end" text is what filterUser sends for a date-range group.
                        groupValue.setTagtext(DateUtils.dateToString(start) + " 到 " + DateUtils.dateToString(end));
                        tvLabel.setText(groupValue.getTagtext());
                        com.kc.common.util.LogUtils.e(start + " " + end);
                    }
                }).show(this);

    }

    private void initView() {
        mTitle = (RelativeLayout) findViewById(R.id.title);
        mOn_finish = (TextView) findViewById(R.id.on_finish);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mScrollView = (MyScrollView) findViewById(R.id.sc_view);
        mIv_opre = (TextView) findViewById(R.id.iv_opre);
        mEdSearch = (EditText) findViewById(R.id.tx_search);
        mLySearch = findViewById(R.id.ly_search);

        // Gives initial focus to the search container rather than the text field.
        mLySearch.setFocusable(true);
        mLySearch.setFocusableInTouchMode(true);
        mLySearch.requestFocus();


        mContentview = (LinearLayout) findViewById(R.id.contentview);

        mIv_opre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterUser();
            }

        });

        mOn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            mTv_title.setText("请指定要开发的线索集");

        } else {
            mTv_title.setText("请指定要批量回访的线索");
        }


        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // 关闭键盘
                DeviceUtils.hideSoftKeyborad(mEdSearch, FilterActivity.this);

            }
        });

    }


    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * Turns each group's single selection into a string. A date-range entry sends its picked text
     * and any other entry sends its tagvalue. uploadParamsMap is a field, so keys from earlier
     * submissions stay and are overwritten per key.
     */
    private void filterUser() {
        for (String key : paramsMap.keySet()) {
            if (paramsMap.get(key).size() == 0) {
                uploadParamsMap.put(key, "");
            } else {
                String tagvalue = "";
                String values = paramsMap.get(key).get(0).getTagvalue();
                if (values.equals("{#date_range_picker}")) { //自定义时间
                    tagvalue = paramsMap.get(key).get(0).getTagtext();  // 自定义时间 传近 xxxx-xx-xx到xxxx-xx-xx
                } else {
                    tagvalue = paramsMap.get(key).get(0).getTagvalue(); //自定义值 传近tagvalue
                }

                // A date-range entry that still shows "自定义" has had no range picked, so the submit
                // stops before any request.
                if (tagvalue.equals("自定义")) {
                    ToastUtil.showToastWarn(this, "请选择时间区间");
                    return;
                }

                uploadParamsMap.put(key, tagvalue);
            }
        }

        // A keyword is only sent while the search row is visible, and an empty field sends "".
        if (mLySearch.getVisibility() == View.VISIBLE) {
            String keyword = mEdSearch.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                uploadParamsMap.put("keyword", keyword);
            } else {
                uploadParamsMap.put("keyword", "");
            }
        }

        // The query is saved to preferences before the network check, so it is stored even when
        // offline.
        String queryString = new Gson().toJson(uploadParamsMap);
        SPUtils.put("filter_params", queryString);
        Log.e("hujing", "queryString=" + queryString);

        if (!NetUtils.checkNet(this)) {
            return;
        }


        Dialog loadingDialog = LoadingDialog.createLoadingDialog(this);
        loadingDialog.show();

        int type = getIntent().getIntExtra("type", 0);
        String get_url =
                WebConfig.getWebHost(this) +
                        (type == 1 ? DfzsApi.get().search_newclue : DfzsApi.get().search_clue);

        OkGo.<String>post(get_url)
                .params("query", queryString)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        Log.e("hujing", "list=" + result);
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("success")) {

                                // A missing "total" throws a JSONException and is reported by the
                                // catch below.
                                int total = jsonObject.getInt("total");
                                if (total > 0) {
                                    UserInfoListBean userInfoListBean = new Gson().fromJson(result, UserInfoListBean.class);

                                    // The launching intent is reused as the result, so its
                                    // original extras come back along with "data". For type 1,
                                    // "query" is also returned so the caller can reuse it.
                                    Intent intent = getIntent();
                                    intent.putExtra("data", userInfoListBean);

                                    if (getIntent().getIntExtra("type", 0) == 1) {
                                        intent.putExtra("type", 1);
                                        intent.putExtra("query", queryString);
                                    }
                                    setResult(RESULT_OK, intent);
                                    finish();


                                } else {
                                    Log.e("hujing", "没有满足您设置条件的联系人");
                                    if (getIntent().getIntExtra("type", 0) == 1) {
                                        ToastUtil.showToastWarn(context, "该线索集已经没有线索可供开发！");
                                    } else {
                                        ToastUtil.showToastWarn(context, "没有满足您设置条件的联系人");
                                    }
                                }
                            } else {
                                ToastUtil.showToastRED(context, "" + jsonObject.getString("msg"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.toastError(context, e, "获取筛选结果出错");
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // On success, finish() has already run by the time onFinish is called, so
                        // the dismiss is guarded.
                        try {
                            Log.e("hujing", "关闭对话框");
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(context, response, "获取筛选结果出错");
                    }
                });

    }


}
