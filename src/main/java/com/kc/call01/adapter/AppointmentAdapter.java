/*
 * Binds appointment records to list rows, each showing an avatar letter, the contact name or
 * phone, the memo, a relative due time and how long ago the record was created. Both timestamps
 * are parsed from yyyy-MM-dd HH:mm:ss strings and compared with the current time on every bind, so
 * the relative labels change only when a row is rebound. Row clicks go to an optional listener set
 * through the setter.
 */
package com.kc.call01.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kc.call01.R;
import com.kc.contact.adapter.CommonAdapter;
import com.kc.contact.adapter.ViewHolder;
import com.kc.contact.enity.AppointmentBean;
import com.kc.contact.enity.DateBean;
import com.kc.contact.util.AppDateMgr;
import com.kc.contact.util.IOnItemAppointmentCilickListrener;

import java.util.List;

public class AppointmentAdapter extends CommonAdapter<AppointmentBean.DataBean> {
    /**
     * Null until the setter is called; each click checks it before calling it.
     */
    private IOnItemAppointmentCilickListrener mIOnItemAppointmentCilickListrener;

    public void setIOnItemAppointmentCilickListrener(IOnItemAppointmentCilickListrener listener) {
        mIOnItemAppointmentCilickListrener = listener;
    }

    public AppointmentAdapter(Context context, int layoutId, List mDatas) {
        super(context, layoutId, mDatas);
    }

    /**
     * position and appointment are captured per bind, so a click reports the row as it was
     * last bound. Clicks are ignored when no listener is set.
     */
    @Override
    public void convert(ViewHolder holder, AppointmentBean.DataBean appointment, final int position) {

        holder.getView(R.id.item_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnItemAppointmentCilickListrener != null) {
                    mIOnItemAppointmentCilickListrener.onItemClick(v, position, appointment);
                }
            }
        });

        long date = AppDateMgr.convertMillisecond(appointment.getRv_createtime(), "yyyy-MM-dd HH:mm:ss");//创建时间
        long expirytime = AppDateMgr.convertMillisecond(appointment.getRv_expirytime(), "yyyy-MM-dd HH:mm:ss");//到期时间
        TextView one = (TextView) holder.getView(R.id.one);
        final TextView two = (TextView) holder.getView(R.id.two);
        TextView three = (TextView) holder.getView(R.id.three);
        TextView four = (TextView) holder.getView(R.id.four);
        TextView five = (TextView) holder.getView(R.id.five);
        String name = appointment.getName();
        // Without a name, the row shows the phone number and a fixed placeholder character. With a
        // name, its first character becomes the avatar, and the empty check ensures substring(0,
        // 1) has a character to take.
        if (TextUtils.isEmpty(name)) {
            two.setText(appointment.getRv_phonenumber());
            one.setText("名");
        } else {
            two.setText(name);
            one.setText(name.substring(0, 1));
        }
        four.setText(TextUtils.isEmpty(appointment.getRv_memo()) ? "无备注" : appointment.getRv_memo());

        DateBean dateBeanTime = AppDateMgr.timeDifference(date, System.currentTimeMillis());//创建时间
        DateBean dateBeanExp = AppDateMgr.timeDifference(expirytime, System.currentTimeMillis());//到期时间

        // The due label uses the largest unit available: whole days first, then hours, minutes or
        // seconds while getSecond() is positive, and anything else shows as overdue in red. For
        // example, day 0 with hour 3 reads 3小时后.
        if (dateBeanExp.getDay() > 0) {
            three.setText(dateBeanExp.getDay() + "天后");
            three.setTextColor(mContext.getResources().getColor(R.color.green));
        } else if (dateBeanExp.getSecond() > 0) {
            if (dateBeanExp.getHour() > 0) {
                three.setText(dateBeanExp.getHour() + "小时后");
            } else if (dateBeanExp.getMin() > 0) {
                three.setText(dateBeanExp.getMin() + "分钟后");
            } else {
                three.setText(dateBeanExp.getSecond() + "秒后");
            }
            three.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            three.setText("已逾期");
            three.setTextColor(mContext.getResources().getColor(R.color.RED));
        }
        // Math.abs makes the creation label independent of the sign of the day count from
        // timeDifference; a zero day count reads 今天.
        if (Math.abs(dateBeanTime.getDay()) > 0) {
            five.setText(Math.abs(dateBeanTime.getDay()) + "天前");
        } else {
            five.setText("今天");
        }
    }
}
