/*
 * Grid adapter over an array of image paths that decodes thumbnails on background threads and
 * caches them by path. It also tracks one selected position and the view that currently shows the
 * selected marker. setSelect(int, View) swaps that marker directly, and setPaths replaces the data
 * and clamps the selection.
 */
package com.lorvotor.doll.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvotor.doll.utils.CmecyTools;

import com.lorvotor.doll.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PhotoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int pre_pos = -1;
	private Context context;
	private String[] pathRes;
	private View viewPos;
	private int wantW = 300;
	private HashMap<String, Bitmap> list = new HashMap<String, Bitmap>();
	private SoftReference<HashMap<String, Bitmap>> softReference = new SoftReference<HashMap<String, Bitmap>>(list);
	
	
	/**
	 * 创建构造方法
	 * @param context
	 * @param paths
	 */
	public PhotoAdapter(Context context,String[] paths) {
		this.context = context;
		pathRes = paths;
		mInflater = LayoutInflater.from(context);
		if (context == null) {
			throw new RuntimeException("the arguments is null");
		}
		// For a 1080×1920 screen, either orientation gives 1080 / 3 = 360 as the decode target.
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		// 横屏取高度，竖屏取宽度，按三列计算缩略图宽度
		this.wantW = (context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? displayMetrics.heightPixels : displayMetrics.widthPixels) / 3;
		if(paths.length>0)
			pre_pos = 0;
	}

	@Override
	public int getCount() {
		return pathRes.length;
	}

	@Override
	public Object getItem(int position) {
		try {
			return pathRes[position];
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_photo, parent, false);

		}
		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.image);
		final ImageView selectView = (ImageView) convertView
				.findViewById(R.id.select);
		if(viewPos == null){
			viewPos = selectView;
		}
		final String path = pathRes[position];
		// The tag records which path this recycled view now shows; the async result is applied
		// only if the tag still matches, so a view rebound during decoding keeps its newer image.
		imageView.setTag(path);
		if(!softReference.get().containsKey(pathRes[position])){
			
			// On a cache miss, each bind starts a thread that decodes at wantW; the result is put
			// into the map on the UI thread through post.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap img = CmecyTools.decodeFile(path,wantW);
					imageView.post(new Runnable() {
						public void run() {
							softReference.get().put(path, img);
							if (path.equals(imageView.getTag()))
								imageView.setImageBitmap(img);
						}
					});
				}
			}).start();
		}else{
			imageView.setImageBitmap(softReference.get().get(pathRes[position]));
		}
		
		// Rebinding redraws the marker from pre_pos, because recycled views keep whatever
		// background they had last.
		if (pre_pos == position)
			selectView.setBackgroundResource(R.drawable.pic_xz);
		else
			selectView.setBackgroundResource(R.drawable.pic_wxz);
		return convertView;
	}

	/**
	 * 更新 adapter 中的图片数据后，通知 adapter
	 */
	public void setPaths(String[] pathRes) {
		this.pathRes = pathRes;
		// Clamps the selection to the last index when the list shrinks; an empty array gives -1.
		if (pre_pos >= pathRes.length) {
			pre_pos = pathRes.length - 1;
		}
		notifyDataSetInvalidated();
	}

	/**
	 * 设置选中的照片位置
	 */
	public void setSelect(int position) {
		pre_pos = position;
	}
	
	public void setSelect(int position, View selectView){
		// Clears the marker on the previously tracked view before marking the new one, then stores
		// both position and view for the next change.
		if(pre_pos > -1 && viewPos != null){
			viewPos.setBackgroundResource(R.drawable.pic_wxz);
		}
		selectView.setBackgroundResource(R.drawable.pic_xz);
		pre_pos = position;
		viewPos = selectView;
	}
}
