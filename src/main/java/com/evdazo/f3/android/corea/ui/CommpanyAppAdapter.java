/*
 * Grid adapter that shows each company app as an icon with a name and opens it on tap. getView
 * reuses rows through a ViewHolder, clears the recycled row, then fills it only for apps with a
 * non-negative id. A tap opens a native module activity when the app's module key is in the module
 * map. Otherwise it opens the app's http or https address, with client parameters added by Engine.
 */
package com.evdazo.f3.android.corea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.TTCompanyApp;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;

public class CommpanyAppAdapter  extends BaseAdapter{
	public CommpanyAppAdapter(Context context,List<TTCompanyApp> itemList,int screenWidth,int screenHeight){
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.itemList = itemList;
		
    	// Stub, empty-URI and failure images are all the same loading drawable; loaded icons are
    	// cached in memory and on disk.
    	options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.framework_img_loading_110_110) 
		.showImageForEmptyUri(R.drawable.framework_img_loading_110_110)
		.showImageOnFail(R.drawable.framework_img_loading_110_110)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}
	/**
	 * Field initializers run before the constructor body, so these defaults are always replaced by
	 * the constructor's arguments.
	 */
	private int screenWidth = 480;
    private int screenHeight = 800;
	private Context context;
	private List<TTCompanyApp> itemList;
    private LayoutInflater mInflater;
    
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    
    private DisplayImageOptions options;  
    
	@Override
	public final int getCount() {
		// The list is the caller's own object, read on each call, so changes to it show after
		// notifyDataSetChanged.
		return itemList.size();
	}

	@Override
	public final Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, not app ids.
		return position;
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		ViewHolder holder;
		
		// Inflates and caches the three child views only for a new row; recycled rows get them
		// back from the tag.
		if (conView == null) {
			conView = mInflater.inflate(R.layout.framework_companyapp_adapter, null);
			holder = new ViewHolder();
			holder.name = (TextView)conView.findViewById(R.id.comapp_icon_name);
			holder.icon = (ImageView)conView.findViewById(R.id.comapp_icon_img);			
			holder.light =(ImageView)conView.findViewById(R.id.com_item);
			conView.setTag(holder);
		} else {
			holder = (ViewHolder) conView.getTag();
		}
		
		try {
			final TTCompanyApp app = (TTCompanyApp) getItem(position);
			// Apps with a negative id get no icon, name or click handler; a recycled view drops
			// the earlier row's ones.
			imageLoader.cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
			holder.name.setText("");
			holder.light.setOnClickListener(null);
			if (app.getId() >= 0) {
				
				// The built-in loading image stays unless a usable icon key loads over it.
				holder.icon.setImageResource(R.drawable.framework_img_loading_160);
				holder.name.setText(app.getAppName());


				// A null, empty or "0" icon key keeps the built-in image.
				if (null != app.getIconKey() && !app.getIconKey().equalsIgnoreCase("")
						&& !app.getIconKey().equalsIgnoreCase("0")) {
					imageLoader.displayImage(app.getIconKey(), holder.icon,options);
				}
				holder.light.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if (null != app) {
								String url = app.getUrl();
								String nativeModule = app.getNativeType();
								// A nonzero moduleId replaces the native type string for the check
								// and the lookup below; a key that is not numeric gives 0, so the
								// app opens its web address.
								if(app.getModuleId()!=0){
									nativeModule = app.getModuleId()+"";
								}
								String interfaceUrl = app.getInterfaceUrl();
								int ntype = StringUtil.convertToInt(nativeModule, 0);
								if(StringUtil.isNullOrEmpty(nativeModule)==false&&!"0".equalsIgnoreCase(nativeModule)&&ModuleController.getModule(context).containsKey(ntype)){
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									intent.setClassName(context, 						
											ModuleController. getModule(context).get(ntype).
											getModuleEnter());
									// type is the text after type_id= in the interface URL, so
									// "list?type_id=7" gives "7"; without type_id it is "0".
									bundle.putString("type",interfaceUrl.contains("type_id")?interfaceUrl.substring(interfaceUrl.indexOf("type_id=")+8):"0");
									bundle.putString("interface",  app.getInterfaceUrl());

									bundle.putString("title",  app.getAppName());
									bundle.putInt("module_type", StringUtil.convertToInt(app.getModuleType(),0));
										
									
									intent.putExtras(bundle);
									// NEW_TASK lets the start work from a non-activity context,
									// such as the application context CompanyAppUI passes after a
									// sync.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}else if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")){
									// Engine adds client parameters built from this adapter's
									// screen size.
									url = getUrlPar(url);
									Engine.viewUrl(context,
											url,app.getAppName());
								}	
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					private String getUrlPar(String url){
						return Engine.getUrlWithClientPar(url, screenWidth, screenHeight);
					}
				});
			}
		} catch (Exception ex) {
			LogManager.logEx(ex);
		}
		
		return conView;
	}
	
	class ViewHolder {
		TextView name;
		ImageView icon,light;
	}
}
