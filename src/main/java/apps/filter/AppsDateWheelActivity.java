/*
 * Shows a bottom-anchored three-wheel picker for year, month and day and returns the chosen date
 * as a yyyy/MM/dd string. onCreate takes the optional selectTime extra, resolves it or the current
 * time to currYear, currMonth and currDay, builds the year, month and day lists with their start
 * indices, and loads them into the wheels. Year and month changes rebuild the day list for that
 * month and may pull currDay down to its last day, while the day wheel sets currDay directly.
 * Confirm returns the three values as the RESULT_OK date extra.
 */
package apps.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.views.AppsWheelView;

import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间滚动选择
 */
@SuppressLint("NewApi")
public class AppsDateWheelActivity extends Activity {

    public static final String TAG = AppsCityWheelActivity.class.getSimpleName();

    private static final int DEFAULT_MIN_YEAR = 2015;
    private static final int YEAR_COUNT = 50;

    private static final int MIN_MONTH = 1;
    private static final int MAX_MONTH = 12;
    private static final int MIN_DAY = 1;
    private static int screenHeight;
    private String defaultTime = "";

    private AppsWheelView wheelView;
    private AppsWheelView wheelView2;
    private AppsWheelView wheelView3;
    private List<String> itemList = new ArrayList<String>();
    private List<String> itemList2 = new ArrayList<String>();
    private Button button_sure;
    private Button button_cancle;
    private int postion = 0;
    private int postion2 = 0;
    private int postion3 = 0;
    private int[] size = null;

    // 年的数据
    private List<String> years = new ArrayList<String>();
    // 月的数据
    private List<String> months = new ArrayList<String>();
    // 天的数据
    private List<String> days = new ArrayList<String>();

    /**
     * These hold the date the wheels show and the confirm button returns; currMonth runs 1 to 12,
     * not Calendar's 0 to 11.
     */
    private int currDay;
    private int currMonth;
    private int currYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        setContentView(R.layout.activity_dialog_date_wheel);
        // Only size[0] is read below, as the width given to all three wheels.
        size = AppsCommonUtil.fitSize(this, 106, 1);

        if(getIntent().getExtras() != null) {
            if(getIntent().getExtras().get("selectTime") != null) {
                // Read in the yyyy/MM/dd form that init parses it with; when the extra is absent,
                // init falls back to the current time.
                defaultTime = getIntent().getExtras().getString("selectTime");
            }
        }

