/*
 * Shopping cart screen that loads the user's cart, keeps a running total, and submits the selected
 * items as an order. setDateToList builds a ShopBean for each server item and a matching CardBean,
 * selected with count 1, at the same index. The total is the sum of sale prices plus the largest
 * single freight, not the sum of all freights. The handler from getmHandle changes that total and
 * the freight list for add, subtract, select and delete messages. It reads changValue, position
 * and etCount, so a sender sets these through the setters before it sends. The submit button posts
 * the selected cards on a worker thread, opens the order detail, and returns to the caller when
 * that screen reports RESULT_OK.
 */
package com.evdazo.f3.android.module.ecb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.TTListView;
import com.evdazo.f3.ec602935.android.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCardUI extends UI{

	private TTListView mListView = null;
	private List<ShopBean> shopList = new ArrayList<ShopBean>();
	private List<CardBean> cardList= new ArrayList<CardBean>();
	private ShopCardAdapter scAdapter;
	private PreferencesManager manager = null;
	/**
	 * Price change the next handler message applies to the total.
	 */
	private double changValue;
	/**
	 * Index shared by shopList, cardList and freight for the next handler message.
	 */
	private int position;
	/**
	 * Item count the next handler message stores on the card at position.
	 */
	private int etCount;
	/** 增加购物车商品 */
	public static final int ADD_SHOP = 1001;
	/** 减少购物车商品 */
	public static final int SUB_SHOP = 1002;
	/** 选中购物车商品 */
	public static final int SELECT_SHOP = 1003;
	/** 删除购物车商品 */
	public static final int DELETE_SHOP = 1004;
	/**
	 * Displayed total, including currentFreight once it is positive.
	 */
	private double values;
	private TextView tvNoContent;
	private String msg;
	private RelativeLayout rlSub;
	private TextView tvSubMoney,tvTitle,tvSubDes;
	private Button btnSub;
	/**
	 * Freight for each item at its shopList index; deleted items are set to 0 so they no longer
	 * raise the maximum.
	 */
	private List<Integer> freight = new ArrayList<Integer>();
	/** 当前运费金额 */
	private int currentFreight = 0;
	/** 前一次运费金额 */
	private int lastFreight = 0;
	DecimalFormat df = new DecimalFormat("##0.00");//格式化小数
	/**
	 * Set when the last selected item is removed, so the next message that leaves something
	 * selected turns a count of 0 back into 1.
	 */
	boolean isFirst=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.module_ecb_shopping_card);
		msg = getIntent().getStringExtra("msg");
		if(!StringUtil.isNullOrEmpty(msg)){
			showMsg(msg);
		}
		this.initLayout();
		this.loadData();
	}

	private void initLayout() {
		this.tbSetBarTitleText("购物车");
		manager = new PreferencesManager(this);
		this.tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rlSub = (RelativeLayout) findViewById(R.id.rl_sub);
		tvSubMoney = (TextView) findViewById(R.id.tv_sub_money);
		tvSubDes = (TextView) findViewById(R.id.tv_sub_money_des);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnSub = (Button) findViewById(R.id.btn_sub_shop);
		btnSub.setOnClickListener(this);
		mListView = (TTListView)this.findViewById(R.id.category_lv);
		tvNoContent = (TextView) findViewById(R.id.tv_no_content);
		
		scAdapter = new ShopCardAdapter(this);
		this.mListView.setAdapter(scAdapter);
		// The adapter gets this same list instance, which setDateToList fills before it calls
		// notifyDataSetChanged.
		scAdapter.setShopList(shopList);
		
	}

	private void loadData() {
		JsonRequestParams params = new JsonRequestParams();
		params.put("ecid", "602935");
		params.put("moduletype", HomePage.ECB_MODULETYPE);
		params.put("msisdn", manager.getUserId("9999"));
		
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_CARD_GETCARDLIST, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				setDateToList(response);
			}

			@Override
			public void onStart() {
				try {
					// With no connection only a toast appears and no loading indicator is shown.
					if (!Engine.hasInternet(ShoppingCardUI.this)) {
						showToast(getString(R.string.loading_server_failure));
						return;
					}
					showLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onStart();
			}

			@Override
			public void onFinish() {
				hideLoading();
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable e,JSONObject errorResponse) {
				super.onFailure(e,errorResponse);
				hidelayout();
			}
			
		});
	}

	/*
	 * json对象放入适配器
	 */
	protected void setDateToList(JSONObject json) {
		// A null response leaves the screen unchanged; a false result or any parse error shows the
		// empty state.
		if (json!=null) {
			try {
				if (json.getBoolean("result")) {
					tvNoContent.setVisibility(View.GONE);
					JSONArray jArray = json.getJSONArray("info");
					for (int i = 0; i < jArray.length(); i++) {
						ShopBean shopBean = new ShopBean(jArray.getJSONObject(i));
						shopList.add(shopBean);
						//商品总价
						values = values+shopBean.getSalesprice();
						freight.add(shopBean.getFreight());
						CardBean cardBean = new CardBean();
						// The card id is the loop index, and every item starts selected with count
						// 1 at its sale price.
						cardBean.setId(i);
						cardBean.setSelect(true);
						cardBean.setProductid(shopBean.getProductid());
						cardBean.setPropertyid(shopBean.getPropertyid());
						cardBean.setCount(1);
						cardBean.setPrice(shopBean.getSalesprice());
						cardList.add(cardBean);
					}
					if(shopList.size() == 0){
						hidelayout();
						return;
					}
					//获取运费值
					if (freight!=null&&freight.size()>0) {
						// Example: freights 0, 8 and 5 give 8, so the total becomes sum of prices
						// + 8.
						currentFreight = getMaxValueFromList(freight);
					}
					// Zero or negative freight shows the free-shipping label and adds nothing to
					// the total.
					if (currentFreight<=0) {
						tvSubDes.setText("（包邮）");
					}else {
						tvSubDes.setText("（含运费"+currentFreight+"元）");
						values = values + currentFreight;
					}
					
					
					// Rounds to two decimals by formatting and parsing, e.g. 10.1 + 20.2 =
					// 30.299999999999997 becomes "30.30", then 30.3.
					values = Double.parseDouble(df.format(values));
					tvSubMoney.setText("￥"+values);
					tvTitle.setVisibility(View.VISIBLE);
					rlSub.setVisibility(View.VISIBLE);
					scAdapter.notifyDataSetChanged();
				}else {
					hidelayout();
				}
			} catch (Exception e) {
				e.printStackTrace();
				hidelayout();
			}
		}
	}
	
	/**
	 * Empty-cart state: shows the no-content text and hides the title and submit bar.
	 */
	private void hidelayout(){
		tvNoContent.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.GONE);
		rlSub.setVisibility(View.GONE);
	}

	public double getChangValue() {
		return changValue;
	}

	public void setChangValue(double changValue) {
		this.changValue = changValue;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getEtCount() {
		return etCount;
	}

	public void setEtCount(int etCount) {
		this.etCount = etCount;
	}

	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ADD_SHOP:
				// 增加购物车商品
				changValue = getChangValue();
				values = values + changValue;

				break;
			case SUB_SHOP:
				// 减少购物车商品
				changValue = getChangValue();
				values = values - changValue;

				break;
			case SELECT_SHOP:
				// 选中购物车商品
				changValue = getChangValue();
				values = values + changValue;
				// Restores this item's freight, then shifts the total by the change in the maximum
				// instead of adding the freight again.
				freight.set(getPosition(), shopList.get(getPosition()).getFreight());
				lastFreight = currentFreight;
				//获取最大运费值
				currentFreight = getMaxValueFromList(freight);
				if (currentFreight<=0) {
					tvSubDes.setText("（包邮）");
				}else {
					tvSubDes.setText("（含运费"+currentFreight+"元）");
				}
				values = values+ currentFreight -lastFreight;
				cardList.get(getPosition()).setSelect(true);
				break;
			case DELETE_SHOP:
				changValue = getChangValue();
				values = values - changValue;
				// Example: freights [8, 5]; deleting index 0 gives [0, 5], so the maximum drops
				// from 8 to 5 and the total loses 3 plus changValue.
				freight.set(getPosition(), 0);
				lastFreight = currentFreight;
				//获取最大运费值
				currentFreight = getMaxValueFromList(freight);
				if (currentFreight<=0) {
					tvSubDes.setText("（包邮）");
				}else {
					tvSubDes.setText("（含运费"+currentFreight+"元）");
				}
				values = values+ currentFreight -lastFreight;
				cardList.get(getPosition()).setSelect(false);
				break;
			}
			
			// Runs for every message type, so the sender's etCount always overwrites the count of
			// the card at position.
			cardList.get(getPosition()).setCount(getEtCount());
			values = Double.parseDouble(df.format(values));
			//统计选中的商品数
			int count =0;
			// Counts selected cards to decide whether the total and submit button stay visible.
			for(int i=0;i<cardList.size();i++){
				if(cardList.get(i).isSelect()){
					count++;
				}
			}
			if(count>0){
				if(isFirst){
					if(cardList.get(getPosition()).getCount()==0){
						cardList.get(getPosition()).setCount(1);
					}
					isFirst=false;
				}
				tvSubMoney.setText("￥"+values);
				tvSubDes.setVisibility(View.VISIBLE);
				tvSubMoney.setVisibility(View.VISIBLE);
				btnSub.setVisibility(View.VISIBLE);
			}else{
				tvSubDes.setVisibility(View.GONE);
				tvSubMoney.setVisibility(View.GONE);
				btnSub.setVisibility(View.GONE);
				isFirst=true;
			}

			// Prints the card list to standard output after each message.
			System.out.println(cardList.toString());
		};
	};

	public Handler getmHandle() {
		return mHandle;
	}

	public void setmHandle(Handler mHandle) {
		this.mHandle = mHandle;
	}
	
	/**
	 * Called on a worker thread from onClick, so the blocking HTTP call stays off the UI thread;
	 * messages go through showMsgOnUiThread.
	 */
	private void toCreateOrder() {
		try {
			HttpPost post = new HttpPost(Constants.getEcb.MODULE_ECB_CARD_SUBMIT+"?msisdn="+manager.getUserId("9999")+"&ecid=602935&moduletype="+HomePage.ECB_MODULETYPE);
			JSONObject param = new JSONObject();
			param.put("ecid", "602935");
			param.put("moduletype", HomePage.ECB_MODULETYPE);
			//总运费
			param.put("TotalFreight", currentFreight);
			//商品总金额
			param.put("TotalPrice", values - currentFreight);
			//时间戳
			param.put("date", System.currentTimeMillis());
			//用户id
			param.put("userid", manager.getUserNewId());
			//商品json
			JSONArray jArray = null;
			JSONObject jObject = null;
			try {
				jArray = new JSONArray();
				// Only selected cards are sent, each with its stored price and count.
				for(int i=0;i<cardList.size();i++){
					if(cardList.get(i).isSelect()){
						jObject = new JSONObject();
						//商品ID
						jObject.put("productid", cardList.get(i).getProductid());
						//商品价格
						jObject.put("price", cardList.get(i).getPrice());
						//商品数量
						jObject.put("count", cardList.get(i).getCount());
						//属性ID
						jObject.put("propertyid", cardList.get(i).getPropertyid());
						jArray.put(jObject);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			param.put("info", jArray);
			post.setEntity((new StringEntity(param.toString())));
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			String responseString = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(responseString);
			// The returned order id opens the detail screen under request code 1002, which
			// onActivityResult matches.
			if(json.getBoolean("result")){
				String orderId = json.getString("orderid");
				Intent intent = new Intent(ShoppingCardUI.this, EcbOrderDetail.class);
				intent.putExtra("orderid_key", orderId);
				startActivityForResult(intent, 1002);
			}else{
				showMsgOnUiThread(json.getString("notice"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether network, JSON or a missing key, ends with the same resubmit
			// message.
			showMsgOnUiThread("订单提交失败,请重新提交");
		}
	}

	/** toCreateOrder runs on its own thread; the message dialog must be shown on the UI thread. */
	private void showMsgOnUiThread(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMsg(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_sub_shop:
			// Each tap starts a new thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					toCreateOrder();
				}
			}).start();
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取某个list里面的最大值
	 */
	public static int getMaxValueFromList(List<Integer> list){
		int max = 0;
		for (int i = 0; i < list.size(); i++) {
			if(max<list.get(i)){
				max = list.get(i);
			}
		}
		return max;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the order detail closes the cart and reports OK to its caller.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1002:
				//返回首页
				setResult(RESULT_OK, new Intent());
				finish();
				break;

			default:
				break;
			}
		}
	}
	
}
