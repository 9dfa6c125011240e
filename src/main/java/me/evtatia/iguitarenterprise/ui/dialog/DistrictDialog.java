/*
 * Shows a three-level cascading picker for province, city and area built on wheel views, with data
 * taken from DistrictHelper.getDistrict(). Scrolling the province wheel reloads the city and area
 * wheels from that province's first city, and scrolling the city wheel reloads the area wheel.
 * When sure is tapped, the names at the current wheel positions are copied into province, city and
 * area before the callback runs, and getDistrict() joins them with spaces.
 */
package me.evtatia.iguitarenterprise.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.base.BaseDialog;
import me.evtatia.iguitarenterprise.helper.DistrictHelper;
import me.evtatia.iguitarenterprise.helper.DistrictHelper.City;
import me.evtatia.iguitarenterprise.helper.DistrictHelper.Province;
import me.evtatia.iguitarenterprise.util.DialogUtil;
import me.evtatia.iguitarenterprise.util.ListUtil;
import me.evtatia.widget.wheel.AbstractWheelAdapter;
import me.evtatia.widget.wheel.OnWheelScrollListener;
import me.evtatia.widget.wheel.WheelView;

import org.obvazo.utils.GetViewUtils;

public class DistrictDialog extends BaseDialog {
    private Views views;
    private DistrictAdapter<Province> provinceAdapter;
    private DistrictAdapter<City> cityAdapter;
    private DistrictAdapter<String> areaAdapter;
    private List<Province> provinces;
    /**
     * The three name fields stay null until sure is tapped; before that, getDistrict()
     * concatenates them as the text "null".
     */
    private String province;
    private String city;
    private String area;
    private View.OnClickListener onClickSure;
    public static int MAX_VISITLE_COUNT=5;
    public DistrictDialog(Activity context) {
        super(context);
    }

    public DistrictDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public DistrictDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_district);
        views = GetViewUtils.CreateViewByHolder(getWindow(), Views.class, R.id.class);
        // The lists start on the first province and its first city, so the district data needs at
        // least one province, and that province at least one city.
        provinces = DistrictHelper.getDistrict();
        provinceAdapter = new DistrictAdapter<>();
        cityAdapter = new DistrictAdapter<>();
        areaAdapter = new DistrictAdapter<>();

        provinceAdapter.setDatas(provinces);
        cityAdapter.setDatas(provinces.get(0).getCity());
        areaAdapter.setDatas(provinces.get(0).getCity().get(0).getArea());

        views.province.setViewAdapter(provinceAdapter);
        views.city.setViewAdapter(cityAdapter);
        views.area.setViewAdapter(areaAdapter);


        views.province.addScrollingListener(wheelScrollListener);
        views.city.addScrollingListener(wheelScrollListener);
        views.area.addScrollingListener(wheelScrollListener);
        views.btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.DismissingDialog(DistrictDialog.this);
            }
        });
        views.btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read after dismissal but before the callback, so the callback
                // can call getDistrict() for the new value.
                DialogUtil.DismissingDialog(DistrictDialog.this);
                province = provinceAdapter.getItemInfo(views.province.getCurrentItem());
                city = cityAdapter.getItemInfo(views.city.getCurrentItem());
                area = areaAdapter.getItemInfo(views.area.getCurrentItem());
                if (onClickSure != null) {
                    onClickSure.onClick(v);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public String getDistrict() {
        return province + " " + city + " " + area;
    }

    public class Views {
        WheelView province;
        WheelView city;
        WheelView area;
        View btnCancle;
        View btnSure;
    }

    public void setOnClickSure(View.OnClickListener onClickSure) {
        this.onClickSure = onClickSure;
    }

    /**
     * One listener is shared by all three wheels and tells them apart by identity; scrolls of the
     * area wheel match neither branch and change nothing.
     */
    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel == views.province) {
                int province_index = views.province.getCurrentItem();
                // The province index is applied to a fresh getDistrict() list, so it must list
                // provinces in the same order as the provinces field shown by the province wheel.
                List<City> cities = DistrictHelper.getDistrict().get(province_index).getCity();
                List<String> areas = cities.get(0).getArea();
                cityAdapter.setDatas(cities);
                areaAdapter.setDatas(areas);
                // The dependent wheels go back to item 0 because the old positions belong to the
                // previous lists and may be out of range for the new ones.
                views.city.setCurrentItem(0);
                views.area.setCurrentItem(0);
            } else if (wheel == views.city) {
                int province_index = views.province.getCurrentItem();
                int city_index = views.city.getCurrentItem();
                List<City> cities = DistrictHelper.getDistrict().get(province_index).getCity();
                // city_index comes from the city wheel, which was loaded from this same province,
                // so it indexes this city list.
                List<String> areas = cities.get(city_index).getArea();
                areaAdapter.setDatas(areas);
                views.area.setCurrentItem(0);
            }
        }
    };

    /**
     * Generic wheel adapter used for Province, City and String lists; getItemInfo turns each item
     * into its display name.
     */
    class DistrictAdapter<T> extends AbstractWheelAdapter {
        private List<T> datas;

        /**
         * A list that ListUtil.isEmpty reports as empty is replaced with a new empty ArrayList, so
         * getItemsCount and getItemInfo always have a list to read.
         */
        public void setDatas(List<T> datas) {
            if (ListUtil.isEmpty(datas)) {
                this.datas = new ArrayList<>();
            } else {
                this.datas = datas;
            }
            notifyDataChangedEvent();
        }

        @Override
        public int getItemsCount() {
            return datas.size();
        }

        /**
         * Positions outside 0..size-1 and items of any other type give an empty string.
         */
        public String getItemInfo(int position) {
            String info = "";
            if (position <= datas.size() - 1 && position >= 0) {
                T t = datas.get(position);
                if (t instanceof String) {
                    info = (String) t;
                } else if (t instanceof City) {
                    info = ((City) t).getName();
                } else if (t instanceof Province) {
                    info = ((Province) t).getName();

                }
            }
            return info;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.adapter_date_item, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(getItemInfo(index));
            return convertView;
        }
    }
}