        initView();
        // Order matters: init fills currYear, currMonth and currDay, which initYear, initMonth and
        // initDay read to build their lists and start indices, and updateUI then loads those
        // lists.
        init();
        initYear();
        initMonth();
        initDay();
        updateUI();
        initListener();
    }

    private void initView() {
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        LayoutParams lp = getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

        wheelView = findViewById(R.id.year_wheeel_view);
        wheelView.setOffset(1);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) wheelView.getLayoutParams();
        p.width = size[0];
        wheelView.setLayoutParams(p);
        wheelView.setExtra("年");

        wheelView2 = findViewById(R.id.month_wheeel_view);
        wheelView2.setOffset(1);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) wheelView2.getLayoutParams();
        p2.width = size[0];
        wheelView2.setLayoutParams(p2);
        wheelView2.setExtra("月");

        wheelView3 = findViewById(R.id.day_wheeel_view);
        wheelView3.setOffset(1);
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) wheelView3.getLayoutParams();
        p3.width = size[0];
        wheelView3.setLayoutParams(p3);
        wheelView3.setExtra("日");

        button_sure = findViewById(R.id.sureButton);
        button_cancle = findViewById(R.id.cancelButton);

        try{
            setFinishOnTouchOutside(true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void init() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if(TextUtils.isEmpty(defaultTime)) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            Date date = AppsCommonUtil.string2Date(defaultTime, "yyyy/MM/dd");
            calendar.setTime(date);
        }
        currYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-to-12 month that the wheel labels
        // use.
        currMonth = calendar.get(Calendar.MONTH) + 1;
        currDay = calendar.get(Calendar.DAY_OF_MONTH);

    }

    private void initYear() {
        years.clear();
        // The wheel spans 51 years, from currYear minus 25 to currYear plus 25, so index 25 is
        // always currYear and index 0 is 25 years earlier.
        int min = currYear - 25;
        int max = currYear + 25;
        postion = 25;
        for (int i = min; i <= max; i++) {
            years.add("" + i);
        }
    }

    private void initMonth() {
        months.clear();
        for (int i = MIN_MONTH; i <= MAX_MONTH; i++) {
            months.add("" + i);
            if (currMonth == i) {
                // Labels run 1 to 12 at indices 0 to 11, so month 7 starts at index 6.
                postion2 = i - 1;
            }
        }
    }

    private void initDay() {
        days.clear();
        // Rebuilds days as 1 up to this month's length, so a 30-day month yields 30 labels at
        // indices 0 to 29.
        int max = getMaxDay(currYear, currMonth);
        for (int i = MIN_DAY; i <= max; i++) {
            days.add("" + i);
        }
        // If the new month is too short for the selected day, its last day is picked: a selected
        // 31 (index 30) followed by a 30-day month gives 30 (index 29). Otherwise currDay is used.
        if(max < currDay){
            currDay = max;
            postion3 = max-1;
        }else{
            postion3 = currDay - 1;
        }
    }

    /**
     * 获取当前月的天数
     */
    public int getMaxDay(int currentyear,int currentmonth){

        // Starts from the current time and overwrites only the year, day and month fields.
        Calendar cal = Calendar.getInstance();

        // Set the month value to this Calendar to get the max day of this month
        // which this Calendar stands for
        cal.set(Calendar.YEAR, currentyear);
        // Setting the day to 1 keeps a current day such as 31 from spilling a shorter target month
        // into the next one once the month is set.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.MONTH, currentmonth - 1);
        // roll changes the day without carrying into the month, so stepping back from day 1 wraps
        // to the month's last day: month 4 gives 30.
        cal.roll(Calendar.DATE, -1);
        return cal.get(Calendar.DATE);
    }

    private void initListener() {
        //选择年级别
        wheelView.setOnWheelViewListener(new AppsWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                AppsLog.e(TAG, "wheel1_selectedIndex: " + selectedIndex + ", item: " + item);
                // The wheel label is parsed back to a year; the day list is rebuilt because the
                // year decides February's length, then reloaded with the possibly lowered index.
                int year = AppsCommonUtil.objToInt(item);
                currYear = year;
                initDay();
                wheelView3.setItems(days);
                wheelView3.setSeletion(postion3);
            }
        });

        //选择月级别
        wheelView2.setOnWheelViewListener(new AppsWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                AppsLog.e(TAG, "wheel2_selectedIndex: " + selectedIndex + ", item: " + item);
                // Same rebuild as on the year wheel: a month change alters the day count, so days
                // and the day wheel's index are refreshed together.
                int month = AppsCommonUtil.objToInt(item);
                currMonth = month;
                initDay();
                wheelView3.setItems(days);
                wheelView3.setSeletion(postion3);
            }
        });

        //选择日级别
        wheelView3.setOnWheelViewListener(new AppsWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                AppsLog.e(TAG, "wheel3_selectedIndex: " + selectedIndex + ", item: " + item);
                int day = AppsCommonUtil.objToInt(item);
                // This wheel writes currDay. Year and month changes only lower it to the month's last day.
                currDay = day;
            }
        });

        View.OnClickListener listenr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == button_sure) {
                    // Month and day below 10 get a leading zero, so month 3 and day 5 come out as
                    // currYear/03/05.
                    String date = currYear + "/" + (currMonth < 10 ? "0" + currMonth : currMonth) + "/"
                            + (currDay < 10 ? "0" + currDay : currDay);
                    // The date goes back on the intent that started this activity, alongside its
                    // original extras.
                    Intent intent = getIntent();
                    intent.putExtra("date", date);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (v == button_cancle) {
                    finish();
                }
            }
        };
        button_sure.setOnClickListener(listenr);
        button_cancle.setOnClickListener(listenr);
    }

    public void updateUI() {
        // Each wheel gets its list first and then its start index from postion, postion2 and
        // postion3.
        wheelView.setItems(years);
        wheelView.setSeletion(postion);
        wheelView2.setItems(months);
        wheelView2.setSeletion(postion2);
        wheelView3.setItems(days);
        wheelView3.setSeletion(postion3);
    }

    @Override
    public void finish() {
        // Confirm and cancel both exit with R.anim.dialog_exit and no enter animation.
        super.finish();
        // 加载动画
        overridePendingTransition(0, R.anim.dialog_exit);
    }
}
