/*
 * Shows a birthday picker built from three cyclic wheels for year, month and day, and keeps the
 * chosen date both as the fields year, month and day and as the millisecond value birth. The year
 * wheel covers 1900 through the current year, the month wheel holds the zero-based Calendar
 * months, and the day wheel is rebuilt to the length of the selected month. When a wheel stops
 * scrolling, its field is updated, the day is clamped to the new month length, and birth is
 * recomputed. Callers can pass a date through show(long) or setBirth(long) and read the result
 * with getBirth() once the sure button fires.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.StringUtils;
import me.evtatia.widget.wheel.AbstractWheelAdapter;
import me.evtatia.widget.wheel.OnWheelScrollListener;
import me.evtatia.widget.wheel.WheelView;

import org.obvazo.utils.GetViewUtils;

/**
 * Wheel positions and the year, month and day fields must stay in step: year item = year - 1900,
 * month item = zero-based month, day item = day - 1.
 */
public class BirthdayDialog extends BaseDialog {
    private TimeAdapter yearAdapter;
    private TimeAdapter monthAdapter;
    private TimeAdapter dayAdapter;
    /**
     * Holder for the three wheels and two buttons, filled in onCreate by
     * GetViewUtils.CreateViewByHolder; it stays null until the dialog is created, which
     * setBirth(long) checks.
     */
    private Views views;
    /**
     * Milliseconds of the chosen date; it defaults to 0 until setBirth is called and is rewritten
     * after every wheel scroll.
     */
    private long birth;
    private View.OnClickListener onSureClickListener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public BirthdayDialog(Activity context) {
        super(context);
    }

    public BirthdayDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected BirthdayDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public class Views{
        WheelView year;
        WheelView month;
        WheelView day;
        View btnCancle;
        View btnSure;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_birthday);
        views= GetViewUtils.CreateViewByHolder(getWindow(),Views.class,R.id.class);
        views.year.setCyclic(true);
        views.month.setCyclic(true);
        views.day.setCyclic(true);
        views.year.setVisibleItems(2);
        views.month.setVisibleItems(2);
        views.day.setVisibleItems(2);
        // The year adapter labels items from start with no offset, while the month and day
        // adapters add 1 so zero-based values show as 1-based.
        yearAdapter=new TimeAdapter(true,getContext().getString(R.string.measurement_year));
        monthAdapter=new TimeAdapter(false,getContext().getString(R.string.measurement_month));
        dayAdapter=new TimeAdapter(false,getContext().getString(R.string.measurement_date));
        Calendar calendar= Calendar.getInstance();
        int currentYear=calendar.get(Calendar.YEAR);
        // End is exclusive in TimeAdapter, so adding one year makes the current year the last
        // item; for example, if the current year is 2024, setData(1900, 2025) gives 125 items,
        // from 1900 to 2024.
        currentYear++;
        yearAdapter.setData(1900,currentYear);
        // Twelve items, 0..11, matching Calendar.MONTH; item 0 is labelled 1.
        monthAdapter.setData(0,12);

        views.year.setViewAdapter(yearAdapter);
        views.month.setViewAdapter(monthAdapter);
        views.day.setViewAdapter(dayAdapter);

        // These positions come from year and month as they stand; if no setBirth ran before
        // creation they are still 0, and setBirth(birth) at the end repositions every wheel
        // anyway.
        views.year.setCurrentItem(year-yearAdapter.start);
        views.month.setCurrentItem(month-monthAdapter.start);

