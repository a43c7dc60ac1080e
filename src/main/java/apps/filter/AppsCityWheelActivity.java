/*
 * Shows a bottom-anchored two-wheel picker for a province and then a city, seeded from the
 * province list and the province-to-city map held by AppsApplication. onCreate reads the incoming
 * filter, province and city extras, then builds the wheels; only filter 1 fills them. Turning the
 * province wheel rebuilds the city wheel from cityMap under the chosen province's id, and turning
 * the city wheel sets city. The confirm button writes province and city back into the launching
 * intent as the RESULT_OK result, while cancel just finishes.
 */
package apps.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import apps.common.AppsApplication;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.views.AppsWheelView;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市滚动选择
 */
@SuppressLint("NewApi")
public class AppsCityWheelActivity extends Activity {

    public static final String TAG = AppsCityWheelActivity.class.getSimpleName();

    private static int screenHeight;

    private AppsWheelView wheelView;
    private AppsWheelView wheelView2;
    private List<String> itemList = new ArrayList<String>();
    private List<String> itemList2 = new ArrayList<String>();
    private List<AppsArticle> provinceList = new ArrayList<AppsArticle>();
    private List<AppsArticle> cityList = new ArrayList<AppsArticle>();
    /**
     * Keyed by province id; each value lists that province's cities, and the province listener
     * looks it up with the selected province's getId().
     */
    private Map<String,List<AppsArticle>> cityMap = new HashMap<String, List<AppsArticle>>();
    private Button button_sure;
    private Button button_cancle;
    /**
     * Only 1 switches on the list setup in init and updateUI; any other value leaves both wheels
     * without items.
     */
    private int filter = 0;
    /**
     * postion is the province wheel's start index within itemList and postion2 the city wheel's
     * within itemList2; both count the leading 未选择 entry as index 0.
     */
    private int postion = 0;
    private int postion2 = 0;
    /**
     * province and city hold the incoming selection until a wheel turns, then whatever the wheels
     * chose; either may be null and is returned as it stands.
     */
    private AppsArticle province = null;
    private AppsArticle city = null;
    private int[] size = null;

    private String mJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        setContentView(R.layout.activity_dialog_city_wheel);
        // Only size[0] is read below, as the width given to both wheels.
        size = AppsCommonUtil.fitSize(this, 160, 1);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("filter") != null) {
                filter = (Integer) getIntent().getExtras().get("filter");
            }
            if (getIntent().getExtras().get("province") != null) {
                province = (AppsArticle) getIntent().getExtras().get("province");
            }
            if (getIntent().getExtras().get("city") != null) {
                city = (AppsArticle) getIntent().getExtras().get("city");
            }
        }

        //初始化省份和市级别数据
        provinceList.addAll(AppsApplication.getInstance(this).getProvinceList());
        cityMap.putAll(AppsApplication.getInstance(this).getCityMap());

        // init must run before updateUI: it clears the lists and puts 未选择 first, so the provinces
        // that updateUI appends land at index 1 onward.
        initView();
        init();
        updateUI();
        initListener();
    }

    private void initView() {
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        // Stretches the window across the screen and pins it to the bottom, so the activity
        // appears as a bottom sheet.
        LayoutParams lp = getWindow().getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        wheelView = findViewById(R.id.whellView);
        wheelView.setOffset(1);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) wheelView.getLayoutParams();
        p.width = size[0];
        wheelView.setLayoutParams(p);

        wheelView2 = findViewById(R.id.whellView2);
        wheelView2.setOffset(1);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) wheelView2.getLayoutParams();
        p2.width = size[0];
        wheelView2.setLayoutParams(p2);

        button_sure = findViewById(R.id.sureButton);
        button_cancle = findViewById(R.id.cancelButton);

        // A failure here is only printed, so the picker still opens if outside-touch closing
        // cannot be set.
        try{
            setFinishOnTouchOutside(true);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void initListener() {
        //选择省级别
        wheelView.setOnWheelViewListener(new AppsWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                AppsLog.e(TAG, "wheel1_selectedIndex: " + selectedIndex + ", item: " + item);
                // Every province change restarts the city wheel at 未选择 and clears the province
                // before the new index is applied.
                itemList2.clear();
                itemList2.add("未选择");
                postion2 = 0;
                province = null;
                // Indices of 1 or less mean 未选择; from 2 up, the index minus 2 is the provinceList
                // position, so 2 picks the first province.
                if(selectedIndex > 1) {
                    AppsArticle selectArticle = provinceList.get(selectedIndex - 2);
                    province = selectArticle;
                    List<AppsArticle> list = cityMap.get(selectArticle.getId());
                    // cityList is cleared even when the province has no map entry, so the city
                    // listener then leaves city null.
                    cityList.clear();
                    if(list != null) {
                        cityList.addAll(list);
                        AppsLog.e("|", "|" + list.size());
                        for (int i = 0; i < list.size(); i++) {
                            AppsArticle article = list.get(i);
                            String name = article.getName();
                            String val = article.getId();
                            // A city named "0" is renamed on the article itself to its province's
                            // name, so it both shows and is returned under that name.
                            if("0".equals(name)) {
                                article.setName(province.getName());
                                name = province.getName();
                            }
                            // Matching the incoming city's id preselects it: the city at list
                            // position 3 gives postion2 4, since 未选择 holds index 0.
                            if(city != null) {
                                if (val.equals(city.getId())) {
                                    postion2 = i + 1;
                                }
                            }
                            itemList2.add(name);
                        }
                    }
                } else {
                    province = null;
                }
                wheelView2.setItems(itemList2);
                wheelView2.setSeletion(postion2);
            }
        });

        //选择市级别
        wheelView2.setOnWheelViewListener(new AppsWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                AppsLog.e(TAG, "wheel2_selectedIndex: " + selectedIndex + ", item: " + item);
                city = null;
                // With no cities loaded, city stays null whatever the index; otherwise the index
                // minus 2 picks from cityList, as on the province wheel.
                if(cityList.size() > 0) {
                    if(selectedIndex > 1) {
                        AppsArticle selectArticle = cityList.get(selectedIndex - 2);
                        city = selectArticle;
                        AppsLog.e(TAG, "province:" + province.getName()+ ":" + province.getId()
                                + ", city: " + city.getName()+ ":" + city.getId());
                    } else {
                        city = null;
                    }
                }
            }
        });

        View.OnClickListener listenr = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == button_sure) {
                    // The result reuses the intent that started this activity, so its original
                    // extras go back along with the two picks.
                    Intent intent = getIntent();
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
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
        if(filter == 1) {
            // Province i goes into itemList at i + 1 and, if its id equals the incoming
            // province's, becomes the preselected index; with no match postion stays 0, on 未选择.
            for (int i = 0; i < provinceList.size(); i++) {
                AppsArticle article = provinceList.get(i);
                String name = article.getName();
                String val = article.getId();
                if(province != null) {
                    if (val.equals(province.getId())) {
                        postion = i + 1;
                    }
                }
                itemList.add(name);
            }
            wheelView.setItems(itemList);
            wheelView.setSeletion(postion); //指定默认选中项
        }
    }

    public void init() {
        if (1 == filter) {
            itemList.clear();
            itemList.add("未选择");
            itemList2.clear();
            itemList2.add("未选择");
        }
    }

    @Override
    public void finish() {
        // After super.finish the exit animation is replaced by R.anim.dialog_exit, with no enter
        // animation, for both buttons.
        super.finish();
        // 加载动画
        overridePendingTransition(0, R.anim.dialog_exit);
    }
}
