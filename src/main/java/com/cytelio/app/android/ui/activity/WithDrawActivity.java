/*
 * Runs the withdrawal screen. It shows the total and usable balance passed in the launch intent,
 * and reloads the user's bank cards from the card-list service each time the screen resumes. The
 * user picks a card in a popup list, and the entered amount is validated. The withdrawal is then
 * handed to Html5DetailActivity as a URL with a query string, and this screen waits for that
 * activity's result. cardList and choosePosition are shared state: dealCardList and the popup
 * write them, and checkInput and draw read them, so choosePosition must always be a valid index
 * into the current cardList or -1.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cytelio.app.android.R;
import com.cytelio.app.android.helper.AppGlobal;
import com.cytelio.app.android.log.SystemLog;
import com.cytelio.app.android.net.NetConstValue;
import com.cytelio.app.android.net.NetWorkApi;
import com.cytelio.app.android.net.VolleyHelper;
import com.cytelio.app.android.net.bean.BankCardBean;
import com.cytelio.app.android.net.bean.CardListBean;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysToast;
import com.cytelio.app.android.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses mContext, publicDialogHandler and getResString without declaring them, so they come from
 * the base activity.
 */
public class WithDrawActivity extends AbstarctBaseActivity {
	private LinearLayout llRoot;
	private Button mBtnBack;
	private TextView tvTitle,tvAccountBalance,tvCurrentBalance,tvChooseBankCard,tvDrawFee,tvChooseBankCard2;
	private RelativeLayout rlChooseCard;
	private EditText etDrawMoney;
	private Button btnDraw;
	private TextView tvDesc;
	/**
	 * Both values come from intent extras; only useableBalance limits the amount in checkInput,
	 * while balance is only displayed.
	 */
	private double balance;
	private double useableBalance;
	private PopupWindow mPopupWindow;						//弹出层
	private View popView;									//弹出层视图
	private View popListFooter;								//弹出层底部
	private Button btnAddCard;								//添加银行卡按钮
	private Button btnCancel;								//取消按钮
	
	private ListView mListView;
	private ArrayList<BankCardBean> cardList;				//银行卡列表
	private ImageLoader imageLoader;
	
	/**
	 * Index into cardList of the selected card; -1 means none, which checkInput treats as no bound
	 * card and answers with an offer to bind one.
	 */
	private int choosePosition = -1;
	private CardListBean mCardListBean;

	/**
	 * True only when the loaded list holds exactly one card whose type is "QP"; while true,
	 * tapping the card row opens no popup, so that single card stays selected.
	 */
	private boolean isQPCard = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A missing extra gives 0, so with no usable balance every positive amount fails the
		// upper-limit check in checkInput.
		balance = intent.getDoubleExtra("balance", 0);
		useableBalance = intent.getDoubleExtra("useableBalance", 0);
		
		setContentView(R.layout.activity_with_draw);
		imageLoader = VolleyHelper.getImageLoader();
		
