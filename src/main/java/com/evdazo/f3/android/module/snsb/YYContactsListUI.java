/*
 * Shows the members of one circle passed in as the "circle" extra, lets the user filter them by
 * typing and open a member's detail screen, and offers a top-right button that leaves the circle.
 * GetContactsTask fills the shared itemList either from JSON cached in preferences under
 * "CIRCLE_JSON" plus the circle id or from the GetUsersByCID request, and rewrites that cache when
 * users are parsed. Both background tasks report to the UI thread through the handler. Its message
 * codes toggle the progress bar, refresh the adapter, show a network error or close the screen
 * with RESULT_OK after a successful quit.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.Response;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明 - 通讯录列表
 */
public class YYContactsListUI extends UI {

    /**
     * 显示联系人列表
     */
    private static final int GET_CONTACT_START = 0x03;

    /**
     * 显示联系人列表结束
     */
    private static final int GET_CONTACT_END = 0x04;

    /**
     * 退出圈子开始
     */
    private static final int QUIT_CIRCLE_START = 0x05;

    /**
     * 退出圈子结束
     */
    private static final int QUIT_CIRCLE_END = 0x06;

    /**
     * 退出圈子成功
     */
    private static final int QUIT_CIRCLE_FINISH = 0x07;

	private Button headBtn = null;
	private ListView list;
	private SNS_UserListAdapter adapter;
    private View mProgressBar;
	/**
	 * Backing list of all loaded members; GetContactsTask clears and refills it, and the search
	 * watcher hands it back to the adapter before each filter.
	 */
	private LinkedList<YYUser> itemList = new LinkedList<YYUser>();
	/**
	 * Circle id from the extra; it forms the preference cache key and is sent as CID by both
	 * requests.
	 */
	private int cId; 
	private SNSPreferencesManager prefManager;
	/**
	 * Read only by QuitCircleTask to get the UID; it is created in initUIResource.
	 */
	SNSPreferencesManager snsManager;	
    private AutoCompleteTextView searchtext;
    private String searchContent;
	private YYCircle circle=null;//圈
	
