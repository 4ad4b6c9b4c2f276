/*
 * Shows one product's detail screen. The product id comes from the launching intent and is sent
 * with the same moduletype/ecid/productid parameters to two GET requests, one for the product
 * detail and one for the banner list. The detail reply becomes a ShopBean, and message 0 to the
 * handler writes its fields into the price, label, freight and phone views. The banner reply is
 * posted through the same handler into jsonList, which the pager adapter shares, while a
 * background thread advances the pager until onDestroy interrupts it. Clicks open sharing, the
 * select screen for cart or buy, detail, consulting or a call dialog, and results from the select
 * and cart screens return through onActivityResult.
 */
package com.evdazo.f3.android.module.ecb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ShareMenu;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.module.shellh.HomePage;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.async_http.JsonRequestParams;
import com.evdazo.f3.android.util.base.IntentUtils;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.android.util.udview.CirclePageIndicator;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingSHowUI extends UI {

    private CirclePageIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * imageAdapter is built over jsonList itself, so refilling the list in place and calling
     * setmCoverList is how new banner entries reach the pager.
     */
    ShopShowBannerAdapter imageAdapter;
    List<JSONObject> jsonList;
    private ImageView ivBannerBg;
    private View layoutView;
    private TextView tvShopDes;
    private TextView tvShopPrice;
    private TextView tvShopOriginalPrice;
    private Button btnXsCx;
    private Button btnJfhg;
    private TextView tvShopYf;
    private RelativeLayout rlCounslingTel;
    private View vLine;

    /**
     * Holds the "productid" intent extra, or 0 when the extra is absent; it is reused in every
     * request, in the share link and in the extras for the detail and consulting screens.
     */
    private int productId;
    /**
     * Stays null until a detail reply with "result" true arrives; the cart, buy, phone and share
     * paths all depend on it.
     */
    private ShopBean bean;
    private PreferencesManager manager;
    /**
     * Request code for the select screen when gotoShoppingSelect gets code 0; a RESULT_OK reply
     * shows the returned "msg" extra instead of closing this screen.
     */
    private static final int REQUEST_CODE_FOR_CARD = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.module_ecb_shopping_show);
        super.onCreate(savedInstanceState);
        productId = getIntent().getIntExtra("productid", 0);
        if(productId == 0) {
            showToast("未找到改商品");
            finish();
        }
        // layoutView is the square banner container; its background falls back to the default
        // image when the banner list is empty or missing.
        layoutView = findViewById(R.id.layout);
        manager = new PreferencesManager(this);

        // initLayout must run first because handler message 0 writes into the views it binds, and
        // initViewTitle must create jsonList and imageAdapter before setAd's reply tries to fill
        // them.
        initLayout();
        initViewTitle();
        loadData();
    }

    /**
     * 查询商品详情
     */
    private void loadData() {
        final JsonRequestParams params = new JsonRequestParams();
        params.put("moduletype", HomePage.ECB_MODULETYPE);
        params.put("ecid", "602935");
        params.put("productid", productId + "");
        ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_SHOW_SHOPDETAIL,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(org.json.JSONObject response) {
                        super.onSuccess(response);
                        setDateToList(response);
                    }

                    @Override
                    public void onStart() {
                        // Without a connection, this shows a toast and returns before showLoading
                        // and super.onStart, so no spinner is shown for that request.
                        try {
                            if (!Engine.hasInternet(ShoppingSHowUI.this)) {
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
                });
    }

    protected void setDateToList(JSONObject response) {
        try {
            // A missing "result" or "info" key throws into the catch, so bean keeps its previous
            // value and the views are not updated.
            if (response != null && response.getBoolean("result")) {
                bean = new ShopBean(response.getJSONObject("info"));
                LogUtil.d("bean--->" + bean.toString());
                // The views are filled in handleMessage, not here, so every view write happens on
                // the handler's thread.
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewTitle() {
        // Only the image bounds are decoded, because inJustDecodeBounds is set, so no bitmap
        // memory is allocated.
        getDefaultCoverImage();
        initViewPager();
        setAd();
        // Started exactly once per activity instance, since a Thread cannot be started twice;
        // onDestroy interrupts it.
        threadAutoRun.start();
    }

    private void initLayout() {
        tbSetBarTitleText("商品展示");
        tbSetButtonRightText("分享");
        tvShopDes = (TextView) findViewById(R.id.tv_shop_show_des);
        tvShopPrice = (TextView) findViewById(R.id.tv_shop_show_price);
        tvShopOriginalPrice = (TextView) findViewById(R.id.tv_shop_show_originalprice);
        tvShopYf = (TextView) findViewById(R.id.tv_shop_show_yf);
        btnXsCx = (Button) findViewById(R.id.btn_xscx);
        btnJfhg = (Button) findViewById(R.id.btn_jfhg);
        View viewBanner = findViewById(R.id.layout);
        // Sets the banner's width and height both to screenWidth, making it square; the cast
        // requires that the banner's parent is a LinearLayout.
        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) viewBanner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        viewBanner.setLayoutParams(layoutParams);

        // All of these views share this activity's onClick and are told apart there by view id.
        tbGetButtonRight().setOnClickListener(this);
        findViewById(R.id.iv_shopshow_card).setOnClickListener(this);
        findViewById(R.id.ll_shopshow_gotocard).setOnClickListener(this);
        findViewById(R.id.ll_shopshow_buynow).setOnClickListener(this);
        findViewById(R.id.rl_shopshow_detail).setOnClickListener(this);
        findViewById(R.id.rl_shopshow_online).setOnClickListener(this);
        rlCounslingTel = (RelativeLayout) findViewById(R.id.rl_shopshow_tel);
        rlCounslingTel.setOnClickListener(this);
        vLine = findViewById(R.id.v_line);
    }

    private void getDefaultCoverImage() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),
                R.drawable.module_ecb_home_default_img1, opts);
    }

    private void initViewPager() {
        jsonList = new ArrayList<JSONObject>();
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        ivBannerBg = (ImageView) findViewById(R.id.iv_banner_bg);
        imageAdapter = new ShopShowBannerAdapter(this, jsonList);
        mViewPager.setAdapter(imageAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
    }

    private void setAd() {
        JsonRequestParams params = new JsonRequestParams();
        params.put("moduletype", HomePage.ECB_MODULETYPE);
        params.put("ecid", "602935");
        params.put("productid", productId + "");
        // 设置轮播图
        ResponseJsonClient.get(Constants.getEcb.MODULE_ECB_SHOW_BANNERLIST,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(org.json.JSONObject response) {
                        setAdItem(response);
                        super.onSuccess(response);
                    }

                    // Left empty, so a cached reply never fills the banner; only onSuccess does.
                    @Override
                    public void onCache(String content) {
                    }

                    @Override
                    public void onStart() {
                        try {
                            if (!Engine.hasInternet(ShoppingSHowUI.this)) {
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
                });
    }

    private void setAdItem(final JSONObject json) {
        // Posting hands the list changes and view updates to the handler's looper, the thread that
        // created the activity's handler field.
        handler.post(new Runnable() {

            @Override
            public void run() {
                setAdItemRun(json);
            }
        });

    }

    private void setAdItemRun(JSONObject response) {
        try {
            if (response != null && response.has("info")) {
                JSONArray jsonArray = response.getJSONArray("info");
                Log.d("ii", "轮播图：" + response.toString());
                if (jsonArray.length() > 0) {
                    // The old entries are cleared only when the new list has items; an empty or
                    // missing "info" keeps them and only swaps in the default background.
                    jsonList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonList.add(jsonArray.getJSONObject(i));
                        imageAdapter.setmCoverList(jsonList);
                    }
                    layoutView.setBackgroundColor(getResources().getColor(
                            R.color.transparent));

                } else {
                    layoutView.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.module_ecb_home_default_img1));
                }
            } else {
                layoutView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.module_ecb_home_default_img1));
            }
            // With one image or none, the indicator and its background are hidden, matching the
            // scroll runnable, which also does nothing below two pages.
            if (jsonList.size() <= 1) {
                ivBannerBg.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
            } else {
                ivBannerBg.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.VISIBLE);
            }
            mIndicator.setItemCount(jsonList.size());
            // Picks the largest multiple of the list size that does not exceed Integer.MAX_VALUE /
            // 2, so that index modulo size is 0, the first image; with 2 items 1073741823 steps
            // down to 1073741822. With an empty list the modulo throws ArithmeticException into
            // the catch, and no index is set.
            if (mViewPager.getCurrentItem() == 0) {
                currentIndex = Integer.MAX_VALUE / 2;
                while (currentIndex % jsonList.size() != 0) {
                    currentIndex--;
                }
                mIndicator.setCurrentItem(currentIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written only by setAdItemRun, as the starting indicator position.
     */
    int currentIndex = 0;
    /**
     * Posts a scroll step every 3000 ms for as long as it runs. The loop stops only when sleep or
     * post throws, for example when the thread is interrupted, as onDestroy does.
     */
    Thread threadAutoRun = new Thread(new Runnable() {

        public void run() {
            while (true) {
                try {
                    Thread.sleep(3000);
                    handler.post(scrollViewpagerRunnalbe);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    });

    /**
     * Runs on the handler's thread, posted by threadAutoRun; it moves one page forward only when
     * the adapter reports more than one page.
     */
    Runnable scrollViewpagerRunnalbe = new Runnable() {
        @Override
        public void run() {
            if (imageAdapter.getCount() > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(next);
            }
        }
    };

    /**
     * Only message 0 is handled, and only after bean has been set; other message codes fall
     * through unhandled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (bean != null) {
                        tvShopDes.setText(bean.getProductname());

                        tvShopPrice.setText("￥" + bean.getSalesprice());
                        tvShopOriginalPrice.setText(bean.getPrimelabel() + "：￥"
                                + bean.getPrimeprice());

                        if (!StringUtil.isNullOrEmpty(bean.getSaleslabel())) {
                            String space = "   ";
                            String tmpLabel = space + bean.getSaleslabel();
                            // The discount is appended only when it is strictly between 0 and 10;
                            // for example, discount 8 with label L gives "   L(8折)   ".
                            if (bean.getDiscount() < 10
                                    && bean.getDiscount() > 0) {
                                tmpLabel = tmpLabel + "(" + bean.getDiscount()
                                        + "折)";
                            }

                            btnXsCx.setText(tmpLabel + space);
                            // The points button is only shown when a sales label is present;
                            // without a label, both buttons are hidden.
                            if (bean.isJifenflag()) {
                                btnJfhg.setVisibility(View.VISIBLE);
                            } else {
                                btnJfhg.setVisibility(View.GONE);
                            }
                        } else {
                            btnXsCx.setVisibility(View.GONE);
                            btnJfhg.setVisibility(View.GONE);
                        }
                        tvShopOriginalPrice.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG);
                        // A freight of 0 shows the free-shipping text; any other value is shown as
                        // an amount.
                        if (bean.getFreight() == 0) {
                            tvShopYf.setText("包邮      ");
                        } else {
                            tvShopYf.setText("运费：￥" + bean.getFreight());
                        }
                        // An empty phone or the literal string "null" hides the call row and its
                        // separator; nothing shows them again.
                        if (StringUtil.isNullOrEmpty(bean.getPhone())
                                || "null".equals(bean.getPhone())) {
                            rlCounslingTel.setVisibility(View.GONE);
                            vLine.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_top_right:
                share();
                break;

            case R.id.ll_shopshow_gotocard:
                // Both the cart and the buy path need a login and a loaded bean, and they pass the
                // bean's productid rather than the intent's.
                if (isLogin(this) && bean != null) {
                    gotoShoppingSelect(0, bean.getProductid());
                }
                break;

            case R.id.ll_shopshow_buynow:
                if (isLogin(this) && bean != null) {
                    gotoShoppingSelect(1, bean.getProductid());
                }
                break;

            case R.id.rl_shopshow_detail:
                Intent intentDetail = new Intent(this, ShoppingDetailUI.class);
                intentDetail.putExtra("productid", productId);
                startActivity(intentDetail);
                break;

            case R.id.rl_shopshow_online:
                Intent intentCons = new Intent(this, ShoppingCounslingUI.class);
                intentCons.putExtra("productid", productId);
                startActivity(intentCons);
                break;
            case R.id.rl_shopshow_tel:
                // The row stays visible until the detail response has been handled; until a
                // product has loaded there is no phone to call.
                if (bean == null) {
                    break;
                }
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(
                                getResources().getText(
                                        R.string.module_ecb_call_tips)
                                        + bean.getPhone())
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // The screen is finished before the call intent is
                                        // launched, so returning from the dialer does not come
                                        // back here.
                                        ShoppingSHowUI.this.finish();
                                        startActivity(IntentUtils.getCall(bean
                                                .getPhone()));
                                    }
                                }).show();
                break;
            case R.id.iv_shopshow_card:
                if (isLogin(this)) {
                    Intent intent = new Intent(this, ShoppingCardUI.class);
                    // Opened with request code 1002, so a RESULT_OK reply from the cart closes
                    // this screen.
                    startActivityForResult(intent, 1002);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The interrupt breaks threadAutoRun out of sleep with an exception, which ends its loop.
        threadAutoRun.interrupt();
        super.onDestroy();
    }

    /**
     * 分享
     */
    private void share() {
        String url = Constants.getEcb.SHAREROOT + "moduletype="
                + HomePage.ECB_MODULETYPE + "&ecid=602935"
                + "&productid=" + productId;
        try {
            // With bean still null, this call throws into the catch, and no menu is shown.
            ShareMenu shareMenu = new ShareMenu(this, bean.getProductname(),
                    "", url, "", "商品", 1);
            shareMenu.showShareMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored; REQUEST_CODE_FOR_CARD shows the returned message,
        // while 1002 (buy or cart) closes this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_CARD:
                    showMsg(data.getStringExtra("msg"));
                    break;
                case 1002:
                    finish();
                    break;
            }
        }
    }

    /**
     * The code decides the request code, which in turn decides how onActivityResult reacts. Code 0
     * uses REQUEST_CODE_FOR_CARD, and any other value uses 1002.
     */
    private void gotoShoppingSelect(int code, int productId) {
        Intent i = new Intent(this, ShoppingSelectUI.class);
        i.putExtra("productid", productId);
        i.putExtra("code", code);
        if (code == 0) {
            startActivityForResult(i, REQUEST_CODE_FOR_CARD);
        } else {
            startActivityForResult(i, 1002);
        }
    }
}
