/*
 * Feeds category beans to a list view, one row per bean, and reports a tap on a row by passing
 * that category's ID to a CallBack. Only the constructor that takes a CallBack sets up the
 * inflater and callback that getView uses, and it leaves the list unset, so setCategoryList must
 * supply the list. getView reuses rows through a ViewHolder tag. Icons come from an
 * AsyncImageLoader, and each ImageView's tag holds the url it is waiting for, so a result that
 * arrives late lands only on a row that still wants it.
 */
package com.evdazo.f3.android.module.eca;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.f3.android.module.videob.CallBack;
import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;

/**
 * Category list adapter; only rows whose parent ID is 0 get their title, description and icon
 * filled in, other rows are left blank.
 */
public class EcaCategoryAdapter extends BaseAdapter{
	CallBack callBack;
	private List<EcaCategoryBean> categoryList;
	private EcaCategoryUI context;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(128,128);
	LinearLayout currentOpenll;
	String currentOpenId="";
	
	public EcaCategoryAdapter(EcaCategoryUI context,CallBack callBack){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.callBack = callBack;
	}

	public EcaCategoryAdapter(EcaCategoryUI context, List<EcaCategoryBean> categoryList) {
		super();
		this.context = context;
		this.categoryList = categoryList;
	}

	public EcaCategoryAdapter(List<EcaCategoryBean> categoryList) {
		super();
		this.categoryList = categoryList;
	}

	public List<EcaCategoryBean> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<EcaCategoryBean> categoryList) {
		this.categoryList = categoryList;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for a position.
		if(categoryList != null && categoryList.size()>0){
			return categoryList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Any exception while binding is printed, and the row is returned as it stands instead of
		// failing the list.
		try {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.module_eca_category_item, null);
				
				holder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_item_iv);
				holder.categoryTitle = (TextView) convertView.findViewById(R.id.category_item_title);
				holder.categoryDescript = (TextView) convertView.findViewById(R.id.category_item_descript);
				holder.llSecond = (ViewGroup)convertView.findViewById(R.id.module_eca_category_second_ll);
				holder.llItem = (LinearLayout)convertView.findViewById(R.id.module_eca_category_item_ll);
				holder.selectIcon = convertView.findViewById(R.id.module_eca_category_select_icon);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The listener is replaced on every bind, so a recycled row reports the ID for its
			// current position rather than an old one.
			holder.llItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callBack.doCallBack(categoryList.get(position).getCategoryID());
				}
			});
			
			
			if(categoryList.get(position).getParentID()==0)
			{
				// These tags carry the category ID; for example, ID 12 gives
				// eca_category_secondview_12 and eca_category_selecticon_12.
				holder.llSecond.setTag("eca_category_secondview_"+categoryList.get(position).getCategoryID());
				holder.selectIcon.setTag("eca_category_selecticon_"+categoryList.get(position).getCategoryID());
				
				holder.categoryTitle.setText(categoryList.get(position).getCategoryName());
				holder.categoryDescript.setText(categoryList.get(position).getDescription());
			
				// A bitmap the loader returns at once is shown immediately. On null the
				// placeholder is shown until the callback in loadImage sets the real image.
				Bitmap bitmap = loadImage(categoryList.get(position).getIconUrl(), holder.categoryIcon);
				if(bitmap != null ) {
					holder.categoryIcon.setImageBitmap(bitmap);
				}else{
					holder.categoryIcon.setImageResource(R.drawable.framework_img_loading_110_110);
				}
			}else{
				// A recycled row keeps nothing of the category it showed before.
				holder.llSecond.setTag(null);
				holder.selectIcon.setTag(null);
				holder.categoryTitle.setText("");
				holder.categoryDescript.setText("");
				holder.categoryIcon.setTag(null);
				holder.categoryIcon.setImageDrawable(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * The returned bitmap, when not null, is set by getView. The callback covers the case where
	 * the image arrives later.
	 */
	private Bitmap loadImage(final String url, final ImageView icon) {
		// The view remembers the url it waits for; a recycled view has moved on to another one.
		icon.setTag(url);
		return asyncImageLoader.loadDrawable(url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable) {
				// If the row was rebound to another url, or cleared with a null tag, the tags no
				// longer match and the late bitmap is dropped.
				if(imageDrawable != null && url.equals(icon.getTag())) {
					icon.setImageBitmap(imageDrawable);
				}
			}
		});
	}


	static class ViewHolder{
		ImageView categoryIcon;
		TextView categoryTitle;
		TextView categoryDescript;
		ViewGroup llSecond;
		LinearLayout llItem;
		View selectIcon;
	}

}
