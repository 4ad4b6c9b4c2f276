/*
 * Shows a small menu screen whose buttons send a choice back to the caller. onCreate labels the
 * view-change button, and when the caller's "iconview" extra is 0 or absent it also shows the
 * delete button and its divider. onClick writes a "menu_item" code into the caller's intent, sets
 * it as an OK result and finishes.
 */
package com.evdazo.f3.android.module.pushb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.ec602935.android.R;

public class InboxMenuUI extends UI
{

	View viewLine;
	
	View btnFresh;
	View btnViewChange;
	View btnDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView( R.layout.module_pushb_inbox_menus );

		btnFresh = findViewById(R.id.inbox_menu_refresh);
		btnFresh.setOnClickListener(this);
		
		btnViewChange = findViewById(R.id.inbox_menu_viewchange);
		btnViewChange.setOnClickListener(this);
		
		viewLine = findViewById(R.id.view_line);
		
		
		btnDelete = findViewById(R.id.inbox_menu_delete);
		btnDelete.setOnClickListener(this);
		
		TextView text = (TextView)findViewById(R.id.inbox_menu_changeview_txt);
		
		// A missing extra reads as 0, so this branch is the default. In the other branch the
		// delete button and line keep whatever visibility the layout gives them.
		if(this.getIntent().getIntExtra("iconview", 0) == 0)
		{
			text.setText("分类");
			
			viewLine.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			text.setText("列表");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch that no child view consumes closes the menu without setting a result.
		finish();
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// The result reuses the launching intent, so every extra it arrived with, such as
		// "iconview", goes back along with "menu_item". Ids not matched below set no result.
		Intent it = getIntent();
		
		Bundle b = new Bundle();
		switch(v.getId())
		{
			case R.id.inbox_menu_refresh:
				b.putInt("menu_item", 9);
				it.putExtras(b);
				setResult( RESULT_OK, it );
				finish();
				break;

			case R.id.inbox_menu_viewchange:
				b.putInt("menu_item", 4);
				it.putExtras(b);
				setResult( RESULT_OK, it );
				finish();
				break;
				
			case R.id.inbox_menu_delete:
				b.putInt("menu_item", 5);
				it.putExtras(b);
				setResult( RESULT_OK, it );
				finish();
				break;
		}
		super.onClick(v);
	}

}
