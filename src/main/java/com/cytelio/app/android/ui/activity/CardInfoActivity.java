/*
 * Shows the user's bound bank cards in a list and lets them add a card through a web page or
 * unbind cards they tick. onCreate wires the views and fetches the list; dealCardData either fills
 * the adapter or, when there are no cards, replaces this screen with AddCardActivity. Ticking a
 * row's checkbox adds its BankCardBean to delCardList. Confirming the delete dialog runs delCards,
 * which unbinds the first queued card; each reply removes that card from the queue and calls back
 * into delCards until the queue is empty, and then the list is redrawn. cardList is shared by the
 * adapter, the checkbox listener and the unbind replies.
 */
package com.cytelio.app.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cytelio.app.android.net.bean.JsonBeanBase;
import com.cytelio.app.android.net.parser.CommonJsonParser;
import com.cytelio.app.android.sys.SysDialog;
import com.cytelio.app.android.sys.SysProgress;
import com.cytelio.app.android.sys.SysToast;

import java.util.ArrayList;
import java.util.HashMap;

public class CardInfoActivity extends AbstarctBaseActivity {

	private Button mBtnBack;
	private TextView tvTitle;
	private RelativeLayout rlButtons;
	private LinearLayout llQPCard;
	private TextView tvHuifuServiceTel;
	private TextView tvWDBServiceTel;
	private Button btnAdd;
	private Button btnDel;
	private ListView mListView;
	private CardListBean mCardListBean;
	/**
	 * The same list object the adapter shows; unbind replies remove cards from it directly, so the
	 * adapter only reflects that after notifyDataSetChanged.
	 */
	private ArrayList<BankCardBean> cardList;
	/**
	 * Cards ticked for unbinding, in tick order; delCards always works on index 0, and each reply
	 * removes the card it handled.
	 */
	private ArrayList<BankCardBean> delCardList = new ArrayList<BankCardBean>();
	private BankCardAdapter mBankCardAdapter;
	/**
	 * Set when the account holds a single card of type QP; while it is set, row checkboxes are
	 * hidden and rlButtons is gone, so no card can be queued for unbinding.
	 */
	private boolean isQPCard = false;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info);

		tvTitle = (TextView) findViewById(R.id.tv_headerback_title);
		tvTitle.setText(R.string.bank_cards);
		mBtnBack = (Button) findViewById(R.id.btn_header_back);
		mBtnBack.setOnClickListener(click);
		rlButtons = (RelativeLayout) findViewById(R.id.rl_buttons);
		llQPCard = (LinearLayout) findViewById(R.id.ll_qp_card);
		tvHuifuServiceTel = (TextView) findViewById(R.id.tv_huifu_service_tel);
		tvHuifuServiceTel.setOnClickListener(click);
		tvWDBServiceTel = (TextView) findViewById(R.id.tv_wdb_service_tel);
		tvWDBServiceTel.setOnClickListener(click);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(click);
		btnDel = (Button) findViewById(R.id.btn_del);
		btnDel.setOnClickListener(click);
		mListView = (ListView) findViewById(R.id.lv_cardlist);

		imageLoader = VolleyHelper.getImageLoader();

		// The list is fetched only here, not in onResume, so it is not refetched when the user
		// returns from another screen.
		getBankCards();

	}

	/**
	 * 
	 * @Title: getBankCards
	 * @Description: 获取银行卡列表
	 * @return
	 *         void
	 */
	private void getBankCards() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppGlobal.userId);
		NetWorkApi netWorkApi = new NetWorkApi();
		// 发送请求，网络数据监听
		netWorkApi.doReqHttpGet(
				"/wdbservice/cardList", params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						// A null parse result leaves the screen as it is, with no toast and no
						// redirect.
						mCardListBean = (CardListBean) parser.parse(response, CardListBean.class);
						if (mCardListBean != null) {
							if (mCardListBean.getResult_code().equals(
									NetConstValue.NET_CODE_SUCCESS)) {
								dealCardData(mCardListBean);
							} else {
								// Non-success codes go to the shared handler first; for the
								// not-logged-in code the user is also sent to the login screen and
								// this screen closes.
								AppGlobal.checkResultCode(mContext,
										mCardListBean.getResult_code(),
										mCardListBean.getResult_desc());
								if (NetConstValue.NET_CODE_USER_NOT_LOGIN.equals(mCardListBean.getResult_code())) {
									// 用户未登录
									Intent it = new Intent(mContext,
											RegistLoginActivity.class);
									startActivity(it);
									finish();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("CardInfoActivity",
								"errorListener", error.getMessage());
					}
				});

	}

	/**
	 * 
	 * @Title: dealCardData
	 * @Description: 解析网络数据
	 * @param data
	 * @return
	 *         void
	 */
	private void dealCardData(CardListBean data) {
		// Reset on each reply so that a previous QP result cannot carry over.
		isQPCard = false;
		cardList = data.getItems();
		if (cardList != null && cardList.size() > 0) {
			// Example: items [{type QP}] show the QP panel and hide the checkboxes, while [{type
			// QP},{type X}] show the normal list with checkboxes.
			if (cardList.size() == 1
					&& "QP".equals(cardList.get(0)
							.getType())) {
				llQPCard.setVisibility(View.VISIBLE);
				rlButtons.setVisibility(View.GONE);
				isQPCard = true;
			}
			mBankCardAdapter = new BankCardAdapter(mContext, cardList);
			mListView.setAdapter(mBankCardAdapter);
		} else {
			// An empty or missing list means no card is bound, so the add screen replaces this
			// one.
			Intent it = new Intent(this, AddCardActivity.class);
			startActivity(it);
			finish();
		}
	}

	/**
	 * 添加银行卡
	 */
	private void addBankCard() {
		// The card is bound in a web page; the mobile number goes both into the URL query and into
		// the postdata extra.
		String url = NetConstValue.HOST_BASE_URL
				+ "/wdbservice/bundCard";
		String postdata = "mobNum=" + AppGlobal.userMobile;
		Intent intent = new Intent(mContext, Html5DetailActivity.class);
		intent.putExtra("url", url + "?" + postdata);
		intent.putExtra("method", "get");
		intent.putExtra("postdata", postdata);
		startActivity(intent);
	}

	/**
	 * 
	 * @ClassName: BankCardAdapter
	 * @Description: 银行卡适配器
	 * 
	 */
	private class BankCardAdapter extends BaseAdapter {

		private Context ctx;
		private ArrayList<BankCardBean> listData;

		public BankCardAdapter(Context context,
				ArrayList<BankCardBean> data) {
			this.ctx = context;
			this.listData = data;
		}

		public int getCount() {
			// listData is the activity's cardList, so cards removed there change the count once
			// the adapter is notified.
			return this.listData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then reused; the holder kept in the tag saves repeating
			// the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.card_list_item, null);
				holder.tvBankCardName = (TextView) convertView
						.findViewById(R.id.tv_bank_name);
				holder.tvCardNum = (TextView) convertView
						.findViewById(R.id.tv_card_numb);
				holder.tvCardLimit = (TextView) convertView
						.findViewById(R.id.tv_card_limit);
				holder.nivIcon = (NetworkImageView) convertView
						.findViewById(R.id.niv_bank_icon);
				holder.cbCard = (CheckBox) convertView
						.findViewById(R.id.cb_card);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The bank name is looked up from the trimmed card id and is not taken from the reply
			// text.
			holder.tvBankCardName.setText(AppGlobal.getBankNameById(listData
					.get(position).getCardId().trim()));
			String cardNumber = listData.get(position).getNumber();
			// Only the last four characters are shown; for example, number 6222020011112345 gives
			// 2345, and numbers of four characters or fewer set no text.
			if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 4) {
				String num = cardNumber.substring(cardNumber.length() - 4);
				holder.tvCardNum.setText(String.format(
						getResString(R.string.card_last_num), num));
			}
			// The limit template is filled with an empty string, so no amount appears.
			holder.tvCardLimit.setText(String.format(
					getResString(R.string.card_limit), ""));
			holder.nivIcon.setImageUrl(listData.get(position).getPic(),
					imageLoader);
			// The tag carries the row position as a string for the checkbox listener. The tag and
			// the listener are set before setChecked because setChecked on a recycled box fires
			// the listener, which must then resolve this row's card; the bean already holds that
			// state, so the call only brings delCardList in line with it.
			holder.cbCard.setTag(position + "");
			holder.cbCard.setOnCheckedChangeListener(checkedChangeListener);
			holder.cbCard.setChecked(listData.get(position).isChecked());
			if (isQPCard) {
				holder.cbCard.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views in the row's tag so getView can rebind them without looking them up
	 * again.
	 */
	public static class ViewHolder {
		public TextView tvBankCardName;
		public TextView tvCardNum;
		public TextView tvCardLimit;
		public NetworkImageView nivIcon;
		public CheckBox cbCard;
	}

	/**
	 * Continues the unbind queue without reopening the progress dialog.
	 */
	private void afterDel(boolean showSuccess) {
		delCards(false);
	}

	/**
	 * Unbinds queued cards one request at a time. Each reply removes the head of delCardList and
	 * comes back here through afterDel; once the list is empty, the progress dialog is closed and
	 * the list is redrawn once. Example: with two ticked cards there are two requests and a single
	 * refresh.
	 */
	private void delCards(boolean showDialog) {
		if (showDialog) {
			SysProgress.show(mContext);
		}
		if (delCardList.size() <= 0) {
			SysProgress.close();
			mBankCardAdapter.notifyDataSetChanged();
		} else {
			// The card number serves both as the card id sent to the server and as the key the
			// reply uses to find the card again.
			String cardid = delCardList.get(0).getNumber();
			unbindCards(cardid);
		}
	}

	/**
	 * 执行解绑银行卡操作
	 * @param cardNmubber
	 */
	private void unbindCards(final String cardNmubber) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobNum", AppGlobal.userMobile);
		params.put("cardId", cardNmubber);
		NetWorkApi netWorkApi = new NetWorkApi();
		// 发送请求，网络数据监听
		netWorkApi.doReqHttpGet(
				"/wdbservice/unbundCard", params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommonJsonParser parser = new CommonJsonParser();
						JsonBeanBase mJsonBeanBase = parser.parse(response,
								JsonBeanBase.class);
						if (mJsonBeanBase != null) {
							if (mJsonBeanBase.getResult_code().equals(
									NetConstValue.NET_CODE_SUCCESS)) {
								// 同步删除
								for (BankCardBean bean : delCardList) {
									if (bean.getNumber().equals(cardNmubber)) {
										delCardList.remove(bean);
										break;
									}
								}
								for (BankCardBean bean : cardList) {
									if (bean.getNumber().equals(cardNmubber)) {
										cardList.remove(bean);
										break;
									}
								}
							} else {
								// On a failure code the card is unticked and dropped from the
								// queue but stays in the list, so the remaining cards are still
								// processed.
								AppGlobal.checkResultCode(mContext,
										mJsonBeanBase.getResult_code(),
										mJsonBeanBase.getResult_desc());
								for (BankCardBean bean : delCardList) {
									if (bean.getNumber().equals(cardNmubber)) {
										bean.setChecked(false);
										delCardList.remove(bean);
										break;
									}
								}
							}
							// Runs after success and failure alike, so the next queued card is
							// sent.
							afterDel(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						SysToast.showToast(mContext, R.string.net_server_error);
						SystemLog.error("CardInfoActivity",
								"errorListener", error.getMessage());
						// A network error is handled like a failure code: the card stays in the
						// list, is unticked and leaves the queue, and the chain moves on.
						for (BankCardBean bean : delCardList) {
							if (bean.getNumber().equals(cardNmubber)) {
								bean.setChecked(false);
								delCardList.remove(bean);
								break;
							}
						}
						afterDel(false);
					}
				});

	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_header_back:
				finish();
				break;
			case R.id.tv_huifu_service_tel:
				// The Huifu line dials the number shown in the view's own text, while the other
				// line dials AppGlobal.sitePhone.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ tvHuifuServiceTel.getText()));
				startActivity(intent);
				break;
			case R.id.tv_wdb_service_tel:
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ AppGlobal.sitePhone));
				startActivity(intent);
				break;
			case R.id.btn_add:
				// Adding a card needs a verified real name; without one, the inherited
				// authentication dialog appears instead.
				if (TextUtils.isEmpty(AppGlobal.userRealName)) {
					showAuthenticationDialog();
				} else {
					addBankCard();
				}
				break;
			case R.id.btn_del:
				// With nothing ticked only a prompt appears. Otherwise the confirm dialog reports
				// to delCardsHandler.
				if (delCardList.size() == 0) {
					SysDialog.show(mContext, null,
							getResString(R.string.choose_del_cards),
							getResString(R.string.btn_ok), null, true,
							publicDialogHandler);
				} else {
					SysDialog.show(mContext, null,
							getResString(R.string.confirm_del_cards),
							getResString(R.string.btn_ok), getResString(R.string.btn_cancel), true,
							delCardsHandler);
				}

				break;
			}
		}
	};

	/**
	 * 复选框点击监听器
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag set in getView gives the row's position in cardList.
			int position = Integer.parseInt(buttonView.getTag() + "");
			BankCardBean bean = cardList.get(position);
			// Kept on the bean too, so a recycled row redraws the tick of its own card.
			bean.setChecked(isChecked);
			// The contains checks keep each card in delCardList at most once.
			if (isChecked) {
				if (!delCardList.contains(bean)) {
					delCardList.add(bean);
					SystemLog.debug("CardInfoActivity", "onCheckedChanged",
							"add card to del list, position = " + position);
				}
			} else {
				if (delCardList.contains(bean)) {
					delCardList.remove(bean);
					SystemLog.debug("CardInfoActivity", "onCheckedChanged",
							"remove card from del list, position = " + position);
				}
			}
		}
	};

	/**
	 * Only the OK button of the confirm dialog starts unbinding, with the progress dialog shown;
	 * cancel does nothing and the ticks stay.
	 */
	private Handler delCardsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SysDialog.DIALOG_CALLBACK_HANDLER_WHAT_OKCLICK:
				delCards(true);
				break;
			default:
				break;
			}
		}
	};
}
