/*
 * Binds appointment records into list rows through the generic CommonAdapter base, which supplies
 * the ViewHolder and calls convert for each position. Each row shows a name initial, the name or
 * phone number, the memo, a relative countdown to the expiry time and how many days ago the record
 * was created. Both times are parsed with the "yyyy-MM-dd HH:mm:ss" pattern. Clicks on the call
 * button go to an optional listener, and tapping the row changes the memo's line limit.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kc.contact.R;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.enity.DateBean;
import com.kc.contact.util.AppDateMgr;
import com.kc.contact.util.IOnItemAppointmentCilickListrener;

import java.util.List;

public class AppointmentAdapter extends CommonAdapter<AppointmentBean.DataBean>{

    /**
     * Optional callback for the call button; while it is null, clicks on the button do nothing.
     */
    private IOnItemAppointmentCilickListrener mIOnItemAppointmentCilickListrener;

    public void setIOnItemAppointmentCilickListrener(IOnItemAppointmentCilickListrener iOnItemAppointmentCilickListrener) {
        this.mIOnItemAppointmentCilickListrener = iOnItemAppointmentCilickListrener;
    }

    public AppointmentAdapter(Context context, int layoutId, List<AppointmentBean.DataBean> datas) {
        super(context, layoutId, datas);
    }
    @Override
    public void convert(ViewHolder holder, final AppointmentBean.DataBean bean, final int position) {
        // The listener is reattached on every bind, so the captured bean and position always match
        // the record a recycled row now shows.
        holder.getView(R.id.item_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIOnItemAppointmentCilickListrener!=null){
                    mIOnItemAppointmentCilickListrener.onItemClick(view,position,bean);
                }

            }
        });
        long createTime = AppDateMgr.convertMillisecond(bean.getRv_createtime(),"yyyy-MM-dd HH:mm:ss");
        long expirytime = AppDateMgr.convertMillisecond(bean.getRv_expirytime(),"yyyy-MM-dd HH:mm:ss");
        final TextView one = holder.getView(R.id.one); //姓名首字
        final TextView two = holder.getView(R.id.two);  //姓名或号码
        TextView three = holder.getView(R.id.three);
        final TextView four = holder.getView(R.id.four);//备注
        TextView five = holder.getView(R.id.five);

        View rootview = holder.getView(R.id.rootview);
        String name = bean.getName();
        // With no name, the phone number fills the name slot and a fixed placeholder character
        // stands in for the initial; otherwise the initial is the first character of the name.
        if(TextUtils.isEmpty(name)){
            two.setText(bean.getRv_phonenumber());
            one.setText("名");
        }else{
            two.setText(name);
            one.setText(name.substring(0,1));
        }
        four.setText(TextUtils.isEmpty(bean.getRv_memo())?"无备注":bean.getRv_memo());
        // Both differences run from the record time to the current time; of the creation
        // difference, only its day field is used below, as an absolute value.
        DateBean sinceCreated = AppDateMgr.timeDifference(createTime,System.currentTimeMillis());
        DateBean untilExpiry = AppDateMgr.timeDifference(expirytime,System.currentTimeMillis());
        // A positive day count shows green "N天后". Otherwise the future branch runs only when the
        // seconds field is positive, and it shows the coarsest positive unit among hours, minutes
        // and seconds. For example, 0 days and 3 hours gives "3小时后". A non-positive seconds field
        // shows the red overdue text.
        if(untilExpiry.getDay()>0){
            three.setText(untilExpiry.getDay()+"天后");
            three.setTextColor(mContext.getResources().getColor(R.color.green));
        }else{
            if(untilExpiry.getSecond()>0){
                if(untilExpiry.getHour()>0){
                    three.setText(untilExpiry.getHour()+"小时后");
                }else{
                    if(untilExpiry.getMin()>0){
                        three.setText(untilExpiry.getMin()+"分钟后");
                    }else{
                        three.setText(untilExpiry.getSecond()+"秒后");
                    }
                }
                three.setTextColor(mContext.getResources().getColor(R.color.green));

            }else{
                three.setText("已逾期");
                three.setTextColor(mContext.getResources().getColor(R.color.RED));
            }
        }

        // The absolute value keeps the day count positive whatever the sign of the difference;
        // zero days shows "今天".
        if(Math.abs(sinceCreated.getDay())>0){
            five.setText(Math.abs(sinceCreated.getDay())+"天前");
        }else{
            five.setText("今天");
        }

        rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap limits the memo to one line when it has any other limit; later
                // taps set its max height to the screen height in pixels.
                if(four.getMaxLines()!=1){
                    four.setMaxLines(1);
                }else{
                    four.setMaxHeight(mContext.getResources().getDisplayMetrics().heightPixels);
                }
            }
        });
    }
}
