/*
 * Builds the home screen: a register/login header button, an auto-rotating banner gallery with dot
 * indicators, and a pager of loan cards with left and right arrow buttons. onResume (when the
 * host's checked tab index is 0) and onHiddenChanged (when shown) fire two GET requests. The
 * banner reply refills imgUrlList and rebuilds the dots. The loan reply fills, reuses or trims the
 * card views in viewList, then creates the pager adapter once or tells it to refresh. Card taps
 * open the detail, invest, demand-account or login screen, chosen by login state and by whether
 * the loan id equals AppGlobal.currentId. onCreateLocalView must run before any reply arrives,
 * since the callbacks use the views and inflater it sets.
 */
package com.cytelio.app.android.ui.fgmt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.VolleyHelper;
import com.cytelio.app.android.net.bean.BannerBean;
import com.cytelio.app.android.net.bean.BannerListBean;
import com.cytelio.app.android.net.bean.LoanInfoBean;
import com.cytelio.app.android.net.bean.LoanListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.net.parser.CommonResultArrayJsonParser;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.ui.activity.InvestRightNowActivity;
import com.cytelio.app.android.ui.activity.MainActivity;
import com.cytelio.app.android.ui.activity.MyDemandAccoutActivity;
import com.cytelio.app.android.ui.activity.ProjectDetailActivity;
import com.cytelio.app.android.ui.activity.RegistLoginActivity;
import com.cytelio.app.android.utils.CommonUtil;
import com.cytelio.app.android.view.MyGallery;
import com.cytelio.app.android.view.PercentageRing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页
 *
 */
public class FragmentHome extends BaseFragment{
	/**
	 * Kept so initGallery can find the banner views later, when the first banner reply arrives.
	 */
	private View rootView;
	private Button btnRegister;		//注册
	private ImageLoader imageLoader;
	
	/** Banner **/
	private ArrayList<String> imgUrlList = new ArrayList<String>();
	private LinearLayout llFocusIndicatorContainer;
	private MyGallery gallery;
	/**
	 * Index of the dot currently drawn as selected; each dot's view id equals its index, so this
	 * value is also the id to look up; clearGalleryData resets it to 0.
	 */
	private int preSelImgIndex = 0;
	
	/** 我来投资  **/
	private LayoutInflater mInflater = null;
	private ViewPager mVpInvest;
	private Button btnLeftArrow;
	private Button btnRightArrow;
	private MyViewPagerAdapter mViewPagerAdapter;
	/**
	 * Card views, shared by reference with MyViewPagerAdapter; dealLoanData reuses, appends and
	 * trims entries in place, so the adapter sees the change after notifyDataSetChanged.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Card count from the last non-empty loan reply; read by the page listener and by the
	 * adapter's instantiateItem.
	 */
	private int viewCount = 0;
	/**
	 * Set only in onPageSelected; the arrow buttons step one page from this value.
	 */
	private int viewPagerCurrentPosition = 0;
	
