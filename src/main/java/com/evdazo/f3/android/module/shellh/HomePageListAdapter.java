/*
 * Feeds the home ListView with rows of seven icon slots each, where row r shows shell items r*7 to
 * r*7+6. getView fills the slots in turn; getItem throws for an index past the list, and the catch
 * hides the slot or its row group, so a short final row shrinks instead of failing. Each slot's
 * icon is chosen by its position, not by the item, and a tap sends the item through HomePage's
 * handler, which opens the matching module.
 */
package com.evdazo.f3.android.module.shellh;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.ec602935.android.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageListAdapter extends BaseAdapter {

	private Context mContext;

	private List<TTShellItem> shellList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	LayoutInflater inflater;

	private int screenWidth;

	public HomePageListAdapter(Context context, int screenWidth) {
		super();
		// Starts empty so getCount works before setShellList is called; setShellList then keeps
		// the caller's list object rather than this one.
		this.shellList = new ArrayList<TTShellItem>();
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.screenWidth = screenWidth;

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.module_shellh_item_default_img)
				.showImageForEmptyUri(R.drawable.module_shellh_item_default_img)
				.showImageOnFail(R.drawable.module_shellh_item_default_img).cacheInMemory().cacheOnDisc().build();
	}

	public List<TTShellItem> getShellList() {
		return shellList;
	}

	public void setShellList(List<TTShellItem> shells) {
		this.shellList = shells;
	}

	public int getCount() {

		// 下面的方法可以动态求解
		return (int) Math.ceil((shellList.size() + 1) / 7.0);
	}

	/**
	 * Takes a list index, not a row position; getView calls it with position * 7 + slot, and an
	 * index past the list throws IndexOutOfBoundsException, which getView relies on to detect
	 * empty slots.
	 */
	public TTShellItem getItem(int position) {
		return shellList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {

		HomeItemView view;

		public ViewHolder(View view) {
			this.view = (HomeItemView) view.findViewById(R.id.item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_shellh_home_list_item, null);
			// 静态Holder类实例化
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may have had slots and groups hidden for a shorter row, so they are shown
			// again before refilling.
			holder.view.getHead().setVisibility(View.VISIBLE);
			holder.view.getMiddle().setVisibility(View.VISIBLE);
			holder.view.getBtm().setVisibility(View.VISIBLE);
			holder.view.getImage_one().setVisibility(View.VISIBLE);
			holder.view.getImage_two().setVisibility(View.VISIBLE);
			holder.view.getImage_three().setVisibility(View.VISIBLE);
			holder.view.getImage_four().setVisibility(View.VISIBLE);
			holder.view.getImage_five().setVisibility(View.VISIBLE);
			holder.view.getImage_six().setVisibility(View.VISIBLE);
			holder.view.getImage_seven().setVisibility(View.VISIBLE);
		}
		// A missing item in the first, third or sixth slot hides the whole head, middle or btm
		// group with GONE; a missing item in any other slot only turns that image INVISIBLE, so it
		// keeps its space.
		try {
			holder.view.resizeViews(mContext, screenWidth);
			setBgByState(position * 7 + 0, holder.view.getImage_one());
			final TTShellItem itemOne = getItem(position * 7 + 0);
			// The listener captures this slot's item, so a recycled row gets a fresh listener
			// bound to its new item.
			holder.view.getImage_one().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome(itemOne);
				}
			});
		} catch (Exception e) {
			holder.view.getHead().setVisibility(View.GONE);
		}
		try {
			final TTShellItem itemTwo = getItem(position * 7 + 1);
			setBgByState(position * 7 + 1, holder.view.getImage_two());
			holder.view.getImage_two().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome(itemTwo);
				}
			});
		} catch (Exception e) {
			holder.view.getImage_two().setVisibility(View.INVISIBLE);
		}
		try {
			setBgByState(position * 7 + 2, holder.view.getImage_three());
			final TTShellItem itemThree = getItem(position * 7 + 2);
			holder.view.getImage_three().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome(itemThree);
				}
			});
		} catch (Exception e) {
			holder.view.getMiddle().setVisibility(View.GONE);
		}
		try {
			setBgByState(position * 7 + 3, holder.view.getImage_four());
			final TTShellItem itemFour = getItem(position * 7 + 3);
			holder.view.getImage_four().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome(itemFour);
				}
			});
		} catch (Exception e) {
			holder.view.getImage_four().setVisibility(View.INVISIBLE);
		}
		try {
			setBgByState(position * 7 + 4, holder.view.getImage_five());
			final TTShellItem itemFive = getItem(position * 7 + 4);
			holder.view.getImage_five().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome(itemFive);
				}
			});
		} catch (Exception e) {
			holder.view.getImage_five().setVisibility(View.INVISIBLE);
		}
		try {
			setBgByState(position * 7 + 5, holder.view.getImage_six());
			final TTShellItem itemSix = getItem(position * 7 + 5);
			holder.view.getImage_six().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome(itemSix);
				}
			});
		} catch (Exception e) {
			holder.view.getBtm().setVisibility(View.GONE);
		}
		try {
			setBgByState(position * 7 + 6, holder.view.getImage_seven());
			final TTShellItem itemSeven = getItem(position * 7 + 6);
			holder.view.getImage_seven().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome(itemSeven);
				}
			});
		} catch (Exception e) {
			holder.view.getImage_seven().setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	// 设置按钮的状态
	private void setBgByState(int index, ImageView imageView) {
		// 列：按钮的名称
		String textName = "module_shellh_icon" + (index + 1);
		// 默认状态
		int stateNormal = Engine.getDrawableResourceIdByName(textName + "_n");
		// 点击之后的状态显示
		int statePressed = Engine.getDrawableResourceIdByName(textName + "_p");
		// A lookup result below 1 is treated as missing, and slot 1's icons are used instead; for
		// example index 8 looks for module_shellh_icon9_n and module_shellh_icon9_p first.
		if (stateNormal < 1) {
			stateNormal = R.drawable.module_shellh_icon1_n;
		}

		if (statePressed < 1) {
			statePressed = R.drawable.module_shellh_icon1_p;
		}
		imageView.setImageDrawable(getSelector(stateNormal, statePressed));
	}

	// 加载可点击的图片
	public StateListDrawable getSelector(int stateNormal, int statePressed) {
		// 获得图片的两种状态
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the pressed, focused and
		// selected entries come before enabled; otherwise an enabled button would always show the
		// normal image.
		bg.addState(new int[] { android.R.attr.state_pressed }, mContext.getResources().getDrawable(statePressed));
		bg.addState(new int[] { android.R.attr.state_focused }, mContext.getResources().getDrawable(statePressed));
		bg.addState(new int[] { android.R.attr.state_selected }, mContext.getResources().getDrawable(statePressed));
		bg.addState(new int[] { android.R.attr.state_enabled }, mContext.getResources().getDrawable(stateNormal));
		return bg;
	}

	/** 模块的跳转 */
	private void goHome(TTShellItem tab) {
		// The Message keeps what at 0, which HomePage's handler treats like any other code;
		// mContext must be a HomePage or the cast below fails.
		Message msg = new Message();
		msg.obj = tab;
		((HomePage) mContext).getHandler().sendMessage(msg);
	}
}
