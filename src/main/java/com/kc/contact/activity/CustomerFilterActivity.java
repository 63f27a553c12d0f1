/*
 * Shows a screen of tag filters fetched from the server and turns the user's picks into a JSON map
 * from group key to chosen value. onCreate builds the views, then initData posts a type flag to
 * the filter endpoint, and on success initFilter adds a title and a FlowLayout of tag labels for
 * each group. For each group, paramsMap holds the current pick and selectedLabelMap holds the
 * label showing it, so a new click can clear the old one. The submit button copies the keyword and
 * each group's pick into uploadParamsMap and serializes it. It then either starts a screen chosen
 * by type or, when the "isselect" extra is set, returns the JSON to the caller.
 */
package com.kc.contact.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.kc.common.base.BaseActivity;
import com.kc.common.net.CommonApi;
import com.kc.common.util.DateUtils;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.kc.common.widget.LoadingDialog;
import com.kc.common.widget.MyScrollView;
import com.kc.contact.R;
import com.kc.contact.enity.FilterListBean;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Route(path = "/contacts/activity/customer_filter")
public class CustomerFilterActivity extends BaseActivity {

    private RelativeLayout mTitle;
    private TextView mOn_finish,mTv_title,mIv_opre;
    private MyScrollView mScrollView;
    private EditText mSearchView;
    private LinearLayout mContentView;
    /**
     * Filled only at submit, with "keyword" plus one entry per group key, and sent as the
     * "filter_str" extra.
     */
    private Map<String,String> uploadParamsMap = new HashMap<>();
    /**
     * Maps each group key to the label currently shown as selected; a label's click handler reads
     * it to unselect the previous pick.
     */
    private Map<String,TextView> selectedLabelMap = new HashMap<>();
    /**
     * Maps each group key to its chosen values. addFlow creates the empty list before building any
     * label, because buildLabel reads the list right away.
     */
    private Map<String,List<FilterListBean.GroupValue>> paramsMap = new HashMap<>();
    /**
     * Indexed by group position modulo 4; all four entries are the same resource, so every group
     * gets the same text colors.
     */
    private int[] colorArr = {R.color.color_group,R.color.color_group,
            R.color.color_group,R.color.color_group};
    /**
     * Backgrounds cycle by group position modulo 13, e.g. the group at index 13 reuses bg_tag_1.
     */
    private int[] bgColorArr = {R.drawable.bg_tag_1,R.drawable.bg_tag_2,
            R.drawable.bg_tag_3,R.drawable.bg_tag_4,R.drawable.bg_tag_5,
            R.drawable.bg_tag_6,R.drawable.bg_tag_7,R.drawable.bg_tag_8,
            R.drawable.bg_tag_9,R.drawable.bg_tag_10,R.drawable.bg_tag_11,
            R.drawable.bg_tag_12,R.drawable.bg_tag_13};
    private Context context;
    private int type;
    private FilterListBean mFilterListBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_activity_customer_filter);
        context = this;
        initView();
        initData();
    }

    private void initData() {
        // A missing extra means type 1. Only types 1 to 3 set a title, a request flag and a target
        // screen. It is read before the network check, because submit needs it either way.
        type = getIntent().getIntExtra("type",1);
        // With no network no request is made and no groups are built, but submit still works and
        // sends only the keyword.
        if (!NetUtils.checkNet(context)) return;
        String url = "";

        // The host comes from WebConfig for this context and the path from the shared CommonApi.
        url = WebConfig.getWebHost(this) +   CommonApi.get().common_filter;

        String flag = "";
        switch (type){
            case 1:
                mTv_title.setText("选择" + "通话" + "筛选条件");
                flag = "call";
                break;
            case 2:
                mTv_title.setText("选择" + WebConfig.getCustom(getApplicationContext()) + "筛选条件");
                flag = "customer";
                break;
            case 3:
                mTv_title.setText("选择同事筛选条件");
                flag = "colleague";
                break;
        }

        final Dialog dialog = LoadingDialog.createLoadingDialog(this);
        dialog.show();
        OkGo.<String>post(url)
                .params("k", flag)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Log.e("customer filter", "标签数据:" + body.toString());
                        // An empty body is skipped without a message; onFinish still closes the
                        // loading dialog.
                        if(TextUtils.isEmpty(body)){
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // getBoolean throws if "success" is missing, and the catch below then
                            // shows the error toast.
                            boolean success = jsonObject.getBoolean("success");
                            if(success){
                                // Only once the flag is true is the whole body mapped onto
                                // FilterListBean, and only then does initFilter build the groups.
                                mFilterListBean = new Gson().fromJson(body, FilterListBean.class);
                                initFilter();
                            }else{
                                ToastUtil.showToastRED(context,""+jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toastError(context,e,"获取筛选条件出错");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(context,response,"获取筛选条件接口出错");
                    }
                });

    }

    private void initFilter() {
        List<FilterListBean.FilterBean> filterList = mFilterListBean.getData();

        // The group index picks both resources, so the order of the returned data decides each
        // group's look.
        for (int i = 0; i < filterList.size(); i++) {
            addFlow(filterList.get(i),colorArr[i%4],bgColorArr[i%13]);
        }
    }

    private void addFlow(FilterListBean.FilterBean filterBean,int colorArrRes,int bgColorArrRes) {
        //新增类别标题
        LayoutInflater mInflater = LayoutInflater.from(this);

        TextView titleView = (TextView) mInflater.inflate(R.layout.cr_layout_filter_title, mContentView, false);
        // A group title that contains "学员" has that word replaced by the custom term from
        // WebConfig, the same term the type 2 title uses.
        titleView.setText(filterBean.getGrouptext().contains("学员")?
                filterBean.getGrouptext().replace("学员",WebConfig.getCustom(getApplicationContext()))
                : filterBean.getGrouptext());
        // The title is tagged with the group key and the flow with "flow_" plus the key; nothing
        // in this class reads these tags back.
        titleView.setTag(filterBean.getGroupkey());
        mContentView.addView(titleView);
        paramsMap.put(filterBean.getGroupkey(),new ArrayList<FilterListBean.GroupValue>());

        FlowLayout flowLayout = (FlowLayout)mInflater.inflate(R.layout.cr_layout_filter_flows, mContentView, false);
        flowLayout.setTag("flow_"+filterBean.getGroupkey());
        // The last value with tagdefault 1 wins, and if none is flagged index 0 is used, so each
        // group starts with exactly one pick.
        int tagdefault = 0;
        for (int i = 0; i < filterBean.getGroupvalue().size(); i++) {
            if(filterBean.getGroupvalue().get(i).getTagdefault() == 1){
                tagdefault = i;
            }
        }
        for (int i = 0; i < filterBean.getGroupvalue().size(); i++) {
            if(i == tagdefault){
                // The default is added before its label is built, so buildLabel's match loop marks
                // that label selected and records it in selectedLabelMap.
                paramsMap.get(filterBean.getGroupkey()).add(filterBean.getGroupvalue().get(i));
            }
            flowLayout.addView(buildLabel(filterBean.getGroupvalue().get(i),
                    filterBean.getGroupkey(),1,colorArrRes,bgColorArrRes));
        }
        mContentView.addView(flowLayout);
    }

    private void initView() {
        mContentView = findViewById(R.id.contentview);
        mTitle = (RelativeLayout) findViewById(R.id.title);
        mOn_finish = (TextView) findViewById(R.id.on_finish);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mIv_opre = (TextView) findViewById(R.id.iv_opre);
        mScrollView = (MyScrollView) findViewById(R.id.sc_view);
        mSearchView = (EditText) findViewById(R.id.tx_search);

        mIv_opre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = mSearchView.getText().toString();
                if(!TextUtils.isEmpty(keyword)){
                    uploadParamsMap.put("keyword",keyword);
                }else{
                    uploadParamsMap.put("keyword","");
                }
                // Only the first chosen value of a group is sent, and a group with no pick is sent
                // as an empty string.
                for (String groupKey : paramsMap.keySet()) {
                    String tagvalue = "";
                    if(paramsMap.get(groupKey).size() != 0){
                        // For the date range item the label text, which the picker rewrites to the
                        // chosen range, is sent instead of its placeholder value.
                        if(paramsMap.get(groupKey).get(0).getTagvalue().equals("{#date_range_picker}")){
                            tagvalue = paramsMap.get(groupKey).get(0).getTagtext();
                        }else{
                            tagvalue = paramsMap.get(groupKey).get(0).getTagvalue();
                        }
                        // If the text to send is still "自定义", submission stops with a warning, the
                        // screen stays open and nothing is sent.
                        if(tagvalue.equals("自定义")){
                            ToastUtil.showToastWarn(CustomerFilterActivity.this,"请选择时间区间");
                            return;
                        }
                    }
                    uploadParamsMap.put(groupKey,tagvalue);
                }
                Gson gson = new Gson();
                String filterJson = gson.toJson(uploadParamsMap);
                Intent intent = null;
                // Without "isselect", a screen picked by type receives the JSON plus "flag" set to
                // "search"; with it, the JSON becomes this activity's result.
                if(!getIntent().getBooleanExtra("isselect",false)){
                    switch (type){
                        case 1:
                            intent = new Intent(CustomerFilterActivity.this,FilterRecordActivity.class);
                            break;
                        case 2:
                            intent = new Intent(CustomerFilterActivity.this,CustomerActivity.class);
                            break;
                        case 3:
                            intent = new Intent(CustomerFilterActivity.this,FilterDepartmentActivity.class);
                            break;
                    }
                    intent.putExtra("filter_str",filterJson);
                    intent.putExtra("flag","search");
                    startActivity(intent);
                }else{
                    intent = new Intent();
                    intent.putExtra("filter_str",filterJson);
                    setResult(RESULT_OK,intent);
                }

                // Both branches close this screen after handing off the JSON.
                finish();
            }
        });

        mOn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Any scroll of the content hides the soft keyboard opened by the search field.
        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                DeviceUtil.hideSoftKeyborad(mSearchView,CustomerFilterActivity.this);
            }
        });

    }

    /**
     * The value i is stored only as the view tag, and addFlow always passes 1.
     */
    private TextView buildLabel(final FilterListBean.GroupValue gv,final String groupKey,int i,int colorArrRes,int bgColorArrRes) {
        final TextView textView = (TextView)View.inflate(this,R.layout.cr_item_flexbox_textview_layout,null);
        textView.setBackgroundResource(bgColorArrRes);
        ColorStateList colorStateList = getResources().getColorStateList(colorArrRes);
        textView.setText(gv.getTagtext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView.setTextColor(colorStateList);
        textView.setClickable(true);
        textView.setTag(i);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click first drops the group's previous pick and unselects its label, so a
                // group never holds two values. Clicking the selected label again removes the
                // value and adds the same one back.
                if(paramsMap.get(groupKey).size() != 0){
                    paramsMap.get(groupKey).remove(0);
                    selectedLabelMap.get(groupKey).setSelected(false);
                }
                paramsMap.get(groupKey).add(gv);

                textView.setSelected(true);
                selectedLabelMap.put(groupKey,textView);
                LogUtils.e("选中项目-->"+paramsMap.get(groupKey));
                // Choosing the date range tag also opens the picker right after the label is
                // marked selected.
                if(gv.getTagvalue().equals("{#date_range_picker}")){
                    setCustomTimer(gv,textView);
                }
            }
        });

        // Matching is by tag text, so a label is preselected when its text equals a value already
        // in the group, which at build time is only the default.
        for (int i1 = 0; i1 < paramsMap.get(groupKey).size(); i1++) {
            if(TextUtils.equals(paramsMap.get(groupKey).get(i1).getTagtext(),gv.getTagtext())){
                textView.setSelected(true);
                selectedLabelMap.put(groupKey,textView);
            }
        }
        // Padding of 4 dp and 15 dp is converted to pixels for the screen density, e.g. 15 dp
        // becomes 30 px at density 2.0.
        int verticalPadding = (int)dpToPx(4);
        int horizontalPadding = (int)dpToPx(15);
        textView.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Opens a date range picker and writes the chosen range into both the value and its label.
     */
    private void setCustomTimer(FilterListBean.GroupValue gv,TextView textView) {
        Calendar calendar =  Calendar.getInstance();
        // Today's date with hour, minute and second cleared becomes the picker's current date;
        // milliseconds are left unchanged.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar startDate = Calendar.getInstance();
        // The selectable range runs from three years before now to three years after.
        startDate.add(Calendar.YEAR, -3);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 3);

        new DateRangePickDialog.Builder()
                .setTypes(1, 2, 4, 8, 16)
                .setCurrentDate(calendar.getTime())
                .setEndDate(endDate.getTime())
                .setStartDate(startDate.getTime())
                .setOnSureListener(new OnRangeSelectListener() {
                    @Override
                    public void onSelected(long startTime, long endTime) {
                        // The text is stored on the same GroupValue object that the click put into
                        // paramsMap, so submit sends this range text.
                        gv.setTagtext(DateUtils.dateToString(startTime) +" 到 "+ DateUtils.dateToString(endTime));
                        textView.setText(gv.getTagtext());
                        LogUtils.e( startTime + " " + endTime );
                    }
                })
                .show(this);
    }

    /**
     * Converts dp to pixels by multiplying by the display density.
     */
    private float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

}
