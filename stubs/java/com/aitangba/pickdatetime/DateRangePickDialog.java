// Stand-in for PickDateTime (com.aitangba.pickdatetime.DateRangePickDialog): the start and then the
// end of a range are picked with the platform DatePickerDialog (and TimePickerDialog when the types
// include hour or minute) and reported as epoch milliseconds.
package com.aitangba.pickdatetime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DateRangePickDialog {

    private static final int TYPE_HOUR = 8;
    private static final int TYPE_MINUTE = 16;

    public static class Builder {
        private int types;
        private Date currentDate = new Date();
        private Date startDate;
        private Date endDate;
        private OnRangeSelectListener listener;

        /**
         * Which fields are picked: 1 year, 2 month, 4 day, 8 hour, 16 minute. The date is always
         * picked; the time only when hour or minute is among the types.
         */
        public Builder setTypes(int... types) {
            this.types = 0;
            for (int type : types) {
                this.types |= type;
            }
            return this;
        }

        /** Where the pickers open. */
        public Builder setCurrentDate(Date date) {
            currentDate = date;
            return this;
        }

        /** The earliest date that can be picked. */
        public Builder setStartDate(Date date) {
            startDate = date;
            return this;
        }

        /** The latest date that can be picked. */
        public Builder setEndDate(Date date) {
            endDate = date;
            return this;
        }

        public Builder setOnSureListener(OnRangeSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public DateRangePickDialog show(Context context) {
            DateRangePickDialog dialog = new DateRangePickDialog(context, this);
            dialog.pick(dialog.start, true);
            return dialog;
        }
    }

    private final Context context;
    private final Builder builder;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    private DateRangePickDialog(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
        start.setTime(builder.currentDate);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if ((builder.types & TYPE_MINUTE) == 0) {
            start.set(Calendar.MINUTE, 0);
        }
        if ((builder.types & TYPE_HOUR) == 0) {
            start.set(Calendar.HOUR_OF_DAY, 0);
        }
    }

    /** Picks the date of value, then its time if wanted, then goes on to the end or reports. */
    private void pick(final Calendar value, final boolean isStart) {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                value.set(year, month, dayOfMonth);
                if ((builder.types & (TYPE_HOUR | TYPE_MINUTE)) != 0) {
                    pickTime(value, isStart);
                } else {
                    next(isStart);
                }
            }
        }, value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(isStart ? "开始时间" : "结束时间");
        // The end cannot be before the start.
        Date min = isStart ? builder.startDate : start.getTime();
        if (min != null) {
            dialog.getDatePicker().setMinDate(min.getTime());
        }
        if (builder.endDate != null) {
            dialog.getDatePicker().setMaxDate(builder.endDate.getTime());
        }
        dialog.show();
    }

    private void pickTime(final Calendar value, final boolean isStart) {
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                value.set(Calendar.HOUR_OF_DAY, hourOfDay);
                if ((builder.types & TYPE_MINUTE) != 0) {
                    value.set(Calendar.MINUTE, minute);
                }
                next(isStart);
            }
        }, value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), true);
        dialog.setTitle(isStart ? "开始时间" : "结束时间");
        dialog.show();
    }

    private void next(boolean startPicked) {
        if (startPicked) {
            end.setTimeInMillis(start.getTimeInMillis());
            pick(end, false);
        } else if (builder.listener != null) {
            builder.listener.onSelected(start.getTimeInMillis(), end.getTimeInMillis());
        }
    }
}