	/**
	 * Pattern for the start time shown on the button of a card still waiting to raise funds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
	
	private ImageView ivLogo;
	private Button btnSell;
	
	@Override
	public View onCreateLocalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached by the fragment machinery.
		rootView = inflater.inflate(R.layout.fgmt_home, null);
		imageLoader = VolleyHelper.getImageLoader();
		btnRegister = (Button) rootView.findViewById(R.id.btn_header_right);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, RegistLoginActivity.class);
				startActivity(it);
			}
		});
		
		// Inflater from the host activity, used later by dealLoanData to build card views.
		mInflater = mActivity.getLayoutInflater();
		mVpInvest = (ViewPager) rootView.findViewById(R.id.vp_invest);
		btnLeftArrow = (Button) rootView.findViewById(R.id.btn_left_arrow);
		btnLeftArrow.setOnClickListener(arrowClick);
		btnRightArrow = (Button) rootView.findViewById(R.id.btn_right_arrow);
		btnRightArrow.setOnClickListener(arrowClick);
		return rootView;
	}
	
	/**
	 * Direction comes from the clicked view's tag, compared as a string. Moves are bounded: left
	 * only above position 0, right only below viewList.size()-1; with 3 cards at position 2, right
	 * does nothing. The page change then reaches onPageSelected, which stores the new position and
	 * updates the arrows.
	 */
	private View.OnClickListener arrowClick = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = String.valueOf(v.getTag());
			//当向右移
			if(tag.equals("left")) {
				//当viewpager左移到第一个时.不做处理
				if (viewPagerCurrentPosition > 0) {
					mVpInvest.setCurrentItem(viewPagerCurrentPosition - 1, true);
				}
			//当向左移
			} else if (tag.equals("right")) {
				if(viewPagerCurrentPosition < viewList.size() -1) {
					mVpInvest.setCurrentItem(viewPagerCurrentPosition + 1, true);
				}
			}
		}
	};

	/**
	 * Empty hook; the shown code itself does not call it.
	 */
	@Override
	protected void dealWithNet() {
		
	}

	/**
	 * Empty hook; both request error listeners call it after showing the error toast, so code
	 * added here runs after every failed request.
	 */
	@Override
	protected void dealWithoutNet() {
		
	}

	/**
	 * 获取网络数据
	 * */
	private void getNetData() {
		// The two requests are independent and update separate views, so their replies may arrive
		// in either order.
		getBanner();
		getLoanList();
	}
	
	/**
	 * 处理错误响应
	 * */
	private boolean dealErrorResponse() {
		return false;
	}
	
	
	/**
	 * 获取广告图片集
	 */
	private void getBanner() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The banner request sends a single parameter, type=wx.
		params.put("type", "wx");
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/getBanner", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				CommonResultArrayJsonParser parser = new CommonResultArrayJsonParser();
				BannerListBean bean = (BannerListBean) parser.parse(response,BannerListBean.class);
				// Banner data is used only when the reply parses and its result code equals the
				// success constant; any other code goes to AppGlobal.checkResultCode; an
				// unparsable reply is dropped without a message.
				if(bean != null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					dealBannerData(bean.getResult_data());
				} else if (bean != null){
					AppGlobal.checkResultCode(mContext, bean.getResult_code(), bean.getResult_desc());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure shows the server-error toast, logs the Volley message, then
				// calls dealWithoutNet.
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("FragmentHome", "errorListener", error.getMessage());
				dealWithoutNet();
			}
		});
	}
	
	/**
	 * 获取项目列表
	 */
	private void getLoanList() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		// Both values are sent as strings, channel "1" and length "5".
		params.put("channel", String.valueOf(1));
		params.put("length", String.valueOf(5));
		
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/loanListForCustom", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Unlike the banner reply, this one is read with CommonJsonParser and its list
				// comes from getItems.
				CommonJsonParser parser = new CommonJsonParser();
				LoanListBean bean = (LoanListBean) parser.parse(response,LoanListBean.class);
				if(bean != null && bean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {
					dealLoanData(bean.getItems());
				} else if (bean != null){
					AppGlobal.checkResultCode(mContext, bean.getResult_code(), bean.getResult_desc());
				}
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog.error("FragmentHome", "errorListener", error.getMessage());
				dealWithoutNet();
			}
		});
	}
	
	/**
	 * A null or empty list only hides both arrows and leaves the existing pages untouched.
	 * Otherwise card i reuses viewList[i] if present, else a new view is inflated and appended;
	 * e.g. 5 old views and 3 loans reuse views 0–2, and the list is cut to 3 when i reaches 2.
	 */
	private void dealLoanData(ArrayList<LoanInfoBean> loanList) {
		if(loanList == null || loanList.size() == 0)
		{
			setBtnArrowVisible(false, false);
			
		} else {
			viewCount = loanList.size();
			for(int i=0;i<viewCount;i++) {
				final LoanInfoBean bean = loanList.get(i);
				
				boolean isCurrent = false;
				// A card counts as the current product only when AppGlobal.currentId is non-empty
				// and equals the loan id; that choice switches the tag, deadline text, ring
				// colours and button target below.
				if(!TextUtils.isEmpty(AppGlobal.currentId) && bean.getId().equals(AppGlobal.currentId)) {
					//当前宝
					isCurrent = true;
				} 
				// Final copy so the click listener created later in the loop can capture it.
				final boolean isFinalCurrent = isCurrent;
				
				View view = null;
				if(i < viewList.size()) {
					view = viewList.get(i);
				} else {
					view = mInflater.inflate(R.layout.home_loan, null);
					viewList.add(view);
				}
				
				// 列表变短时移除多余的View
				if(i == viewCount-1) {
					while (viewList.size() > viewCount) {
						viewList.remove(viewList.size()-1);
					}
				}
				
					//项目名称
					TextView tvTitle = (TextView)view.findViewById(R.id.tv_loan_title);
					tvTitle.setText(bean.getName());
					
					TextView tvBao2 = (TextView)view.findViewById(R.id.tv_home_loan_bao2);
					// Cleared first because the text is appended below and a reused view still
					// holds the old text.
					tvBao2.setText("");
					
					//起投金额
					String bao2txt = String.format(mContext.getResources().getString(R.string.bao2), CommonUtil.double2Str(bean.getMinInvestMoney()));
					SpannableString spanString = new SpannableString(bao2txt);
					
					//不同颜色字体区分
					ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.bao1));  
					// Characters 0–2 get the bao1 colour and 4 to the end get bao2; index 3 gets
					// neither. For a 10-character text, the second span covers indices 4–9.
					spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					
					ForegroundColorSpan span2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.bao2));  
					spanString.setSpan(span2, 4, bao2txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					
				    tvBao2.append(spanString);  
				    
				    RelativeLayout rlRingArea = (RelativeLayout) view.findViewById(R.id.rl_ring_area);
				    // Tapping the ring area opens the project detail; gotoProjectDetail does not
				    // read its boolean argument.
				    rlRingArea.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoProjectDetail(bean, false);
						}
					});
					
					//收益率
				    TextView tvEarnings1 = (TextView) view.findViewById(R.id.tv_earnings1);
				    // The rate is a fraction scaled to percent before formatting, e.g. 0.085
				    // becomes 8.5.
				    tvEarnings1.setText(CommonUtil.double2Str2(bean.getRate() * 100));
					
				    TextView tvEarnings2 = (TextView) view.findViewById(R.id.tv_earnings2);
				    tvEarnings2.setText(CommonUtil.double2Str2(bean.getAddRate() * 100));
				    // Shown again first, since a reused view may have had these hidden for an
				    // earlier loan with no added rate.
				    tvEarnings2.setVisibility(View.VISIBLE);
				    view.findViewById(R.id.tv_home_add).setVisibility(View.VISIBLE);
				    view.findViewById(R.id.tv_home_precent).setVisibility(View.VISIBLE);
				    
				    // With no added rate, the added-rate value, its plus sign and
				    // its percent sign are all removed from the layout.
				    if(bean.getAddRate() == 0) {
				    	tvEarnings2.setVisibility(View.GONE);
				    	
				    	TextView add = (TextView) view.findViewById(R.id.tv_home_add);
				    	add.setVisibility(View.GONE);
				    	
				    	TextView precent = (TextView) view.findViewById(R.id.tv_home_precent);
				    	precent.setVisibility(View.GONE);
				    }
					
					//新标识或者名称标识
					TextView tvNewone = (TextView) view.findViewById(R.id.tv_newone);
				    // A current card hides the tag (GONE). Otherwise the first tag's name is
				    // shown. With no tags it is INVISIBLE, so its space stays in the layout.
				    if(isFinalCurrent) {
				    	tvNewone.setVisibility(View.GONE);
				    } else if(bean.getTag() != null && bean.getTag().size() > 0){
				    	tvNewone.setText(bean.getTag().get(0).getName());
				    	tvNewone.setVisibility(View.VISIBLE);
				    } else {
				    	tvNewone.setVisibility(View.INVISIBLE);
				    }
					
				    ImageView ivLine = (ImageView) view.findViewById(R.id.iv_yuanneifgx);
				    TextView tvDeadline = (TextView) view.findViewById(R.id.tv_deadline);
				    TextView tvDeadlineDay = (TextView) view.findViewById(R.id.tv_deadline_day);
				    TextView tvReplaytimeUnit = (TextView) view.findViewById(R.id.tv_replaytime_unit);
				    // A current card swaps the divider image and deadline label and hides the day
				    // count and unit. Other cards show the deadline number and repay time unit.
				    if(isFinalCurrent) {
				    	ivLine.setBackgroundResource(R.mipmap.fgx294);
				    	tvDeadline.setText(R.string.current_deadline);
				    	tvDeadlineDay.setVisibility(View.GONE);
				    	tvReplaytimeUnit.setVisibility(View.GONE);
				    } else {
				    	ivLine.setBackgroundResource(R.mipmap.yuanneifgx);
				    	tvDeadline.setText(R.string.project_deadline);
				    	tvDeadlineDay.setVisibility(View.VISIBLE);
				    	tvReplaytimeUnit.setVisibility(View.VISIBLE);
				    	tvDeadlineDay.setText(bean.getDeadline() + "");
				    	tvReplaytimeUnit.setText(bean.getRepayTimeUnit());
				    }
					
					PercentageRing percentageRing = (PercentageRing) view.findViewById(R.id.percentageRing);
					// Radius is half the ring area's width dimension.
					percentageRing.setRadius(getResources().getDimensionPixelOffset(R.dimen.home_rl_ring_width)/2);
					if(isFinalCurrent) {
						//当前宝
						percentageRing.setBigCircleBackground(getResources().getColor(R.color.current_big_circle_color));
						percentageRing.setSmallCircleBackground(getResources().getColor(R.color.current_small_circle_color));
						percentageRing.setRingColor(getResources().getColor(R.color.current_ring_color));
					} else {
						//普通标
						percentageRing.setBigCircleBackground(getResources().getColor(R.color.big_circle_color));
						percentageRing.setSmallCircleBackground(getResources().getColor(R.color.small_circle_color));
						percentageRing.setRingColor(getResources().getColor(R.color.ring_color));
					}
					
					// The finish rate is a fraction scaled to percent, then truncated; 0.456 gives
					// 45. invalidate makes the ring redraw with the new values.
					percentageRing.setTargetPercent((int)(bean.getFinishRate() * 100));
					percentageRing.invalidate();
				    
				    final Button btnSell = (Button) view.findViewById(R.id.btn_invest_rightnow);
				    // Only "raising" enables the button. "waiting_fundraising" shows the formatted
				    // start time. "recheck" and "complete" both show the sold-out text. Any other
				    // status shows its status name. Each branch sets text and background again
				    // because card views are reused.
				    if(bean.getStatus().equals("raising")) {
				    	btnSell.setEnabled(true);
				    	btnSell.setBackgroundResource(R.drawable.btn_invest_rightnow_bg_selector);
				    	btnSell.setText((mContext.getResources().getString(R.string.invest_right_now)));
				    } else if (bean.getStatus().equals("waiting_fundraising")) {
				    	btnSell.setEnabled(false);
				    	btnSell.setText("开始时间:" + sdf.format(bean.getPublishTime()));
				    	btnSell.setBackgroundResource(R.mipmap.btn_bg_red_focus);
				    	
				    } else if (bean.getStatus().equals("recheck")) {
				    	btnSell.setEnabled(false);
						btnSell.setText((mContext.getResources().getString(R.string.sell_out)));
						btnSell.setBackgroundResource(R.mipmap.btn_bg_red_focus);
				    } else if (bean.getStatus().equals("complete")) {
				    	btnSell.setEnabled(false);
						btnSell.setText((mContext.getResources().getString(R.string.sell_out)));
						btnSell.setBackgroundResource(R.mipmap.btn_bg_red_focus);
				    } else {
				    	btnSell.setEnabled(false);
						btnSell.setText(bean.getStatusName());
						btnSell.setBackgroundResource(R.mipmap.btn_bg_red_focus);
				    }
					
				    // The listener is attached in every case; a disabled button does not deliver
				    // clicks, so only raising loans reach investRightnow.
				    btnSell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							investRightnow(bean, isFinalCurrent);
						}
					});
				
			}
			
			// The adapter is built once around the same viewList; later replies only call
			// notifyDataSetChanged, and getItemPosition returning POSITION_NONE makes the pager
			// rebuild its pages.
			if(mViewPagerAdapter == null) {
				mViewPagerAdapter = new MyViewPagerAdapter(viewList);
				mVpInvest.setAdapter(mViewPagerAdapter);
				mVpInvest.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						SystemLog.debug("FragmentHome", "onPageSelected", "arg0 = " + position);
						viewPagerCurrentPosition = position;
						// Position 0 is tested before the last position. With more than one card,
						// the first page hides the left arrow, the last hides the right, and
						// middle pages show both.
						if(viewPagerCurrentPosition == 0) {
							setBtnArrowVisible(false, true);
						} else if(viewPagerCurrentPosition == viewCount-1) {
							setBtnArrowVisible(true, false);
						} else {
							setBtnArrowVisible(true, true);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
						
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
				// After the first setup the pager is at page 0, so left is hidden and right shown.
				setBtnArrowVisible(false, true);
				
			} else {
				// On refresh the arrows are not recalculated; they change at the next page
				// selection.
				mViewPagerAdapter.notifyDataSetChanged();
			}
		  }
	  }
	 
	/**
	 * INVISIBLE rather than GONE keeps the arrows' layout space, so the pager does not shift.
	 */
	private void setBtnArrowVisible(boolean leftShow, boolean rightShow) {
		if(leftShow) {
			btnLeftArrow.setVisibility(View.VISIBLE);
		} else {
			btnLeftArrow.setVisibility(View.INVISIBLE);
		}
		
		if(rightShow) {
			btnRightArrow.setVisibility(View.VISIBLE);
		} else {
			btnRightArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The detail screen receives the loan id, name and type as extras.
	 */
	private void gotoProjectDetail(LoanInfoBean bean, boolean isCurrent) {
		Intent it = new Intent(mContext, ProjectDetailActivity.class);
		it.putExtra("id", bean.getId());
		it.putExtra("name", bean.getName());
		it.putExtra("type", bean.getType());
		startActivity(it);
	}
	
	/**
	 * A logged-out user is sent to login. A current card opens the demand account screen, and any
	 * other card opens the invest screen with the loan id and type.
	 */
	private void investRightnow(LoanInfoBean bean, boolean isCurrent) {
		if(checkLogin()) {
			if(isCurrent) {
				Intent demandIntent = new Intent(mContext, MyDemandAccoutActivity.class);
				startActivity(demandIntent);
			} else {
				Intent investIntent = new Intent(mContext, InvestRightNowActivity.class);
				investIntent.putExtra("loanId", bean.getId());
				investIntent.putExtra("type", bean.getType());
				startActivity(investIntent);
			}
		} else {
			Intent loginIntent = new Intent(mContext, RegistLoginActivity.class);
			startActivity(loginIntent);
		}
	}

	/**
	 * 处理首页Banner数据
	 * */
	private void dealBannerData(ArrayList<BannerBean> bannerList) {
		// An empty or null list leaves the previous banner as it is. Otherwise the old data is
		// cleared, URLs are collected and prefetched, the gallery is set up on first use, and the
		// dots and a new adapter are built.
		if(bannerList == null || bannerList.size() == 0)
		{
			// 无数据时不处理
			
		} else {
			// Clearing first keeps URLs and dots from doubling on each reload.
			clearGalleryData();
			for (int i = 0; i < bannerList.size(); i++) {
				BannerBean b = bannerList.get(i);
				imgUrlList.add(b.getPicUrl());
				downlaodTopicPic(b.getPicUrl()); // 预下载原图
			}
			
			// initGallery also finds llFocusIndicatorContainer, which initFocusIndicatorContainer
			// needs next, so it must come first.
			if (gallery == null) {
				initGallery();
			}

			initFocusIndicatorContainer();

			gallery.setAdapter(new ImageAdapter(mContext));

			if (imgUrlList.size() > 1) {
				// >=2张广告图片才开启自动切换
				gallery.startTimerPeriod();
			}
		}
		
	}
	
	/**
	 * 创建对焦显示容器
	 * */
	private void initFocusIndicatorContainer() {

		// One dot per URL, each given its index as view id so onItemSelected can find it with
		// findViewById; dot 0 starts selected.
		for (int i = 0; i < imgUrlList.size(); i++) {
			ImageView view = new ImageView(mContext);
			view.setId(i);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			int padding = getResources().getDimensionPixelOffset(R.dimen.gallery_point_padding);
			view.setPadding(padding, padding, padding, padding);

			if (i == 0) {
				view.setImageResource(R.mipmap.ic_focus_select);
			} else {
				view.setImageResource(R.mipmap.ic_focus);
			}

			llFocusIndicatorContainer.addView(view);
		}
	}
	
	/**
	 * 清除Gallery数据
	 * */
	private void clearGalleryData()
	{
		// Resets the selection so the next build starts on dot 0.
		preSelImgIndex = 0;
		imgUrlList.clear();

		if (llFocusIndicatorContainer != null) {
			llFocusIndicatorContainer.removeAllViews();
		}
		
		// On the first banner reply the gallery is still null and this step is skipped.
		if (gallery != null) {
			((ImageAdapter) gallery.getAdapter()).notifyDataSetChanged(); // 通知刷新
			gallery.rebuildTimer();
		}
	}
	
	/**
	 * 初始化广告
	 * */
	private void initGallery() {
		llFocusIndicatorContainer = (LinearLayout) rootView.findViewById(R.id.ll_focus_indicator_container);
		gallery = (MyGallery) rootView.findViewById(R.id.banner_gallery);
		gallery.setFocusable(true);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int selIndex,
					long id) {
				// 根据当前选中视图索引显示对应的对焦图片
				if (imgUrlList.size() > 0) {
					// Gallery positions run far past the URL count, so they wrap: with 3 URLs,
					// index 7 selects dot 1. A failed dot lookup is logged, and preSelImgIndex is
					// still updated.
					int i = selIndex % imgUrlList.size();
					try {
						ImageView preSelImg = (ImageView) llFocusIndicatorContainer.findViewById(preSelImgIndex);
						preSelImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_focus));

						ImageView curSelImg = (ImageView) llFocusIndicatorContainer.findViewById(i);
						curSelImg.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_focus_select));
					} catch (Exception ex) {
						SystemLog.error("FragmentHome", "gallery.onItemSelected", ex.toString());
						ex.printStackTrace();
					}
					preSelImgIndex = i;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    try {
					int i = position % imgUrlList.size();
				} catch (Exception e) {
					SystemLog.error("FragmentHome", "gallery.onItemClick", e.toString());
				}
			}
		});
		
	}
	
	/**
	 * 预载指定的图片原图(即：不压缩)VolleyRequest缓存原图
	 * */
	private void downlaodTopicPic(String url)
	{
		// 专题图片原图
		if(!TextUtils.isEmpty(url))
		{
			// Each image is requested once with a listener that ignores the result, so loading
			// starts before the gallery asks for it.
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				}
			});
		}
	}
	
	/**
	 * 广告图片自动轮换gallery适配器
	 * */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			// A near-endless count lets the gallery keep scrolling forward; getView wraps
			// positions onto the URL list.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageView is built each time; convertView is never reused.
			final ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

			if (imgUrlList.size() > 0) {
				// Position is mapped onto the URL list by modulo; with 4 URLs, position 9 shows
				// URL 1.
				String url = imgUrlList.get(position % imgUrlList.size());
				
				// 普通图片处理
				if (!TextUtils.isEmpty(url)) {
					imageLoader.get(url, new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 图片加载失败
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							imageView.setImageBitmap(response.getBitmap());
						}
					});
				}
			}
			return imageView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		SystemLog.error("FragmentInvert", "onResume", "onResume");
		setLoginInfo();
		// Data loads here only while the host's checked tab index is 0; the cast requires the host
		// to be MainActivity.
		if(((MainActivity)getActivity()).getCheckedRbIndex() == 0) {
			getNetData();
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		SystemLog.error("FragmentHome", "onHiddenChanged", "hidden = " + hidden);
		// The header button is refreshed on every hide or show; data is reloaded only when the
		// fragment becomes visible.
		setLoginInfo();
		if(hidden) {
			//界面被隐藏
		} else {
			//界面显示
			getNetData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	/**
	 * 设置登录相关的提示信息
	 * */
	private void setLoginInfo() {
		// The register/login button is visible only to users who are not logged in.
		if(checkLogin()) {
			btnRegister.setVisibility(View.INVISIBLE);
		} else {
			btnRegister.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 适配器
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * The same list object as viewList, so changes made in dealLoanData show here.
		 */
		private List<View> list;
		private int mChildCount = 0;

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
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
			// so reused or trimmed views are shown again.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is added only when position is below viewCount, and the modulo keeps the
			// returned index within the list; with 3 cards, position 1 adds and returns view 1.
			if (position < viewCount) {
				container.addView(list.get(position % viewCount), 0);
			}
			return list.get(position % viewCount);
		}
	}
	
	
}