	@Override
	public void setTopBarAndAction() {
		setContentView(R.layout.module_snsb_contact_list);
		prefManager = new SNSPreferencesManager(getApplicationContext());
		tbShowButtonRight(false);
		tbShowButtonLeft(true);
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headBtn = (Button) findViewById(R.id.btn_top_right);
		headBtn.setVisibility(View.VISIBLE);
		headBtn.setText(getString(R.string.quit));
		headBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					new QuitCircleTask().execute();
			}
		});
		searchtext = (AutoCompleteTextView)findViewById(R.id.searchtext);
        // onTextChanged runs before afterTextChanged for the same edit, so each change first
        // restores the full itemList and then shows the search result for the whole new text.
        searchtext.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				adapter.setItemList(itemList);
				// Message 1 makes the handler call notifyDataSetChanged on the UI thread.
				handler.sendEmptyMessage(1);
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {					
			}			
			@Override
			public void afterTextChanged(Editable s) {							
				searchContent = s.toString();
				LogUtil.d(searchContent);
				// The search result replaces the adapter's list, which item clicks index.
				adapter.setItemList(adapter.searchUser(searchContent));
				handler.sendEmptyMessage(1);
			}
		});
	}
	
    @Override
    public void initUIResource() {
        super.initUIResource();
        snsManager = new SNSPreferencesManager(getApplicationContext());;
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		        // The selected YYUser travels as a Serializable "user" extra, which YYUserInfoUI
		        // shows directly without a request.
		        intent = new Intent();
		        // The position is looked up in the adapter's current (possibly filtered) list.
		        intent.putExtra("user", adapter.getItemList().get(position));
		        intent.setClass(YYContactsListUI.this, YYUserInfoUI.class);
		        startActivity(intent);
		    }
		});
        mProgressBar = findViewById(R.id.mProgressBar);
    }
    
    @Override
    public void initUIData() {
        super.initUIData();
        // The adapter starts from itemList; GetContactsTask later refills that list and asks the
        // handler for a refresh.
        adapter =new SNS_UserListAdapter(this,itemList);
        list.setAdapter(adapter);
        list.setTextFilterEnabled(true);
		Bundle b = getIntent().getExtras();
		if(b!=null && b.containsKey("circle"))
		{
			circle =(YYCircle)b.getSerializable("circle");
			if(circle!=null)
			{
				tbSetBarTitleText(circle.getCname());
				cId=circle.getId();
				// A non-empty cached reply is shown at once by a first task; cId is passed as a
				// second argument, but doInBackground reads only the first.
				String json=prefManager.getString("CIRCLE_JSON"+cId);
				if(!TextUtils.isEmpty(json))
				{
					LogUtil.d("GetContactsTask local json:"+json);
					new GetContactsTask().execute(json,cId);
				}
				// This task always asks the server; since both tasks clear and refill itemList,
				// whichever finishes later decides what is listed.
				new GetContactsTask().execute();
			}
		}
    } 
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * A message whose what is still the default 0 matches no case and is ignored, which is what
	 * happens when a task ends with msg untouched.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;

                case GET_CONTACT_START:
                case QUIT_CIRCLE_START:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;

                case QUIT_CIRCLE_END:
                case GET_CONTACT_END:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                // Reached only after the server confirmed the quit; the caller gets RESULT_OK with
                // an empty intent.
                case QUIT_CIRCLE_FINISH:
	                Intent intent = new Intent();
	                setResult(RESULT_OK, intent);
                    finish();
                    break;
                case -1:
                    Toast.makeText(getApplicationContext(),"网络连接失败了~",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

	class QuitCircleTask extends AsyncTask<Object, Object, Object> {
		JSONObject jsonObject = null;

		protected void onPreExecute() {
			super.onPreExecute();
            handler.sendEmptyMessage(QUIT_CIRCLE_START);
		}

		/**
		 * ECID, CID and UID are posted as JSON; an exception leaves json null, so onPostExecute
		 * reports a network error.
		 */
		protected Object doInBackground(Object... params) {
			JSONObject json = null;
			Response response = new Response();
			try {
				jsonObject = new JSONObject();
				jsonObject.put("ECID","602935");
				jsonObject.put("CID", cId);
				jsonObject.put("UID", ""+snsManager.getUID());
				json = response.execute(Constants.SNSB_SERVER_DOMAIN + "QuitCircle", jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return json;
		}

		protected void onPostExecute(Object obj) {
			JSONObject result = (JSONObject)obj;
			boolean flag;
            Message msg = new Message();
			if (result != null) {
				try {
           			// Notice is read before the flag is tested, so a reply missing either key
           			// throws into the catch block and neither END nor FINISH is sent.
           			flag = result.getBoolean("Result");
            		String notice = result.getString("Notice");
            		if(flag){
                        handler.sendEmptyMessage(QUIT_CIRCLE_FINISH);
            			showToast(R.string.quit_succ);
            		}else{
                        handler.sendEmptyMessage(QUIT_CIRCLE_END);
            			showToast(notice);
            		}
           		} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				msg.what = -1;
			}
            // msg.what is still 0 when a reply arrived, so this only has an effect, the
            // network-error toast, when the request produced nothing.
            handler.sendMessage(msg);
		}
	}
    
	//初始化好友列表
	class GetContactsTask extends AsyncTask<Object, Object, Object> {
		JSONObject jsonObject = null;

		protected void onPreExecute() {
			super.onPreExecute();
            handler.sendEmptyMessage(GET_CONTACT_START);
		}

		protected Object doInBackground(Object... params) {
			Response response = new Response();
			JSONObject json = null;
			try {
				// A cached reply arrives as a string and is parsed into the same JSONObject shape
				// the server returns, so onPostExecute handles both sources alike.
				if(params.length>0 && params[0]!=null)
				{
					String jsonStr=(String)params[0];//推荐用户或圈子用户json数据的参数
					jsonObject = new JSONObject(jsonStr);
					json = new JSONObject(jsonStr);//有可能使用本地缓存，重新封装一下即可
				}else
				{//自动请求用户数据
					jsonObject = new JSONObject();
					jsonObject.put("ECID","602935");
					jsonObject.put("CID", cId);
					json = response.execute(Constants.SNSB_SERVER_DOMAIN + "GetUsersByCID", jsonObject);
					LogUtil.d(YYContactsListUI.class, "url-->" + Constants.SNSB_SERVER_DOMAIN + "GetUsersByCID");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		protected void onPostExecute(Object obj) {
			JSONObject json = (JSONObject)obj;
            Message msg = new Message();
			if (json != null) {
				JSONObject tmpJson;
				JSONArray jsonArray;
				// The list is cleared only when a reply exists; a failed request keeps the
				// previous members, such as those from the cache.
				itemList.clear();
				try {
	        		// getJSONArray throws when "Info" is missing or not an array, which lands in
	        		// the catch.
	        		jsonArray = json.getJSONArray("Info");
	        		if(jsonArray!=null){
		        		for (int i = 0; i < jsonArray.length(); i++) {
		        			// Every listed key must be present with a convertible type; the first
		        			// missing one aborts the loop and keeps the users added so far.
		        			// ispublic and New_ispublic count as true only at 1, and Gender as
		        			// true above 0, so 2 gives true and 0 or -1 gives false.
		        			tmpJson = (JSONObject) jsonArray.opt(i);
		        			YYUser user = new YYUser();
		        			user.setNew_Address(tmpJson.getString("New_Address"));
		        			user.setNew_AvatarImgUrl(tmpJson.getString("New_AvatarImgUrl"));
		        			user.setNew_Gender(tmpJson.getInt("New_Gender"));
		        			user.setNew_ispublic((tmpJson.getInt("New_ispublic")==1)?true:false);
		        			user.setNew_Signature(tmpJson.getString("New_Signature"));
		        			user.setNew_UserName(tmpJson.getString("New_UserName"));
		        			user.setId(tmpJson.getInt("UID"));
		        			user.setuType(tmpJson.getInt("UType"));
		        			user.setClient(tmpJson.getBoolean("IsClientUser"));
		        			user.setMsisdn(tmpJson.getString("Msisdn"));
		        			user.setUserName(tmpJson.getString("UserName"));
		        			user.setCity(tmpJson.getString("City"));
		        			user.setCompany(tmpJson.getString("Company"));
		        			user.setUserAvatar(tmpJson.getString("AvatarImgUrl"));
		        			user.setAddress(tmpJson.getString("Address"));
		        			user.setPosition(tmpJson.getString("Position"));
		        			user.setQq(tmpJson.getString("QQ"));
		        			user.setEmail(tmpJson.getString("Email"));
		        			user.setIspublic((tmpJson.getInt("ispublic")==1)?true:false);
		        			if(tmpJson.getInt("Gender") > 0){
		        				user.setGender(true);	
		        			}else{
		        				user.setGender(false);	
		        			}	        				
		        			itemList.add(user);
		        			
		        			// These steps repeat for every user: the cache is rewritten with the
		        			// same string and END is sent once per user. With two users in Info,
		        			// itemList gets two entries, END is sent twice and msg.what becomes 1,
		        			// so the final message refreshes the adapter; with an empty array
		        			// msg.what stays 0, nothing is cached and the progress bar stays
		        			// visible.
		        			prefManager.savePreference("CIRCLE_JSON"+cId, json.toString());
		        			msg.what = 1;
		        			handler.sendEmptyMessage(GET_CONTACT_END);
		            		System.out.println("user-->" + user);
		        		}
	        		}else
	        		{
	        			showMsg(getString(R.string.global_request_nodata));
	        		}
	        	} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				msg.what = -1;
			}
            handler.sendMessage(msg);
		}
	}
}
