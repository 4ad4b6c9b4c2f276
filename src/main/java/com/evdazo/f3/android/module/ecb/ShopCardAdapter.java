/*
 * Cart list adapter that keeps each row's quantity and selection in two sparse arrays keyed by
 * list position. Rows are bound from that state. Checkbox and plus/minus clicks update it; change
 * then pushes the position, new count and money delta into ShoppingCardUI, sends it a message and
 * rebinds the list. Rows absent from the arrays read as selected with quantity 1.
 */
package com.evdazo.f3.android.module.ecb;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;

/**
 * 购物车列表：每行可选中/取消、加减数量。每次改动都把位置、数量和金额变化交给 ShoppingCardUI，
 * 再发 ADD_SHOP、SUB_SHOP、SELECT_SHOP 或 DELETE_SHOP 让它重算总价与运费。
 * 每行开始时选中、数量为 1，与 ShoppingCardUI 的初始值相同。
 */
public class ShopCardAdapter extends BaseAdapter {

	/** 数量下限与上限 */
	public static final int MIN_COUNT = 1;
	public static final int MAX_COUNT = 99;

	private ShoppingCardUI context;
	private LayoutInflater inflater;
	private List<ShopBean> shopList;
	/**
	 * Holds only positions whose quantity has been changed; getItemCount returns MIN_COUNT for the
	 * rest.
	 */
	private SparseIntArray counts = new SparseIntArray();
	/**
	 * Stores true for positions the user unchecked; an absent position counts as selected, so
	 * every row starts checked. Both arrays are keyed by position, and setShopList does not reset
	 * them.
	 */
	private SparseBooleanArray unselected = new SparseBooleanArray();

	public ShopCardAdapter(ShoppingCardUI context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setShopList(List<ShopBean> shopList) {
		this.shopList = shopList;
	}

	@Override
	public int getCount() {
		return shopList == null ? 0 : shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getItemCount(int position) {
		return counts.get(position, MIN_COUNT);
	}

	public boolean isSelected(int position) {
		return !unselected.get(position, false);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_ecb_shopcard_item, null);
			holder = new ViewHolder();
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_shopcard_select);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_shopcard_name);
			holder.tvProperty = (TextView) convertView.findViewById(R.id.tv_shopcard_property);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_shopcard_price);
			holder.btnSub = (Button) convertView.findViewById(R.id.btn_shopcard_sub);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_shopcard_count);
			holder.btnAdd = (Button) convertView.findViewById(R.id.btn_shopcard_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listeners below are rebuilt on each bind, so they capture this row's position and
		// bean even when the view is recycled.
		final ShopBean bean = shopList.get(position);
		final int count = getItemCount(position);
		final boolean selected = isSelected(position);
		holder.tvName.setText(bean.getProductname());
		if (StringUtil.isNullOrEmpty(bean.getPropertyname())) {
			holder.tvProperty.setVisibility(View.GONE);
		} else {
			holder.tvProperty.setVisibility(View.VISIBLE);
			holder.tvProperty.setText(bean.getPropertyname());
		}
		holder.tvPrice.setText("￥" + bean.getSalesprice());
		holder.tvCount.setText("" + count);
		holder.cbSelect.setChecked(selected);
		// 未选中的商品不计入总价，数量也不能改
		holder.btnSub.setEnabled(selected && count > MIN_COUNT);
		holder.btnAdd.setEnabled(selected && count < MAX_COUNT);

		holder.cbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled itself when onClick runs, so isChecked gives
				// the new state.
				boolean check = ((CheckBox) v).isChecked();
				int c = getItemCount(position);
				unselected.put(position, !check);
				// The delta is the whole row value, e.g. unit price 12.5 at count 3 sends 37.5,
				// with SELECT_SHOP on check and DELETE_SHOP on uncheck.
				change(position, c, bean.getSalesprice() * c,
						check ? ShoppingCardUI.SELECT_SHOP : ShoppingCardUI.DELETE_SHOP);
			}
		});
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the count at click time, and the guard repeats the enabled check, so a
				// full or unselected row is left unchanged.
				int c = getItemCount(position);
				if (isSelected(position) && c < MAX_COUNT) {
					counts.put(position, c + 1);
					// Sends the new count and one unit price as the delta, e.g. going from 2 to 3
					// at 12.5 sends count 3 and 12.5 with ADD_SHOP.
					change(position, c + 1, bean.getSalesprice(), ShoppingCardUI.ADD_SHOP);
				}
			}
		});
		holder.btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int c = getItemCount(position);
				if (isSelected(position) && c > MIN_COUNT) {
					counts.put(position, c - 1);
					// Mirror of add: going from 3 to 2 at 12.5 sends count 2 and 12.5 with
					// SUB_SHOP; the guard keeps the count from going below MIN_COUNT.
					change(position, c - 1, bean.getSalesprice(), ShoppingCardUI.SUB_SHOP);
				}
			}
		});
		return convertView;
	}

	/** 把这次改动交给购物车页面重算 */
	private void change(int position, int count, double value, int what) {
		// The three values are stored on ShoppingCardUI before the message is sent because
		// sendEmptyMessage carries only the what code, so the handler must read them from there.
		context.setPosition(position);
		context.setEtCount(count);
		context.setChangValue(value);
		context.getmHandle().sendEmptyMessage(what);
		// Rebinds the rows so the checkbox, count and button states show the new values.
		notifyDataSetChanged();
	}

	static class ViewHolder {
		CheckBox cbSelect;
		TextView tvName;
		TextView tvProperty;
		TextView tvPrice;
		Button btnSub;
		TextView tvCount;
		Button btnAdd;
	}
}