		llRoot = (LinearLayout) findViewById(R.id.ll_root);
		
		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.draw);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		
		tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance2);
		tvAccountBalance.setText(CommonUtil.double2Str(balance)+getResString(R.string.yuan));
		tvCurrentBalance = (TextView) findViewById(R.id.tv_current_balance);
		tvCurrentBalance.setText(CommonUtil.double2Str(useableBalance)+getResString(R.string.yuan));
		tvChooseBankCard = (TextView)findViewById(R.id.tv_choose_bank_card);
		rlChooseCard = (RelativeLayout) findViewById(R.id.rl_choose_card);
		rlChooseCard.setOnClickListener(click);
		btnDraw = (Button)findViewById(R.id.btn_draw);
		btnDraw.setOnClickListener(click);
		
		tvDesc = (TextView) findViewById(R.id.tv_desc2);
		tvDesc.setOnClickListener(click);
		etDrawMoney = (EditText) findViewById(R.id.et_draw_money);
		etDrawMoney.addTextChangedListener(mTextWatcher);
		
		// The popup content and footer are inflated once and reused, and each showPopwin wraps the
		// same popView in a new PopupWindow; the footer is added here, before any adapter is set.
		popView = getLayoutInflater().inflate(R.layout.bank_card_list_layout, null);
		popListFooter = getLayoutInflater().inflate(R.layout.popwin_list_footer, null);
		mListView = (ListView) popView.findViewById(R.id.lv_card_list);
		mListView.addFooterView(popListFooter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is used directly as an index into cardList; a card number
				// ending in 1234 gives a label like "Bank(1234) >".
				choosePosition = position;
				String bankName = AppGlobal.getBankNameById(cardList.get(position).getCardId())+"("
						+ cardList.get(position).getNumber().substring(cardList.get(position).getNumber().length()-4)+")";
				tvChooseBankCard.setText(bankName+" >");
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		btnAddCard = (Button) popListFooter.findViewById(R.id.btn_add_bank_card);
		btnCancel = (Button)popListFooter.findViewById(R.id.btn_cancel);
		btnAddCard.setOnClickListener(click);
		btnCancel.setOnClickListener(click);
		
		tvDrawFee = (TextView) findViewById(R.id.tv_draw_fee);
		tvDrawFee.setText(CommonUtil.double2Str(AppGlobal.withdrawFee));
		
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume picks up a card bound through addBankCard and resets the
		// selection to the first card of the fresh list.
		super.onResume();
		//初始化卡列表数据
		getBankCards();
	}
	
	/**
	 * Only recolours the draw button, white when the field has text and color_5ac8f4 when it is
	 * empty; the button stays clickable either way. temp holds the text from onTextChanged, which
	 * runs before afterTextChanged.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				btnDraw.setTextColor(getResources().getColor(R.color.white));
			}else {
				btnDraw.setTextColor(getResources().getColor(R.color.color_5ac8f4));
			}
		}
	};
	
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.rl_choose_card:		    //弹出框
				if (!isQPCard) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}else {
						showPopwin();
					}
				}
				break;
			case R.id.btn_draw:
				// A withdrawal needs a real name in AppGlobal; without one the authentication
				// dialog is shown and the amount is not checked.
				if (!TextUtils.isEmpty(AppGlobal.userRealName)) {
					checkInput();
				} else {
					showAuthenticationDialog();
				}
				break;
			case R.id.btn_add_bank_card:
				addBankCard();
				break;
			case R.id.tv_desc2:		    //提现说明
				Intent it = new Intent(mContext,DrawDescActivity.class);
				startActivity(it);
				break;
			case R.id.btn_cancel:
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives SysDialog button callbacks from the bind-card prompt; only the OK click opens the
	 * binding page, and any other choice does nothing.
	 */
	private Handler addCardDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
				addBankCard();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Sends a GET with the user id; a success code applies the list, other codes go to
	 * AppGlobal.checkResultCode, an unparsable reply is ignored, and a network error only toasts
	 * and logs, leaving the current cards unchanged.
	 */
	private void getBankCards(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		
		NetWorkApi netWorkApi = new NetWorkApi();
		netWorkApi.doReqHttpGet("/wdbservice/cardList", params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				CommonJsonParser parser = new CommonJsonParser();
				mCardListBean = (CardListBean) parser.parse(response, CardListBean.class);
				if (mCardListBean != null) {
					if (mCardListBean.getResult_code().equals(NetConstValue.NET_CODE_SUCCESS)) {		  //获取成功
						dealCardList(mCardListBean);
					}else {
						if (mCardListBean != null) {
							AppGlobal.checkResultCode(mContext, mCardListBean.getResult_code(), mCardListBean.getResult_desc());
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				SysToast.showToast(mContext, R.string.net_server_error);
				SystemLog .error("WithDrawActivity", "errorListener", error.getMessage());
			}
		});
		
	}
	
	//处理银行卡列表
	private void dealCardList(CardListBean bean) {
		// State is reset before the new list is applied, so a selection or the single-card flag
		// from an earlier load cannot survive a reload.
		isQPCard = false;		//重置
		// The selection is cleared too, so a list that comes back empty leaves no card chosen.
		choosePosition = -1;
		tvChooseBankCard.setText(R.string.choose_bank_card);
		cardList = bean.getItems();
		if (cardList!=null && cardList.size()>0) {
			// The first card is preselected, but its label is set only when its number is longer
			// than four characters; otherwise the prompt text stays while choosePosition is
			// already 0.
			choosePosition = 0;
			BankCardBean cardBean = bean.getItems().get(0);
			if(!TextUtils.isEmpty(cardBean.getNumber()) && cardBean.getNumber().length()>4){
				String bankName = AppGlobal.getBankNameById(cardBean.getCardId())+"("
						+ cardBean.getNumber().substring(cardBean.getNumber().length()-4)+")";
				tvChooseBankCard.setText(bankName+" >");
			}
			if (cardList.size() == 1 && "QP".equals(cardBean.getType())) {
				isQPCard = true;
			}
		}
	}
	
	/**
	 * Builds a fresh adapter over the current cardList on every open, so the popup shows whatever
	 * the last load produced, and anchors the window 30 pixels right of and below the card row.
	 */
	private void showPopwin(){
		if (mPopupWindow!=null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		BankCardAdapter adapter = new BankCardAdapter(mContext, cardList);
		mListView.setAdapter(adapter);
		
		mPopupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set alongside focusable so the window can be dismissed by the
		// back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(rlChooseCard, 30, 30);
	}
	
	/**
	 * Lists each card as bank name, last four digits and an icon loaded from getPic through the
	 * shared imageLoader; a null list gives zero rows, and getItem returns null, so rows are
	 * addressed by position only.
	 */
	private class BankCardAdapter extends BaseAdapter{
		private Context ctx;
		private ArrayList<BankCardBean> listData;
		
		public BankCardAdapter(Context context,ArrayList<BankCardBean> data){
			this.ctx = context;
			this.listData = data;
		}
		
		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when none is recycled and caches its child views in the tag, so
			// reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.bank_card_list_item, null);
				holder.tvBankCardName = (TextView) convertView.findViewById(R.id.tv_bank_card_name);
				holder.nivIcon = (NetworkImageView) convertView.findViewById(R.id.niv_bank_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String bankName;
			bankName = AppGlobal.getBankNameById(listData.get(position).getCardId());
			String cardNumber = listData.get(position).getNumber();
			// The suffix is added only for numbers longer than four characters, so "6222001234"
			// shows "(1234)", while a short or empty number shows the bank name alone.
			if (!TextUtils.isEmpty(cardNumber)&&cardNumber.length()>4) {
				bankName = bankName+"("+cardNumber.substring(cardNumber.length()-4)+")";
			}
			holder.tvBankCardName.setText(bankName);
			holder.nivIcon.setImageUrl(listData.get(position).getPic(), imageLoader);
			return convertView;
		}
		
	}
	
	public static class ViewHolder {
		public TextView tvBankCardName;
		public NetworkImageView nivIcon; 
	}
	
	
	
	//提现事务
	private void checkInput() {
		// Checks run in order: empty, unparsable, not positive, above usable balance, no card, and
		// only then draw; with useableBalance 100, "150" is rejected and "50" with a card selected
		// calls draw(50.0).
		String input = etDrawMoney.getText().toString();
		if (TextUtils.isEmpty(input)) {
			SysDialog.show(mContext, null, "请输入提现金额！", getResString(R.string.btn_ok), null, true, publicDialogHandler);
		}else {
			double money;
			try {
				// Text that Double cannot parse, such as "abc", throws here and is reported in a
				// dialog instead of reaching the range checks.
				money = new Double(input);
			} catch (Exception ex) {
				ex.printStackTrace();
				SysDialog.show(mContext, null, "请输入正确的提现金额！", getResString(R.string.btn_ok), null, true, publicDialogHandler);
				return ;
			}
			if(money<=0){
				SysDialog.show(mContext, null, "请输入正确的提现金额！", getResString(R.string.btn_ok), null, true, publicDialogHandler);
			} else if (money>useableBalance) {
				SysDialog.show(mContext, null, "请输入正确的提现金额！", getResString(R.string.btn_ok), null, true, publicDialogHandler);
			}else if(choosePosition<0) {
				// The yes/no prompt routes OK through addCardDialogHandler to addBankCard.
				SysDialog.show(mContext, null, "未绑定银行卡，是否立即绑定？", getResString(R.string.yes), getResString(R.string.no), true, addCardDialogHandler);
			}else {
				draw(money);
			}
		}
	}
	
	private void draw(double cash) {
		String url = NetConstValue.HOST_BASE_URL + "/wdbservice/withdraw";
		// The same query string is appended to the URL and passed as postdata; cardId carries the
		// selected card's number, not its getCardId, and cash uses Java's double text, so 50
		// becomes "50.0".
		String postdata = "userId="+AppGlobal.userId+"&cash="+cash+"&type=1&cardId="+cardList.get(choosePosition).getNumber()+"&fee=2";
		
		Intent it = new Intent(mContext,Html5DetailActivity.class);
		it.putExtra("url", url+"?"+postdata);
		it.putExtra("method", "get");
		it.putExtra("postdata", postdata);
		it.putExtra("fromDraw", true);
		// Request code 999 is the one onActivityResult matches.
		startActivityForResult(it, 999);
	}
	
	private void addBankCard() {
		String url = NetConstValue.HOST_BASE_URL + "/wdbservice/bundCard";
		// The bind page gets only the user's mobile number and is started without a result; the
		// new card appears through the reload in onResume.
		String postdata = "mobNum="+AppGlobal.userMobile;
		
		Intent it = new Intent(mContext,Html5DetailActivity.class);
		it.putExtra("url", url+"?"+postdata);
		it.putExtra("method", "get");
		it.putExtra("postdata", postdata);
		startActivity(it);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK opens the wallet and closes this screen, RESULT_CANCELED only closes it, and
		// any other code keeps it open.
		if (requestCode == 999) {
			switch (resultCode) {
			case RESULT_OK:
				gotoMyMoneyPage();
				this.finish();
				break;
			case RESULT_CANCELED:
				this.finish();
			default:
				break;
			}
		}
	}
	
	//跳转到我的钱包
	private void gotoMyMoneyPage() {
		// The caller finishes this activity right after, so the wallet screen replaces the
		// withdrawal screen.
		Intent it = new Intent(mContext,MyMoneyActivity.class);
		startActivity(it);
	}
}
