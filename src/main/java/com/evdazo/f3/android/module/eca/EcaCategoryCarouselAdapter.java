/*
 * Supplies images to a carousel that scrolls without end. getCount reports Integer.MAX_VALUE, and
 * getView wraps each position onto the bean list. Each row is an image sized to the width and
 * height given to the first constructor and loaded asynchronously. Tapping an image that has a url
 * opens EcaDetailUI with the module type and product ID. Only that first constructor sets the
 * inflater and sizes, and it leaves the list unset, so setCarouselList must be called before rows
 * are drawn.
 */
package com.evdazo.f3.android.module.eca;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdazo.f3.android.util.AsyncImageLoader;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec602935.android.R;

import java.util.List;

public class EcaCategoryCarouselAdapter extends BaseAdapter
{
   private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(480, 240);
   
   private List<EcaCarouselBean> carouselList;
   private Context context;
   private LayoutInflater inflater;
   int imgWidth = 0;
   int imgHeight = 0;
   
   /**
    * Passed on to EcaDetailUI as the module_type extra when an image is tapped.
    */
   int moduleType = 0;
   
   public EcaCategoryCarouselAdapter(Context context, int width, int height, int moduleType) {
	   this.context = context;
	   this.inflater = LayoutInflater.from(context);
	   this.imgWidth = width;
	   this.imgHeight = height;
       this.moduleType = moduleType;
   }
   
   public EcaCategoryCarouselAdapter(Context context, List<EcaCarouselBean> carouselList) {
	   this.context = context;
       this.carouselList = carouselList;
   }

   public EcaCategoryCarouselAdapter(List<EcaCarouselBean> carouselList) {
       this.carouselList = carouselList;
   }

   public List<EcaCarouselBean> getCarouselList() {
       return carouselList;
   }

   public void setCarouselList(List<EcaCarouselBean> carouselList) {
       this.carouselList = carouselList;
   }

   public int getCount() {
       // Integer.MAX_VALUE makes the carousel scroll with no visible end; getView maps each
       // position back onto the list with a modulo. No list or an empty one has no rows.
       if(carouselList == null || carouselList.size() == 0) {
           return 0;
       }
       return Integer.MAX_VALUE;
   }

   public Object getItem(int position) {
       // Returns the raw position, not a bean; callers must use the modulo themselves to reach the
       // list.
       return position;
   }

   public long getItemId(int position)
   {
       return position;
   }

   public View getView(int position, View convertView, ViewGroup container)
   {
	   try {
		   if(carouselList.size() == 0) {
		       return convertView;
		   }
		   // The position is wrapped onto the list; for example, position 7 with 3 beans gives
		   // index 1.
		   final int currentPosition = position % carouselList.size();
		
		   if(convertView == null) {
               convertView = inflater.inflate(R.layout.module_eca_image_item, null);
		   }
		   
		   ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
			
		   // The width and height are forced on every bind. Under the constructors that do not set
		   // them, both stay 0.
		   android.view.ViewGroup.LayoutParams lp= imgView.getLayoutParams();
		   
		   lp.width = imgWidth;
		   lp.height = imgHeight;
		   imgView.setLayoutParams(lp);
		   
	       // A bean with no url gets the placeholder, and no click listener is set in this branch.
	       if(StringUtil.isNullOrEmpty(carouselList.get(currentPosition).getCarouselUrl())) {
	    	   imgView.setImageResource(R.drawable.framework_img_loading_640_212);
	       } else {
	    	   loadImage(carouselList.get(currentPosition).getCarouselUrl(), imgView);
	    	   imgView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Intent intent = new Intent();
						
						 intent.setClass(context, EcaDetailUI.class);
						 intent.putExtra("module_type", moduleType);
	                     // currentPosition is captured, so the tap opens the product for the
	                     // wrapped index this row was bound to.
	                     intent.putExtra("productID", carouselList.get(currentPosition).getProductID()) ;
	                     context.startActivity(intent);
					}
				});
	       }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }

       return convertView;
   }
   
	/**
	 * The same placeholder drawable is passed for both resource arguments, and the callback sets
	 * whatever bitmap it receives.
	 */
	private void loadImage(String iconUrl, final ImageView image) {
		asyncImageLoader.loadDrawable(
				image, 
				R.drawable.framework_img_loading_640_212, 
				R.drawable.framework_img_loading_640_212, 
				iconUrl, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						image.setImageBitmap(imageDrawable);
					}
				});
	}
}
