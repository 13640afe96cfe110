/*
 * Shows a paged list of cars fetched from a server and returns the user's choice to the calling
 * screen. The showType extra chooses the mode. With "1", a single-pick list returns one CarInfo
 * with result 200 when a row is tapped. With any other value, a checkbox grid lets several cars be
 * ticked, and the confirm button returns joined ids, plate names and a count with result 300.
 * getCarInfo posts the user id, page and type, appends each returned page to list_car and records
 * every new car as unchecked in map_check, which the grid, the select-all box and the confirm
 * button read. Pull-down refresh clears the list and reloads page 1, pull-up load asks for the
 * next page, and isRefresh and isLoadMore tell the reply handlers which spinner to finish and
 * whether to roll back pageNo.
 */
package com.bm.shoubu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.bm.shoubu.bean.CarInfoListBean;
import com.bm.shoubu.entity.CarInfo;
import com.bm.shoubu.util.ShowMessageUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SelectCarActivity extends Activity implements AbPullToRefreshView.OnFooterLoadListener,
        AbPullToRefreshView.OnHeaderRefreshListener {

    //全局变量
    public static Activity mContext = null;
    //控件
    private TextView tv_public_title = null;
    private ImageView iv_left_return = null;
    private ListView lv_car = null;
    private GridView gv_car = null;

    //自定义对象
    private List<CarInfo> list_car = null;
    /**
     * Checked state per car id for the company grid. Each car gets a false entry when its page
     * loads, so every id in list_car has a key, and the Boolean unboxing in getView,
     * updateAllCheck and the confirm handler finds a value.
     */
    private Map<String, Boolean> map_check = null;

    private CheckBox cb_all_check = null;

    private PersonalAdapter adapter_personal = null;
    private CompanyAdapter adapter_company = null;
    private LinearLayout llayout_operation = null;
    private Button but_confirm = null;

    private AbPullToRefreshView mAbPullToRefreshView = null;

    /**
     * pageNo starts at 1. Refresh resets it to 1, load-more increments it, and a failed load-more
     * steps it back.
     */
    int pageNo = 1;
    /**
     * Rows asked for per request. A reply with fewer rows than this turns pull-up loading off.
     */
    int pageSize = 50;

    /**
     * True until the first successful reply creates the adapter for the chosen mode. Later replies
     * only notify that adapter.
     */
    private boolean isFirst = true;
    /**
     * These two flags are set by the refresh and load-more gestures and cleared by the reply
     * handlers, which use them to finish the matching spinner and, for a failed load-more, to undo
     * the page advance.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    private TextView tv_hint = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car_personal_list);
        mContext = this;
        initWidgetData();
    }

    private void initWidgetData() {

        tv_public_title = (TextView) findViewById(R.id.public_tv_title);
        // showType "1" selects the single-pick personal mode. Any other value, including a missing
        // extra, selects the company multi-select mode. getCarInfo and the reply handler repeat
        // the same test.
        if ("1".equals(getIntent().getStringExtra("showType"))) {
            tv_public_title.setText("选择车辆");
        } else {
            tv_public_title.setText("预约车辆选择");
        }
        iv_left_return = (ImageView) findViewById(R.id.public_iv_return);
        iv_left_return.setVisibility(View.VISIBLE);

        list_car = new ArrayList<CarInfo>();
        lv_car = (ListView) findViewById(R.id.select_cat_listview);
        gv_car = (GridView) findViewById(R.id.select_cat_gridView);

        map_check = new HashMap<String, Boolean>();

        cb_all_check = (CheckBox) findViewById(R.id.public_cb_right_check_all);
        tv_hint = (TextView) findViewById(R.id.select_cat_textView_hint);

        llayout_operation = (LinearLayout) findViewById(R.id.select_cat_linearLayout_operation);
        but_confirm = (Button) findViewById(R.id.select_cat_button_confirm);

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.select_cat_pull_refresh);
        mAbPullToRefreshView.setPullRefreshEnable(true);
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.anim.progress_circular));

        // Listeners are attached before page 1 is requested.
        widgetListener();
        getCarInfo(pageNo, pageSize);
    }


    private void widgetListener() {
        cb_all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         final boolean isChecked) {
                // The click listener is re-registered on each state change so it sees the new
                // isChecked. A tap toggles the box before onClick runs. The setChecked calls in
                // updateAllCheck and the load handler change the box without a click, so they never
                // bulk-write map_check.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isChecked) {
                            cb_all_check.setText("反选");
                        } else {
                            cb_all_check.setText("全选");
                        }

                        // Writes the same value for every loaded car, then refreshes the grid so
                        // each checkbox is rebound from map_check.
                        for (int i = 0; i < list_car.size(); i++) {
                            map_check.put(list_car.get(i).getCarId(), isChecked);
                        }
                        adapter_company.notifyDataSetChanged();
                    }
                });

            }
        });

        but_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String carIds = "";
                String carNames = "";
                int checkedCount = 0;
                // Collects checked cars in list order. With cars of id 7 and 9 ticked, carIds
                // becomes "7,9," before the trailing separator is cut, and carNames builds the
                // same way from plates. With none ticked, both stay empty and carNumber is "0".
                for (int i = 0; i < list_car.size(); i++) {
                    if (map_check.get(list_car.get(i).getCarId())) {
                        carIds = carIds + list_car.get(i).getCarId() + ",";
                        carNames = carNames + list_car.get(i).getCarplate() + "、";
                        checkedCount++;
                    }
                }
                ShowMessageUtil.showPrint("企业选车的数量", checkedCount);

                Intent intent = new Intent(mContext,
                        CheckCarAppointmentActivity.class);
                // 去掉末尾的分隔符
                intent.putExtra("carIds", carIds.isEmpty() ? carIds : carIds.substring(0, carIds.length() - 1));
                // Both separators are a single character, so dropping the last character removes
                // exactly the trailing one.
                intent.putExtra("carNames", carNames.isEmpty() ? carNames : carNames.substring(0, carNames.length() - 1));
                intent.putExtra("carNumber", "" + checkedCount);
                // Result code 300 marks a multi-car selection. The personal list answers with 200
                // and a single CarInfo instead.
                setResult(300, intent);
                finish();
            }
        });
    }


    /**
     * Posts one page request. The reply handlers append rows, switch the hint and load-more state,
     * and finish any pull gesture. A new FinalHttp with a 15 second timeout is made on each call.
     */
    public void getCarInfo(int pageNo, int pageSize) {

        String url = "http://carservice.example/mobi/carInfo/queryCarInfoList";
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15 * 1000);
        AjaxParams params = new AjaxParams();

        params.put("userId", getIntent().getStringExtra("user_id"));
        params.put("pageNO", "" + pageNo);
        params.put("pageSize", "" + pageSize);

        // The type value "1" or "2" follows the display mode chosen by showType.
        if ("1".equals(getIntent().getStringExtra("showType"))) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
        }

        finalHttp.post(url, params, new AjaxCallBack<Object>() {
            private Dialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is dismissed at the end of both onSuccess and onFailure, unless
                // the screen is closing.
                dialog = new Dialog(mContext, R.style.loadingStyle);
                dialog.show();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                dialog.setContentView(inflater.inflate(R.layout.loading_item, null));// 加载自定义的布局文件
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                ShowMessageUtil.showPrint("获取车辆信息", t.toString());

                Gson gson = new Gson();
                // The raw reply text is parsed as JSON into CarInfoListBean. Status "0" and "1"
                // are the only codes acted on, and the dialog is dismissed after either.
                CarInfoListBean carInfoBean = gson.fromJson(t.toString(),
                        CarInfoListBean.class);
                String status = carInfoBean.getStatus();

                // Status 0 is handled like a network failure: the same toast, and a load-more page
                // advance is taken back so the next pull asks for the same page again.
                if (status.equals("0")) {
                    Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT)
                            .show();
                    if (isLoadMore) SelectCarActivity.this.pageNo--;
                    isRefresh = false;
                    isLoadMore = false;
                }

                if (status.equals("1")) {
                    ShowMessageUtil.showPrint("数量", carInfoBean.getData().size());
                    if (carInfoBean.getData().size() > 0) {
                        mAbPullToRefreshView.setVisibility(View.VISIBLE);
                        tv_hint.setVisibility(View.GONE);
                        // New rows are appended, never replaced. Refresh empties list_car before
                        // it requests page 1.
                        list_car.addAll(carInfoBean.getData());
                        for (int i = 0; i < carInfoBean.getData().size(); i++) {
                            map_check.put(carInfoBean.getData().get(i)
                                    .getCarId(), false);
                        }
                    } else {
                        // pageNo here is the page passed to getCarInfo, since the field is reached
                        // through SelectCarActivity.this elsewhere. So the empty hint appears only
                        // when the first page has no cars.
                        if (pageNo == 1) {
                            tv_hint.setVisibility(View.VISIBLE);
                            cb_all_check.setVisibility(View.GONE);
                        }
                    }

                    ShowMessageUtil.showPrint("需选中的", map_check.size());

                    // With pageSize 50, a page of 30 rows means the last page has been reached and
                    // pull-up loading is turned off. A full page of 50 keeps it on.
                    if (carInfoBean.getData().size() < pageSize) {
                        mAbPullToRefreshView.setLoadMoreEnable(false);
                    } else {
                        mAbPullToRefreshView.setLoadMoreEnable(true);
                    }
                    // Adapters are built only on the first successful reply, even an empty one, so
                    // later replies can call notifyDataSetChanged on them.
                    if (isFirst) {

                        if ("1".equals(getIntent().getStringExtra("showType"))) {
                            lv_car.setVisibility(View.VISIBLE);
                            adapter_personal = new PersonalAdapter();
                            lv_car.setAdapter(adapter_personal);
                        } else {
                            if (carInfoBean.getData().size() > 0) {
                                cb_all_check.setVisibility(View.VISIBLE);
                            } else {
                                if (pageNo == 1) {
                                    cb_all_check.setVisibility(View.GONE);
                                }
                            }
                            gv_car.setVisibility(View.VISIBLE);
                            llayout_operation.setVisibility(View.VISIBLE);
                            adapter_company = new CompanyAdapter();
                            gv_car.setAdapter(adapter_company);
                        }
                        isFirst = false;
                    } else {
                        if ("1".equals(getIntent().getStringExtra("showType"))) {
                            adapter_personal.notifyDataSetChanged();
                        } else {
                            if (carInfoBean.getData().size() > 0) {
                                // Newly added cars start unchecked, so not every car is selected
                                // any more and the select-all box is reset.
                                cb_all_check.setChecked(false);
                                cb_all_check.setText("全选");
                            }
                            adapter_company.notifyDataSetChanged();
                        }

                        // Pull spinners are finished here only on replies after the first.
                        if (isRefresh) {
                            mAbPullToRefreshView.onHeaderRefreshFinish();
                            isRefresh = false;
                        }
                        if (isLoadMore) {
                            mAbPullToRefreshView.onFooterLoadFinish();
                            isLoadMore = false;
                        }
                    }

                }
                if (!isFinishing()) dialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(mContext, "网络请求超时！！请稍后再试...", Toast.LENGTH_SHORT)
                        .show();
                // Undoing the advance made in onFooterLoad keeps pageNo pointing at the last page
                // that loaded.
                if (isLoadMore) SelectCarActivity.this.pageNo--;
                isRefresh = false;
                isLoadMore = false;
                if (!isFinishing()) dialog.dismiss();
            }
        });
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        isRefresh = true;
        // The list is emptied and the adapters notified before the request, so stale rows are not
        // shown. map_check keeps its keys, and page 1's cars are written back to false when the
        // reply arrives.
        list_car.clear();
        if (adapter_personal != null) adapter_personal.notifyDataSetChanged();
        if (adapter_company != null) adapter_company.notifyDataSetChanged();
        pageNo = 1;
        // The header spinner is closed at once, and the loading dialog shown in onStart covers the
        // wait.
        mAbPullToRefreshView.onHeaderRefreshFinish();
        getCarInfo(pageNo, pageSize);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        isLoadMore = true;
        // The next page number is advanced before the request is made, and stepped back if the
        // request fails.
        pageNo++;
        mAbPullToRefreshView.onFooterLoadFinish();
        getCarInfo(pageNo, pageSize);
    }

    /**
     * Sets the select-all box from the per-car map: any unchecked car gives unchecked with 全选,
     * otherwise it is checked with 反选. With three cars and one unchecked, uncheckedCount is 1.
     * With an empty list it is 0, so the box shows checked.
     */
    private void updateAllCheck() {
        int uncheckedCount = 0;
        for (int i = 0; i < list_car.size(); i++) {
            if (!map_check.get(list_car.get(i).getCarId())) {
                uncheckedCount++;
            }
        }
        if (uncheckedCount != 0) {
            cb_all_check.setChecked(false);
            cb_all_check.setText("全选");
        } else {
            cb_all_check.setChecked(true);
            cb_all_check.setText("反选");
        }
    }


    /**
     * Closes the screen without calling setResult, so the caller gets no selection extras.
     */
    public void onfinishActivity(View v) {
        finish();
    }

    /**
     * Row adapter for the personal list. Each row shows a plate, and a tap ends the screen with
     * that car.
     */
    public class PersonalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_car.size();
        }

        @Override
        public Object getItem(int position) {
            return list_car.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_select_car_personal_list_item, null);
                vh.tv_carplate = (TextView) convertView
                        .findViewById(R.id.select_cat_personal_list_item_textView_carplate);
                vh.llayout_main = (LinearLayout) convertView
                        .findViewById(R.id.select_cat_personal_list_item_linearLayout_main);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final CarInfo carInfo = list_car.get(position);

            vh.tv_carplate.setText(carInfo.getCarplate());
            vh.llayout_main.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Class<?> mClass = null;
                    // The isMianjian extra only decides which class the result Intent names. The
                    // carInfo extra is attached either way.
                    if (getIntent().getBooleanExtra("isMianjian", false)) {
                        mClass = MianJianSaveActivity.class;
                    } else {
                        mClass = CheckCarAppointmentActivity.class;
                    }
                    setResult(
                            200,
                            new Intent(mContext, mClass)
                                    .putExtra("carInfo", carInfo));
                    finish();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            private TextView tv_carplate;

            private LinearLayout llayout_main;
        }
    }

    /**
     * Grid adapter for company mode. Each cell is a checkbox bound to map_check by car id.
     */
    public class CompanyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_car.size();
        }

        @Override
        public Object getItem(int position) {
            return list_car.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_select_car_company_list_item, null);
                vh.cb_carplate = (CheckBox) convertView
                        .findViewById(R.id.select_cat_company_list_item_checkBox_carplate);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final CarInfo carInfo = list_car.get(position);

            vh.cb_carplate.setText(carInfo.getCarplate());
            // The box is set from the map before the new listener is attached, so a recycled cell
            // shows the state of the car now at this position.
            vh.cb_carplate.setChecked(map_check.get(carInfo.getCarId()));
            ShowMessageUtil.showPrint("选中" + position, map_check.get(carInfo.getCarId()));
            vh.cb_carplate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             final boolean isChecked) {
                    // Same pattern as the all-check box. Only a user tap writes map_check. The
                    // setChecked in getView (from map_check) and in updateAllCheck do not loop back
                    // into the map.
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowMessageUtil.showPrint("isChecked" + position,
                                    isChecked);
                            // Records the tap, then re-derives the select-all box so it turns
                            // checked when the last unchecked car is ticked.
                            map_check.put(carInfo.getCarId(), isChecked);
                            updateAllCheck();
                        }
                    });
                }
            });
            return convertView;
        }

        public class ViewHolder {
            private CheckBox cb_carplate;
        }

    }
}
