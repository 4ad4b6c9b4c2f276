/*
 * Shows one shop order's product lines, receiver address, amount and payment choices, then submits
 * payment for it. init reads the order id and state from the launching intent, binds the views,
 * and starts the default-address and order-detail requests. The order-detail callback fills the
 * product list and configures the payment rows; when the order state is 0 it then fetches the
 * amount, whose callback fetches the points deduction. The submit button optionally spends points,
 * then either pays fully with points, opens a web payment page or posts cash on delivery. Each of
 * these ends in PayResultUI or a web page, and a RESULT_OK from them closes this screen through
 * onActivityResult.
 */
package com.evdazo.f3.android.module.ecb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.corea.ui.WebViewUIForOnLineModule;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.SwitchButton;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as listener for both clicks and the points switch. onClick handles the address rows, the
 * three payment rows and their checkboxes, and the submit button. onCheckedChanged only updates
 * the displayed amount.
 */
public class EcbOrderDetail extends UI implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    /**
     * Request code for EcbAddAddress; an OK result shows the returned address and reloads the
     * default address from the server.
     */
    public static final int REQUEST_UPDATE_ADDRESS = 1001; //修改地址
    /**
     * Extra key under which the current address bean is passed to EcbAddAddress.
     */
    public static final String ADDRESSBEAN_KEY = "addressBean_Key";
    /**
     * Request code shared by the web payment pages and PayResultUI; an OK result for it passes
     * RESULT_OK back and finishes this screen.
     */
    public static final int REQUEST_HDFQ_RESULT_SUCCESS = 1002;
    
    private PreferencesManager manager = null;
    private CheckBox alipay;
    private CheckBox yinLPay;
    private RelativeLayout addressLayoutView;
    private RelativeLayout noAddress;
    private TextView name;
    private TextView address;
    private Button btn_sub_shop;
    private CheckBox getGoodsPayMoney; //货到付款 getGoodsAndPayMoney
    private ListView goodsDetailListView;
    private OrderDetailAdapter adapter;
    private List<ProductBean> list = new ArrayList<ProductBean>();
    private EcbReceiveGoodsAddressBean bean = new EcbReceiveGoodsAddressBean();
    /**
     * Selected payment route read by the submit button: 1 opens the MODULE_ECB_ALIPY page, 2 sends
     * the cash-on-delivery request, and any other value (3 here) opens the MODUEL_ECB_YLZF page.
     */
    private int payMethod = 1;
    /**
     * Set from the order detail's "yinlianpay" flag; decides whether the third payment row and its
     * divider are shown.
     */
    private boolean yinLianPay ;//是否支持银联 
    /**
     * Comes from the "orderid_key" extra and is sent as-is in every request; it stays null when
     * the extra is absent.
     */
    private String orderId;
    private ImageView ivCheckLine;
    private ImageView line_pay_jifen;
    private ImageView lineForYL;
    /*支付方式布局*/
    private LinearLayout llCheckZfb,llCheckHdfk,llCheckYlzf;
    /**
     * 0, which is also the value when the extra is missing, means the order can still be paid: the
     * address can be changed, the amount is fetched and the submit bar is shown. Any other value
     * hides the submit bar, the address arrow and the points row.
     */
    private int orderState = 0;
    private ImageButton ibArrowRight;
    /**
     * Points mode from the order detail: 0 hides the points row, 1 shows it with the deduction
     * text, and 2 shows it with the switch disabled and the unavailable text.
     */
    private int jifenpay;
    /**
     * Deduction amount from the points query. It is subtracted from totalValue for display and
     * compared with totalValue on submit.
     */
    private double jifenPayValue;
    /**
     * Points count string from the points query; it is sent back unchanged when points are spent.
     */
    private String jiFenCount;
    private TextView jifenPay_txt;
    /**
     * Mirrors the points switch; it is written only by onCheckedChanged.
     */
    private boolean jifenPayFlag = false;
    private RelativeLayout pay_jifenhuangouLayout;
    private SwitchButton jifenpay_switchBtn;
    private RelativeLayout rl_sub;
    private TextView tv_sub_money;
    private TextView tv_sub_money_des;
    /**
     * True when an order state extra was supplied. In that case the order-detail callback skips
     * its points-row setup and leaves the row to getJiFenDetail.
     */
    private boolean isFromOrderList=false;
    /**
     * Order amount parsed in getTotalPrice; it stays 0 until that request succeeds.
     */
    private double totalValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.module_ecb_orderdetail);
        super.tbSetBarTitleText(getString(R.string.module_ecb_title_orderdetail));
        init();
        super.onCreate(savedInstanceState);
        super.tbGetButtonLeft().setOnClickListener(this);
      
    }
    
    private void init(){
    	Intent intent = getIntent();
    	if(intent.hasExtra("orderid_key")){
    	    orderId = intent.getStringExtra("orderid_key");
    	    // An OK result is preset as soon as an order id arrives; the back key and the btn_exit
    	    // case overwrite it with RESULT_CANCELED.
    	    setResult(RESULT_OK, new Intent());
    	}
    	if(intent.hasExtra("orderidstate_key")){
    	    orderState = intent.getIntExtra("orderidstate_key", 0);
    	    isFromOrderList=true;
    	}
    	jifenpay_switchBtn = (SwitchButton)findViewById(R.id.jifenpay_switchBtn);
    	manager = new PreferencesManager(this);
        alipay = (CheckBox)findViewById(R.id.alipay);
        yinLPay = (CheckBox)findViewById(R.id.yinLianPay);
    	tv_sub_money = (TextView)findViewById(R.id.tv_sub_money);
    	jifenPay_txt = (TextView)findViewById(R.id.jifenPay_txt);
    	tv_sub_money_des = (TextView) findViewById(R.id.tv_sub_money_des);
    	rl_sub = (RelativeLayout)findViewById(R.id.rl_sub);
    	
    	addressLayoutView = (RelativeLayout)findViewById(R.id.addressLayoutView);
    	noAddress = (RelativeLayout)findViewById(R.id.noAddress);
    	addressLayoutView.setOnClickListener(this);
    	noAddress.setOnClickListener(this);
    	
    	btn_sub_shop = (Button)findViewById(R.id.btn_sub_shop);
    	getGoodsPayMoney = (CheckBox)findViewById(R.id.getGoodsAndPayMoney);
    	llCheckZfb = (LinearLayout)findViewById(R.id.ll_check_zfb);
    	llCheckZfb.setOnClickListener(this);
        llCheckHdfk = (LinearLayout)findViewById(R.id.ll_check_hdfk);
        llCheckYlzf = (LinearLayout)findViewById(R.id.ll_check_ylzf);
        pay_jifenhuangouLayout = (RelativeLayout)findViewById(R.id.pay_jifenhuangouLayout);
        llCheckHdfk.setOnClickListener(this);
        llCheckYlzf.setOnClickListener(this);
    	ivCheckLine = (ImageView)findViewById(R.id.line_type);
    	line_pay_jifen = (ImageView)findViewById(R.id.line_pay_jifen);
    	lineForYL = (ImageView)findViewById(R.id.line_pay);
    	name = (TextView)findViewById(R.id.receiverName);
    	ibArrowRight = (ImageButton)findViewById(R.id.arrowForReceiveAddress);
    	goodsDetailListView = (ListView)findViewById(R.id.goodsDetailListView);
    	address = (TextView)findViewById(R.id.receiveAddress);
    	adapter = new OrderDetailAdapter(this, list);
    	goodsDetailListView.setAdapter(adapter); 
    	btn_sub_shop.setOnClickListener(this);
    	alipay.setOnClickListener(this);
    	yinLPay.setOnClickListener(this);
    	getGoodsPayMoney.setOnClickListener(this);
    	jifenpay_switchBtn.setOnCheckedChangeListener(this);
    	// Both requests start at once and may complete in either order. The adapter is bound
    	// before them because the order-detail callback appends to list and notifies the adapter.
    	getDefaultReceiveAddress();
    	getOrderDetail();
    }
    //获取价格
    private void getTotalPrice() {
        JsonRequestParams params = new JsonRequestParams();
        params.put("orderid", orderId);
        params.put("moduleType", ""+HomePage.ECB_MODULETYPE);
        params.put("ecid", "602935");
        ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_ORDER_GETAMOUNT,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        try {
                            // Each handler in this class repeats this pattern: a toast when there
                            // is no connection, otherwise a loading view, which onFinish hides.
                            if (!Engine.hasInternet(EcbOrderDetail.this)) {
                                showToast(EcbOrderDetail.this
                                        .getString(R.string.loading_server_failure));
                            } else {
                                showLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Throwable throwable,
                            JSONObject errorResponse) {
                        super.onFailure(throwable, errorResponse);
                        showMsg(getString(R.string.msg_error_server));
                    }

                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        try {
                            String result = response.getString("result");
                            if("true".equals(result)){
                                JSONObject info = response.getJSONObject("info");
                                String amount = info.getString("amount");
                                // Example: amount "128.50" gives totalValue 128.5, and a
                                // totalfreight of 10 shows the postage-included note with 10. A
                                // totalfreight of 0 or less shows the free-shipping note.
                                totalValue=Double.parseDouble(amount);
                                int totalfreight = info.getInt("totalfreight");
                                // The points query is started before the amount text is set, and
                                // it gets the amount string exactly as the server returned it.
                                getJiFenDetail(amount);
                                if(!TextUtils.isEmpty(amount)){
                                	tv_sub_money.setText("￥"+amount);
                                }
                                if(totalfreight>0){
                                	tv_sub_money_des.setText("(含"+totalfreight+"元邮费)");
                                }else{
                                	tv_sub_money_des.setText("(包邮)");
                                }
                            }else{
                            	showToast(getString(R.string.module_ecb_parse_fail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.module_ecb_parse_fail));
                        }
                    }
                });

    }
    
    public void onClick(View v) {
        switch (v.getId()) {
           case R.id.btn_exit:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
           case R.id.noAddress:
               jumpToUpdateAddress();
                break;
           case R.id.addressLayoutView:
               jumpToUpdateAddress();
                break;
           // Each row click acts only when its checkbox is not already checked. Each checkbox
           // click re-checks its own box, so a tap can never leave all three boxes unchecked. The
           // three pairs of cases set payMethod to 1, 3 and 2.
           case R.id.ll_check_zfb://支付宝
        	  LogUtil.d("alipay.isChecked()---->"+alipay.isChecked());
        	  if (!alipay.isChecked()) {
        		  payMethod = 1;
        		  alipay.setChecked(true);
        		  yinLPay.setChecked(false);
        		  getGoodsPayMoney.setChecked(false);
        	  }
               break;
           case R.id.alipay:
               payMethod = 1;
               alipay.setChecked(true);
               yinLPay.setChecked(false);
               getGoodsPayMoney.setChecked(false);
               break;
           case R.id.ll_check_ylzf:
        	   //银联支付
        	   if (!yinLPay.isChecked()) {
        		   yinLPay.setChecked(true);
        		   alipay.setChecked(false);
	        	   getGoodsPayMoney.setChecked(false);
	        	   payMethod = 3;
			  }
        	   break;
           case R.id.yinLianPay:
               yinLPay.setChecked(true);
        	   alipay.setChecked(false);
        	   getGoodsPayMoney.setChecked(false);
               payMethod = 3;
               break;
           case R.id.ll_check_hdfk:
        	   if (!getGoodsPayMoney.isChecked()) {
        		   payMethod = 2;
        		   alipay.setChecked(false);
            	   yinLPay.setChecked(false);
            	   getGoodsPayMoney.setChecked(true);
			   }
        	   break;
           case R.id.getGoodsAndPayMoney://货到付款
               payMethod = 2;
               yinLPay.setChecked(false);
               alipay.setChecked(false);
               getGoodsPayMoney.setChecked(true);
               break;
           case R.id.btn_sub_shop:
        	   //未填写收货地址时提示
        	   if(StringUtil.isNullOrEmpty(address.getText().toString()) || "地址".equals(address.getText().toString())){
        		   showToast("请先填写收货人地址");
        		   return ;
        	   }
        	   // The points-spend request is started without waiting for its reply, so it runs
        	   // alongside whichever payment request follows.
        	   if(jifenPayFlag){
        		   //扣除积分操作
           		   consumeJiFen();
        	   }
        	   // Points pay the whole order only when the switch is on and the deduction exactly
        	   // equals the total. For example, total 50.0 with deduction 50.0 goes to
        	   // jifenPayAll, while deduction 20.0 falls through to the chosen payment method.
        	   if(jifenPayFlag&&isTotalCoveredByJifen()){
        		   jifenPayAll();
        	   }else{
                   String url = "";
                   // Both web pages are opened with REQUEST_HDFQ_RESULT_SUCCESS, so an OK result
                   // from them closes this screen as paid.
                   if(payMethod == 1){
                       url = Constants.getEcb.MODULE_ECB_ALIPY + "?orderid="+orderId;
                       Bundle b = new Bundle();
                       Intent i = new Intent(this,WebViewUIForOnLineModule.class);
                       b.putString("url", url);
                       b.putString("title", "支付宝");
                       i.putExtras(b);
                       startActivityForResult(i, REQUEST_HDFQ_RESULT_SUCCESS);
                   }else if(payMethod == 2){
                       getGoodsAndMoney();
                   }else{
                       // Unlike the first page, this URL also carries paysource, moduletype and
                       // ecid alongside the order id.
                       url = Constants.getEcb.MODUEL_ECB_YLZF + "?paysource=app&orderid="+orderId+"&moduletype="+HomePage.ECB_MODULETYPE+"&ecid="+"602935";
                       Bundle b = new Bundle();
                       Intent i = new Intent(this,WebViewUIForOnLineModule.class);
                       b.putString("url", url);
                       b.putString("title", "银联支付");
                       i.putExtras(b);
                       startActivityForResult(i, REQUEST_HDFQ_RESULT_SUCCESS);
                   }
        	   }
               break;
           default:
               break;
        }
    }
    
    /**
     * Asks the server to settle the order entirely with points, sending paytype "10". A "true"
     * result opens PayResultUI with 0, any other result with 1, and parse errors are only logged.
     */
    private void jifenPayAll() {
    	JsonRequestParams params = new JsonRequestParams();
    	params.put("orderid",orderId);
    	params.put("paytype", "10");
    	ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_ORDER_JIFENPAYALL, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				try {
					if (!Engine.hasInternet(EcbOrderDetail.this)) {
						showToast(EcbOrderDetail.this
								.getString(R.string.loading_server_failure));
					} else {
						showLoading();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				showMsg(getString(R.string.msg_error_server));
			}

			// This overload only logs raw text; the outcome is decided in the JSONObject overload
			// below.
			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				LogUtil.d("response--->"+response);
			}

			public void onSuccess(int statusCode, JSONObject response) {
			    LogUtil.d("response--->"+response.toString());
				String result;
				try {
					result = response.getString("result");
					if("true".equals(result)){
						LogUtil.d("response--->"+"if");
						gotoPayResultWithOrderId(0, orderId);
					}else{
						LogUtil.d("response--->"+"else");
						gotoPayResultWithOrderId(1, orderId);
					}
				} catch (Exception e) {
					LogUtil.d("response--error->"+e.getMessage());
				}
			}
		});
	}
	//判断积分抵消是否与总数一致
    private boolean isTotalCoveredByJifen(){
    	return totalValue == jifenPayValue;
    	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
           setResult(RESULT_CANCELED, new Intent());
           finish();
           return true;
       }
       return super.onKeyDown(keyCode, event);
   }
    
    /**
     * 跳转到修改地址页面
     */
    private void jumpToUpdateAddress(){
        if(orderState == 0){
            Intent intent = new Intent(this,EcbAddAddress.class);
            intent.putExtra(ADDRESSBEAN_KEY, bean);
            startActivityForResult(intent, REQUEST_UPDATE_ADDRESS);
        }
    }
    
	 //扣除积分操作
	private void consumeJiFen(){
	  	JsonRequestParams params = new JsonRequestParams();
	  	params.put("action", "expend_jifen");
	  	params.put("costamount", ""+jifenPayValue);
		params.put("pointnum", jiFenCount);
		params.put("orderid", orderId);
		params.put("ecid", "602935");
		params.put("moduleType", ""+HomePage.ECB_MODULETYPE);
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_ORDER_GETDETAILJIFEN, params, new JsonHttpResponseHandler() {
	  		@Override
	  		public void onStart() {
	  			super.onStart();
	  			try {
	  				if (!Engine.hasInternet(EcbOrderDetail.this)) {
	  					showToast(EcbOrderDetail.this
	  							.getString(R.string.loading_server_failure));
	  				} else {
	  					showLoading();
	  				}
	  			} catch (Exception e) {
	  				e.printStackTrace();
	  			}
	  		}
	  		@Override
	  		public void onFinish() {
	  			super.onFinish();
	  			hideLoading();
	  		}
	  		@Override
	  		public void onFailure(Throwable throwable, JSONObject errorResponse) {
	  			super.onFailure(throwable, errorResponse);
	  			showMsg(getString(R.string.msg_error_server));
	  		}
	  		public void onSuccess(int statusCode, JSONObject response) {
	  		}
		});
	}
  //获取可抵消积分信息
	private void getJiFenDetail(final String costAmount){
		LogUtil.d("------->getJiFenDetail");
	  	JsonRequestParams params = new JsonRequestParams();
	  	params.put("action", "query_jifen");
		params.put("costamount", costAmount);
		params.put("orderid", orderId);
		params.put("ecid", "602935");
		params.put("moduleType", ""+HomePage.ECB_MODULETYPE);
		ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_ORDER_GETDETAILJIFEN, params, new JsonHttpResponseHandler() {
	  		@Override
	  		public void onStart() {
	  			super.onStart();
	  			try {
	  				if (!Engine.hasInternet(EcbOrderDetail.this)) {
	  					showToast(EcbOrderDetail.this
	  							.getString(R.string.loading_server_failure));
	  				} else {
	  					showLoading();
	  				}
	  			} catch (Exception e) {
	  				e.printStackTrace();
	  			}
	  		}
	  		@Override
	  		public void onFinish() {
	  			super.onFinish();
	  			hideLoading();
	  		}
	  		@Override
	  		public void onFailure(Throwable throwable, JSONObject errorResponse) {
	  			super.onFailure(throwable, errorResponse);
	  			showMsg(getString(R.string.msg_error_server));
	  		}
	  		public void onSuccess(int statusCode, JSONObject response) {
	  			super.onSuccess(statusCode, response);
	  			LogUtil.d("response-->"+response.toString());
	  			try {
		  			String result = response.getString("result");
		  			if("true".equals(result)){
		  				JSONObject info = response.getJSONObject("info");
		  				jiFenCount = info.getString("pointnum");
		  				jifenPayValue = Double.parseDouble(info.getString("deductionamount"));
		  				String newMessageInfo = "可用<font color='red'><b>"+jiFenCount+"</b></font>积分，可抵"+"￥"+"<font color='red'><b>"+jifenPayValue+"</b></font>";
		  				LogUtil.d("jifenpay-->"+jifenpay+"----jiFenCount----->"+jiFenCount+"---newMessageInfo->"+newMessageInfo+"--isFromOrderList-->"+isFromOrderList);
		  				if(jifenpay==0){
		  					line_pay_jifen.setVisibility(View.GONE);
		  					pay_jifenhuangouLayout.setVisibility(View.GONE);
		  				}else if("0".equals(jiFenCount)){
		  					line_pay_jifen.setVisibility(View.GONE);
		  					pay_jifenhuangouLayout.setVisibility(View.GONE);
		  				}else{
		  					line_pay_jifen.setVisibility(View.VISIBLE);
		  					pay_jifenhuangouLayout.setVisibility(View.VISIBLE);
		  				}
		  				if(jifenpay==1){
			  				jifenPay_txt.setText(Html.fromHtml(newMessageInfo));
			  			}else if(jifenpay==2){
			  				jifenPay_txt.setText(R.string.module_ecb_shoppingcard_jifen_unvalible);
			  				jifenpay_switchBtn.setClickable(false);
			  				jifenpay_switchBtn.setEnabled(false);
			  			}
		  			}else{
		  				showToast(response.getString("notice"));
		  			}
	  			} catch (Exception e) {
		  		
		  		}
	  		}
		});
	}
    
    
    /**
     * Loads the order's products and payment options. Whether it succeeds or fails, its finally
     * block decides whether the amount request follows.
     */
    private void getOrderDetail(){
        JsonRequestParams params = new JsonRequestParams();
        params.put("orderid", orderId);
        params.put("ecid", "602935");
        params.put("moduleType", ""+HomePage.ECB_MODULETYPE);
        ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_ORDER_GETDETAILLIST, params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                try {
                    if (!Engine.hasInternet(EcbOrderDetail.this)) {
                        showToast(EcbOrderDetail.this
                                .getString(R.string.loading_server_failure));
                    } else {
                        showLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
            
            @Override
            public void onFailure(Throwable throwable,JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                showMsg(getString(R.string.msg_error_server));
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                LogManager.d("response--->"+response);
                
                try {
                    String result = response.getString("result");
                    if("true".equals(result)){
                        JSONObject info = response.getJSONObject("info");
                        JSONArray list_json = info.getJSONArray("productlist");
                        // Each product entry is appended to the list instance shared with the
                        // adapter, so the notifyDataSetChanged call below redraws the rows.
                        for(int i = 0;i<list_json.length();i++){
                            ProductBean bean = new ProductBean(list_json.getJSONObject(i));
                            list.add(bean);
                        }
                        int paytype = info.getInt("paytype");//支付类型
                        yinLianPay = info.getBoolean("yinlianpay");//是否支持银联支付
                        jifenpay=info.getInt("jifenpay");
                        // Skipped when opened with an order state; the points row is then set only
                        // by getJiFenDetail, which runs after the amount request.
                        if(!isFromOrderList){
        					switch (jifenpay) {
	    					case 0:
	    						line_pay_jifen.setVisibility(View.GONE);
	    						pay_jifenhuangouLayout.setVisibility(View.GONE);
	    						break;
	    					case 1:
	    						line_pay_jifen.setVisibility(View.VISIBLE);
	    						pay_jifenhuangouLayout.setVisibility(View.VISIBLE);
	    						jifenpay_switchBtn.setClickable(true);
	    						jifenpay_switchBtn.setEnabled(true);
	    						break;
	    					case 2:
	    						line_pay_jifen.setVisibility(View.VISIBLE);
	    						pay_jifenhuangouLayout.setVisibility(View.VISIBLE);
	    						jifenpay_switchBtn.setClickable(false);
	    						jifenpay_switchBtn.setEnabled(false);
	    						jifenPay_txt.setText(R.string.module_ecb_shoppingcard_jifen_unvalible);
	    						break;
	    					}
                        }
                        // paytype 1 hides the cash-on-delivery row and selects the first row.
                        // paytype 2 hides the first row and locks the cash-on-delivery box as
                        // checked. Any other value leaves the layout as inflated and payMethod at
                        // its current value.
                        switch (paytype) {
                            case 1://支付宝
                            	llCheckHdfk.setVisibility(View.GONE);
                            	ivCheckLine.setVisibility(View.GONE);
                            	llCheckZfb.setEnabled(true);
                                alipay.setChecked(true);
                                alipay.setEnabled(true);
                                payMethod = 1;
                                break;
                            case 2://货到付款
                            	llCheckZfb.setVisibility(View.GONE);
                            	ivCheckLine.setVisibility(View.GONE);
                            	llCheckHdfk.setEnabled(true);
                            	getGoodsPayMoney.setChecked(true);
                                getGoodsPayMoney.setEnabled(false);
                                payMethod = 2;
                                break;
                        }
                        // The divider above the third row is shown only for paytype 1 or 3. For
                        // example, paytype 2 with this flag on hides the divider but still shows
                        // the row.
                        if(yinLianPay){
                        	if(paytype==1 || paytype==3){
                        		ivCheckLine.setVisibility(View.VISIBLE);
                        		}else{
                            	ivCheckLine.setVisibility(View.GONE);
                        		}
                        	llCheckYlzf.setVisibility(View.VISIBLE);
                        	lineForYL.setVisibility(View.VISIBLE);
                        }else{
                        	llCheckYlzf.setVisibility(View.GONE);
                        	lineForYL.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                    	showToast(getString(R.string.module_ecb_parse_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.module_ecb_parse_fail));
                }finally{
                	if(orderState == 0){
                		getTotalPrice();
                		rl_sub.setVisibility(View.VISIBLE);
                	}else{
                	    rl_sub.setVisibility(View.GONE);
                	    ibArrowRight.setVisibility(View.INVISIBLE);
                	    line_pay_jifen.setVisibility(View.GONE);
                        pay_jifenhuangouLayout.setVisibility(View.GONE);
                	}
                }
            }
        });
    }
    /**
     * 获取默认收货地址信息
     */
    private void getDefaultReceiveAddress(){
        JsonRequestParams params = new JsonRequestParams();
        params.put("action", "list");
        params.put("ecid", "602935");
        params.put("moduleType", ""+HomePage.ECB_MODULETYPE);
        params.put("msisdn", manager.getUserId("9999"));
        ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_UPDATE_ADDRESS, params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                try {
                    if (!Engine.hasInternet(EcbOrderDetail.this)) {
                        showToast(EcbOrderDetail.this
                                .getString(R.string.loading_server_failure));
                    } else {
                        showLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
            @Override
            public void onFailure(Throwable throwable,JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                noAddress.setVisibility(View.VISIBLE);
                addressLayoutView.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogManager.d("onSuccess--->"+response);
                try {
                    List<EcbReceiveGoodsAddressBean> beans = EcbReceiveGoodsAddressBean.parseJsonDate(response);
                    if(beans!= null && beans.size()>0){
                        noAddress.setVisibility(View.GONE);
                        addressLayoutView.setVisibility(View.VISIBLE);
                        bean = beans.get(0);
                        if(!TextUtils.isEmpty(bean.getName()) ){
                            name.setText(bean.getName()+" ("+bean.getTelNum()+")");
                        }
                        address.setText(bean.getAddress());
                    }else{
                        showToast(getString(R.string.module_ecb_parse_fail));
                        noAddress.setVisibility(View.VISIBLE);
                        addressLayoutView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.module_ecb_parse_fail));
                }
            }
        });
    }
    
    
    /**
     * 货到付款
     */
    private void getGoodsAndMoney(){
        JsonRequestParams params = new JsonRequestParams();
        params.put("ecid", "602935");
        params.put("moduletype", ""+HomePage.ECB_MODULETYPE);
        params.put("orderid", orderId);
        params.put("paytype", ""+payMethod);
        ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_GETGOODSANDMONEY, params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                try {
                    if (!Engine.hasInternet(EcbOrderDetail.this)) {
                        showToast(EcbOrderDetail.this
                                .getString(R.string.loading_server_failure));
                    } else {
                        showLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
            @Override
            public void onFailure(Throwable throwable,JSONObject errorResponse) {
                super.onFailure(throwable, errorResponse);
                showMsg(getString(R.string.msg_error_server));
            }
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    String result = response.getString("result");
                    if("true".equals(result)){
                      gotoPayResultWithOrderId(0, orderId);
                    }else{
                        gotoPayResultWithOrderId(1, orderId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.module_ecb_parse_fail));
                }
            }
        });
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
            addressLayoutView.setVisibility(View.VISIBLE);
            noAddress.setVisibility(View.GONE);
            switch(requestCode){
                case REQUEST_UPDATE_ADDRESS:
                    address.setText(data.getStringExtra("address"));
                    name.setText(data.getStringExtra("username")+"("+data.getStringExtra("mobile")+")");
                    getDefaultReceiveAddress();
                    break;
                case REQUEST_HDFQ_RESULT_SUCCESS:
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                default:
                    break;
            }
        }
	}
    
    /**
     * payresult is 0 for a "true" server reply and 1 otherwise. Using the payment request code
     * means an OK result from PayResultUI also closes this screen.
     */
    private void gotoPayResultWithOrderId(int payresult,String orderId){
    	Intent intent = new Intent(this,PayResultUI.class);
    	intent.putExtra("payresult", payresult);
    	intent.putExtra("orderId", orderId);
    	startActivityForResult(intent, REQUEST_HDFQ_RESULT_SUCCESS);
    }
    
    /**
     * Reads the same list instance the activity fills, so it holds no copy and always reflects the
     * appended products.
     */
    class OrderDetailAdapter extends BaseAdapter {
        private Context context;
        private List<ProductBean> productBeans;
        
        public OrderDetailAdapter(Context context,
                List<ProductBean> productBeans) {
            this.context = context;
            this.productBeans = productBeans;
        }
        @Override
        public int getCount() {
            return productBeans.size();
        }

        @Override
        public ProductBean getItem(int position) {
            return productBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        /**
         * Inflates a row only when there is no recycled view, caching its text views in a
         * ViewHolder stored as the tag. tv_jfhg is assigned after setTag, which still works
         * because the tag holds the same holder object.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.module_ecb_order_detail_item, null);
                holder.name = (TextView)convertView.findViewById(R.id.goodsName);
                holder.price = (TextView)convertView.findViewById(R.id.goodsPrice);
                holder.count = (TextView)convertView.findViewById(R.id.goodsCount);
                convertView.setTag(holder);
                holder.tv_jfhg =(TextView)convertView.findViewById(R.id.tv_jfhg);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ProductBean bean = getItem(position);
            holder.name.setText(bean.getProductname());
            holder.price.setText("￥"+bean.getPrice());
            holder.count.setText("x "+bean.getCount());
            /*如果flag为true，显示积分换购*/
            if(bean.isJifenflag()){
            	holder.tv_jfhg.setVisibility(View.VISIBLE);
            }else{
            	holder.tv_jfhg.setVisibility(View.GONE);
            }
            return convertView;
        }
        class ViewHolder{
            TextView name;
            TextView price;
            TextView count;
            TextView tv_jfhg;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    		/*如果switch开关打开，在判断是否可全额抵消*/
    		this.jifenPayFlag=isChecked;
	        if(isChecked){
	        	double newTotalPrice = (Math.round((totalValue-jifenPayValue)*100))/100.0;
	        tv_sub_money.setText("￥"+String.valueOf(newTotalPrice));
	        }else{
	        tv_sub_money.setText("￥"+String.valueOf(totalValue));
	    }
	}
}
