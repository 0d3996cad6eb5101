/*
 * Runs the first-launch guide: three inflated pages in a ViewPager, with a row of radio-button
 * dots that follows the current page. goToIndex runs from the skip or experience buttons, or after
 * enough scroll callbacks on the last page. goToRegister runs from the register button. Both store
 * "isFirstOpen" as false and call finish, so the guide leaves the back stack.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cytelio.app.android.R;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AbstarctBaseActivity {
    private ViewPager mVpGuide;
    private RadioGroup mRgGuide;
    private List<View> viewList;
    /**
     * Counts onPageScrolled calls that report the last page at zero offset. It is never reset.
     */
    private int count;
    /**
     * Must equal the number of pages added to viewList. onPageSelected takes the dot at the page's
     * index, and getChildAt returns null for a page without a dot.
     */
    private static final int GUIDE_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initView();

    }

    private void initView() {
        mVpGuide = (ViewPager) findViewById(R.id.vpGuide);
        mRgGuide = (RadioGroup) findViewById(R.id.rgGuide);
        LayoutInflater mInflater = getLayoutInflater();
        viewList = new ArrayList<View>();
        viewList.add(mInflater.inflate(R.layout.guide_page_normal1, null));
        viewList.add(mInflater.inflate(R.layout.guide_page_normal2, null));
        viewList.add(mInflater.inflate(R.layout.guide_page_normal3, null));

        RadioButton rbPoint;
        for (int i = 0; i < GUIDE_COUNT; i++) {
            // Each dot is a 10-dip square drawn by the guide selector. Every dot but the last gets
            // the spacing dimension as a right margin, so the row has no trailing gap.
            rbPoint = new RadioButton(this, null, android.R.color.transparent);
            rbPoint.setBackgroundResource(R.drawable.guide_raidobutton_selector);
            RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(DisplayUtil.dip2px(this, 10), DisplayUtil.dip2px(this, 10));
            if (i != GUIDE_COUNT - 1) {
                rlp.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.guide_countpoint_spacing), 0);
            } else {
                rlp.setMargins(0, 0, 0, 0);
            }
            mRgGuide.addView(rbPoint, rlp);
            // Only the first dot starts checked, matching the pager's first page. Because the dots
            // are RadioGroup children, checking a dot later unchecks the others.
            if (i == 0) {
                rbPoint.setChecked(true);
            }
        }
        mVpGuide.setAdapter(new MyViewPagerAdapter(viewList));
        mVpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                RadioButton item = (RadioButton) mRgGuide.getChildAt(position);
                item.setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With three pages, each call at position 2 and offset 0 adds one to count. On the
                // fourth such call (size + 1), goToIndex opens the main screen. Calls from earlier
                // visits to the last page still count.
                if (position == viewList.size() - 1) {
                    if (positionOffset == 0) {
                        count++;
                    }
                    if (count >= viewList.size() + 1) { // 进入下一个Activity

                        goToIndex();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * The adapter returns the views themselves, so isViewFromObject is an identity check.
     * destroyItem only detaches a view from the pager; the view stays in the list to be added
     * again.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private List<View> list;

        public MyViewPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            SystemLog.debug("position : " + position);
            // 对ViewPager页号求模取出View列表中要显示的项
            if (position < list.size()) {
                ((ViewPager) container).addView(list.get(position % list.size()), 0);
            }

            // Every page layout must contain btn_skip, because its listener is bound each time a
            // page is instantiated. A missing view would make setOnClickListener throw.
            Button btnSkip = (Button) list.get(position % list.size()).findViewById(R.id.btn_skip);
            btnSkip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToIndex();
                }
            });
            // Only the last page binds the register button, which goes to RegistLoginActivity, and
            // the experience button, which goes to the main screen.
            if (position == list.size() - 1) {
                Button btnRegister = (Button) list.get(list.size() - 1).findViewById(R.id.btn_register_rightnow);
                btnRegister.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToRegister();
                    }
                });

                Button btnExperience = (Button) list.get(list.size() - 1).findViewById(R.id.btn_experience_rightnow);
                btnExperience.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToIndex();
                    }
                });

            }
            return list.get(position % list.size());
        }

    }

    private void goToIndex() {

        // The flag is written before MainActivity starts, and finish then drops the guide.
        CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen", false);
        Intent it = new Intent(this, MainActivity.class);
        startActivity(it);
        finish();
    }

    private void goToRegister() {

        CommonUtil.setPreferenceBoolean(mContext, "isFirstOpen", false);
        Intent it = new Intent(mContext, RegistLoginActivity.class);
        // Passes fromGuide as true for RegistLoginActivity to read.
        it.putExtra("fromGuide", true);
        startActivity(it);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