        views.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(BirthdayDialog.this);
            }
        });
        views.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(BirthdayDialog.this);
                if (onSureClickListener!=null){
                    onSureClickListener.onClick(v);
                }
            }
        });

        views.year.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only the year field is updated here; resetDay then fits the day to the new year,
                // which matters for February in leap years.
                year=wheel.getCurrentItem()+yearAdapter.start;
                resetDay();
                setBirth(year,month,day);
            }
        });
        views.month.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                month=wheel.getCurrentItem()+monthAdapter.start;
                resetDay();
                setBirth(year,month,day);
            }
        });
        views.day.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // dayAdapter.start is always 0, so the item index plus one is the day of the
                // month.
                int d=wheel.getCurrentItem();
                day=d+1;
                setBirth(year,month,day);
            }
        });
        // This is the only point where the day adapter gets data during creation; until now its
        // start and end are both 0, so the day wheel is empty.
        setBirth(birth);
    }

    /**
     * Clamps the selected day to the month's length and rebuilds the day wheel; for example, on 31
     * March switched to February 2023, endDay is 27, so d drops from 30 to 27 and day becomes 28.
     */
    private void resetDay(){
        int d=day-1;
        int endDay=getDayEndIndex();
        if (endDay<d){
            d=endDay;
            day=d+1;
        }
        views.day.setCurrentItem(d-dayAdapter.start);
        dayAdapter.setData(0,endDay+1);
    }

    /**
     * On the first call, show() runs onCreate, so views exists by the time setBirth positions the
     * wheels.
     */
    public  void show(long birth) {
        show();
        setBirth(birth);
    }

    public void setOnSureClickListener(View.OnClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    /**
     * Wheel adapter over the half-open range [start, end); when isFromStart is false, each label
     * is shifted by one so zero-based values read as 1-based, followed by the measurement suffix.
     */
    class TimeAdapter extends AbstractWheelAdapter {
        boolean isFromStart;
        int start;
        int end;
        String measurement;
        public TimeAdapter(boolean isFromSart,String measurement){
            this.isFromStart=isFromSart;
            this.measurement=measurement;
        }
        public void setData(int start,int end){
            this.start=start;
            this.end=end;
            notifyDataChangedEvent();
        }
        @Override
        public int getItemsCount() {
            // end is exclusive, so setData(0, 12) yields 12 items.
            return end-start;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {

            if (convertView==null){
                LayoutInflater layoutInflater=LayoutInflater.from(getContext());
                convertView=layoutInflater.inflate(R.layout.adapter_date_item,parent,false);
            }
            TextView textView=(TextView) convertView;
            textView.setText(new StringBuilder().append(StringUtils.getString(start+index+ (isFromStart?0:1))).append(StringUtils.getString(measurement)).toString());
            return convertView;
        }
    }

    public long getBirth() {
        return birth;
    }

    int year;
    int month;
    int day;

    /**
     * Splits the millis into year, zero-based month and day using the default time zone, then,
     * once created, sizes the day wheel to that month before positioning all three wheels.
     */
    public void setBirth(long birth) {
        this.birth = birth;
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(birth);
        year=calendar.get(Calendar.YEAR);
        month=calendar.get(Calendar.MONTH);
        day=calendar.get(Calendar.DAY_OF_MONTH);
        if (views!=null) {
            dayAdapter.setData(0,getDayEndIndex()+1);
            views.day.setCurrentItem(day-1-dayAdapter.start);
            views.year.setCurrentItem(year-yearAdapter.start);
            views.month.setCurrentItem(month-monthAdapter.start);
        }
    }

    /**
     * Starts from the current time and replaces only the date fields, so birth keeps the current
     * time of day; day must already be within the month, which resetDay ensures, because a lenient
     * Calendar would roll an overflow into the next month.
     */
    public void setBirth(int year, int month,int day) {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        birth=calendar.getTimeInMillis();
    }
    /**
     * Returns the zero-based index of the month's last day, where the field month is zero-based;
     * for example, year 2024 with month 1 (February) gives day 0 of March, which is 29 February,
     * so the method returns 28.
     */
    public   int getDayEndIndex() {

        Calendar cl = Calendar.getInstance();

        // day 0 of the following month resolves to the last day of the selected month
        cl.set(Calendar.YEAR,year);
        cl.set(Calendar.MONTH,month+1);
        cl.set(Calendar.DATE,0);
        dateFormat.format(cl.getTime());
        int day = cl.get(Calendar.DATE);
        return day-1;



    }
}
