/*
 * List adapter for search results: each row shows a product's image, name and sales price, and
 * tapping a row opens ShoppingSHowUI with the product's id under "productid". Images are square
 * and sized once from the screen width given to the constructor. They load through Universal Image
 * Loader with memory and disk caching.
 */
package com.evdazo.f3.android.module.ecb;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;

/**
 * 商品搜索结果：图片、名称与价格，点一行打开该商品（ShoppingSHowUI）。图片边长为屏宽的四分之一。
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ShopBean> searchList;
	private int imgSize;
	private DisplayImageOptions options;

	public SearchAdapter(Context context, int screenWidth) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Integer division, e.g. a 1080 px wide screen gives 270 px squares.
		this.imgSize = screenWidth / 4;
		// The same default drawable is shown while loading, for an empty URL (such as the ""
		// ShopBean uses when "imgurl" is missing), and when loading fails.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.module_ecb_home_default_img1)
				.showImageForEmptyUri(R.drawable.module_ecb_home_default_img1)
				.showImageOnFail(R.drawable.module_ecb_home_default_img1)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	public void setSearchList(List<ShopBean> searchList) {
		// Only swaps the reference; the list is redrawn once the caller calls
		// notifyDataSetChanged.
		this.searchList = searchList;
	}

	@Override
	public int getCount() {
		return searchList == null ? 0 : searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_ecb_search_item, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_search_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_search_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_search_price);
			// The cast requires the image's parent in the row layout to be a LinearLayout. Sizing
			// happens only at inflation because recycled rows keep their params.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.ivImg.getLayoutParams();
			lp.width = imgSize;
			lp.height = imgSize;
			holder.ivImg.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopBean bean = searchList.get(position);
		holder.tvName.setText(bean.getProductname());
		holder.tvPrice.setText("￥" + bean.getSalesprice());
		// Universal Image Loader needs its singleton initialised with a configuration before
		// displayImage is used.
		ImageLoader.getInstance().displayImage(bean.getImgurl(), holder.ivImg, options);
		// Set on every bind so a recycled row opens the product it now shows, not the one it was
		// first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShoppingSHowUI.class);
				intent.putExtra("productid", bean.getProductid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivImg;
		TextView tvName;
		TextView tvPrice;
	}
}
