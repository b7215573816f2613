/*
 * RecyclerView adapter over DataNode items, shown either as image or color swatches or as person
 * entries with delete and edit buttons (position 0 has none). Item size comes from the shorter
 * screen side, scaled from a 480-pixel base. Selection is resolved lazily: setSelect stores an
 * icon or a color/scene target, and onBindViewHolder or getSelect matches it against items and
 * records the position in select and preSelect. Row clicks and long clicks go to the registered
 * listeners, with the position read from the view tag; delete and edit buttons are handled here.
 */
package com.lorvotor.doll.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import b.g.a.f.b_2;
import b.g.a.i.g;
import b.g.a.i.k;

import com.lorvotor.doll.R;
import com.lorvotor.doll.base.BaseActivity;
import com.lorvotor.doll.gson.DataNode;
import com.lorvotor.doll.ui.activity.MengActivity1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecycleAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener,View.OnLongClickListener  {

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_COLOR = 2;

	/**
	 * Built once from MengActivity1.T1 on first use in getSelect, with s/ replaced by b/ in each
	 * pair, and never rebuilt in this class.
	 */
	private static List<List<String>> listTitleStyleTemp  = null;

	private ArrayList<DataNode> photos = new ArrayList<DataNode>();
	private Context context;
	private int Type = RecycleAdapter.TYPE_IMAGE;
	private ItemType itemType ;
	private int TabPos = 0;
	private RecycleAdapter.OnItemClickListener onItemClick = null;
	private RecycleAdapter.OnItemLongClickListener onItemLongClick = null;
	private int viewW;
	private int viewH;

	private int screenW ;

	private int select = -1;
	private int preSelect = -1;

	private String initIcon = null;
	private List<Integer> initColorFrom = null;
	private List<List<Integer>> initColorFroms = null;
	private int initSence = -1;

	/**
	 * Set by getSelect to whether the matched icon changes under the pair substitution; because it
	 * is static, all adapters share it.
	 */
	public static Boolean isToggle = false;

	public RecycleAdapter(Context context,ItemType itemType,int type,int tabPos,ArrayList<DataNode> data) {

		this.context = context;
		this.itemType = itemType;
		this.photos = data;
		this.Type = type;
		this.TabPos = tabPos;

		DisplayMetrics  dm  = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels ;
		int screenHeight = dm.heightPixels ;

		// 取屏幕较短的一边
		int fitingScreenW = screenWidth < screenHeight ? screenWidth : screenHeight;
		screenW = fitingScreenW;

		// Scales 115 units at a 480-pixel base to the shorter screen side; for example, 1080 gives
		// 115*1080/480 = 258 after integer division.
		this.viewW = 115*screenW/480;
		this.viewH = 115*screenW/480;

	}

	public void setLoadImageList(ArrayList<DataNode> load) {
		clearCache();
		this.photos = load;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// 实例化view
		View convertView = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		if (itemType == ItemType.ITEM_TYPE_IMAGE || itemType == ItemType.ITEM_TYPE_COLOR ){
			convertView = inflater.inflate(R.layout.item,parent,false);

		}else{
			convertView = inflater.inflate(R.layout.user_head_icon,parent,false);
		}

		ViewHolder holder = new ViewHolder(convertView,itemType);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Stores the position as the tag so onClick and onLongClick can read it back; it is set on
		// every bind because holders are reused.
		holder.itemView.setOnClickListener(this);
		holder.itemView.setOnLongClickListener(this);
		holder.itemView.setTag(position);

		String imgName = photos.get(position).getLog();
		switch (itemType) {
			case ITEM_TYPE_IMAGE:

				if(Type == RecycleAdapter.TYPE_IMAGE){
					String current_iocn = photos.get(position).getIcon();

					if(photos.get(position).isLock()){
						holder.imageAds.setImageResource(R.mipmap.btn_lock);
						holder.imageAds.setVisibility(View.VISIBLE);
					}else
						holder.imageAds.setVisibility(View.GONE);

					k.a(imgName,holder.imageView);
					// Resolves a pending icon target: the first bound item whose icon is contained
					// in initIcon becomes selected, and the pending targets are cleared so this
					// match happens only once.
					if(select == -1 && current_iocn != null && initIcon != null && initIcon.contains(current_iocn)) {
						preSelect = position;
						select = position;
						initIcon = null;
						initColorFrom = null;
						initSence = -1;
					}
				}else if (Type == RecycleAdapter.TYPE_COLOR) {
					List<Integer> currentColor = photos.get(position).getColorNode();
					List<List<Integer>> currentColors = photos.get(position).getColorNodes();
					List<Integer> senceNode = photos.get(position).getSenceNode();
					// Logs naming the s00 or clear images, or starting with icon/color/mc, go to
					// k.a; the others are painted from the first three colorNode values as RGB.
					if(imgName.endsWith("/s00.png") || imgName.endsWith("/clear.png") || imgName.startsWith("icon/color/mc")){
						k.a(imgName, holder.imageView);
					}else{
						List<Integer> color = photos.get(position).getColorNode();
						ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(color.get(0), color.get(1), color.get(2)));
						holder.imageView.setImageDrawable(colorDrawable);
					}
					// A pending color target matches only when the item's scene list contains
					// initSence and either colorNode equals initColorFrom or all three colorNodes
					// equal initColorFroms, judged by equalList.
					if(select == -1 && senceNode.contains(initSence) && currentColor != null && initColorFrom != null && (equalList(currentColor,initColorFrom)  || equalList(currentColor, initColorFrom,currentColors,initColorFroms)) ) {
						preSelect = position;
						select = position;
						initIcon = null;
						initColorFrom = null;
						initSence = -1;
					}
				}

				break;
			case ITEM_TYPE_PERSON:

				// Position 0 hides the delete/edit overlay and is drawn via k.a from its log; the
				// other positions load the icon path as a file URI and tag their buttons with the
				// position for onClick.
				if (position == 0) {
					holder.relativeLayout.setVisibility(View.GONE);
				} else {
					holder.relativeLayout.setVisibility(View.VISIBLE);
					holder.imageDel.setTag(position);
					holder.imageEdit.setTag(position);
					holder.imageDel.setOnClickListener(this);
					holder.imageEdit.setOnClickListener(this);
				}

				if (position != 0) {
					String portraitUrl = photos.get(position).getIcon();
					Uri portraitUri = Uri.fromFile(new File(portraitUrl));
					holder.imageView.setImageURI(portraitUri);
				} else
					k.a(imgName,holder.imageView);
				break;

		}

		// Runs on every bind so recycled holders lose a stale selection background.
		if(select == position) holder.imageView.setBackgroundResource(R.drawable.pic_xz1);
		else holder.imageView.setBackgroundResource(R.drawable.pic_wxz1);

	}

	/**
	 * 设置我的装扮中的某个 btn 的宽度和高度
	 * @param x 实现视觉上看到的宽度和高度在 480 分辨率下
	 * @param y
	 */
	public void setChildWidth(int x,int y){
		this.viewW = x;
		this.viewH = y;
		// x and y are sizes at a 480-pixel base, scaled to the shorter screen side; these replace
		// the raw values assigned just above.
		this.viewW = x*screenW/480;
		this.viewH = y*screenW/480;
	}

	public void clearCache(){


	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return photos != null ? photos.size() : 0;
	}

	public int getCount() {
		return photos.size();
	}

	public String getIcon(int position) {
		return photos.get(position).getIcon();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ItemType getItemViewType() {
		return itemType;
	}

	public int getTabPos() {
		return TabPos;
	}

	public int getType() {
		return Type;
	}

	/**
	 * 创建两个接口分别封装点击和长点击事件
	 */
	public interface OnItemClickListener {
		void onItemClick(RecyclerView.Adapter parent, View view, int position, long id);
	}


	public interface OnItemLongClickListener {
		boolean onItemLongClick(RecyclerView.Adapter parent, View view, int position, long id);
	}

	/**
	 * 返回选中的 icon 名字
	 */
	public String getIcon() {
		return initIcon;
	}

	/**
	 * 返回选中的 item 位置
	 */
	public int getSelect() {
		// 为 -1 时使用会导致下标越界，因此最小返回 0
		return select < 0 ? (select = getSelect(photos,initIcon)) < 0 ? 0 : select : select;
	}



	public int getPreSelect() {
		return preSelect;
	}

	public void setSelect(List<Integer> initColorFrom,List<List<Integer>> initColorFroms,int sence){
		// Clears the selection and stores a color and scene target, which onBindViewHolder matches
		// later as items bind.
		this.select = -1;
		this.initColorFrom = initColorFrom;
		this.initColorFroms = initColorFroms;
		this.initSence = sence;
	}

	public void setSelect(String initIcon){
		// The icon target is searched at once, and getSelect never returns -1, so select is at
		// least 0 afterwards and the bind-time icon match does not run.
		this.select = -1;
		this.initIcon = initIcon;
		this.select = getSelect(photos,initIcon);
	}


	/**
	 * 返回给定的 icon 在 list 中的位置
	 */
	private static int getSelect(ArrayList<DataNode> list, String icon) {

		// Returns the first index whose icon is contained in icon, or, when T1 has entries, also
		// one that matches after each pair's first string is replaced by its second in both texts.
		// No match, a null icon or an empty list all give 0.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIcon() != null && icon != null) {

				if(MengActivity1.T1 != null && MengActivity1.T1.size() > 0){

					if(listTitleStyleTemp == null){
						listTitleStyleTemp = new ArrayList<>();
						for(int j = 0;j<MengActivity1.T1.size();j++){
							List<String> listTitleStyle = MengActivity1.T1.get(j);
							List<String> fromTitleStyle = new ArrayList<>();
							String keys = listTitleStyle.get(0).replace("s/","b/");
							String vals = listTitleStyle.get(1).replace("s/","b/");
							fromTitleStyle.add(keys);
							fromTitleStyle.add(vals);

							// 往新的title初始化风格（挑的实际要选中的风格）list中，添加一组新的风格
							listTitleStyleTemp.add(fromTitleStyle);
						}
					}

					for(int j = 0;j<listTitleStyleTemp.size();j++){
						List<String> listTitleStyle = listTitleStyleTemp.get(j);
						if(icon.contains( list.get(i).getIcon()) ||
								icon.replace(listTitleStyle.get(0),listTitleStyle.get(1)).contains(list.get(i).getIcon().replace(listTitleStyle.get(0),listTitleStyle.get(1)))){

							// Example: if the pair's first string does not occur in icon, the
							// replacement leaves it unchanged, so it still contains icon and
							// isToggle becomes false.
							if(icon.replace(listTitleStyle.get(0),listTitleStyle.get(1)).contains(icon)) {
								isToggle = false;
							}
							if(!icon.replace(listTitleStyle.get(0),listTitleStyle.get(1)).contains(icon)){
								isToggle = true;
							}
							return i;
						}

					}
				}else {
					if(icon.contains( list.get(i).getIcon()))
						return i;
				}


			}
		}
		return 0;
	}

	/**
	 * 是否启用了删除按钮
	 */
	public Boolean isEnabledDelete() {

		// Reads the delete flag of the last item, so the list must not be empty.
		DataNode node = photos.get(getCount() - 1);
		return node.getDelete();
	}

	/**
	 * 设置 item 点击事件
	 */
	public void setOnItemClick(RecycleAdapter.OnItemClickListener listener) {
		onItemClick = listener;
	}

	/**
	 * 设置 item 长按事件
	 */
	public void setOnItemLongClick(RecycleAdapter.OnItemLongClickListener listener) {
		onItemLongClick = listener;
	}

	/**
	 * 设置 preSelect/select 的值
	 */
	public void setSelect(int position) {
		// The old select moves into preSelect, so the previous position stays available through
		// getPreSelect.
		preSelect = select;
		select = position;
	}

	@Override
	public void onClick(View v) {
		// Rows and the delete/edit buttons all carry the bound position as their tag, so one
		// handler serves them all; other IDs go to the item click listener.
		int i =  (int) v.getTag();
		switch (v.getId()) {
			// 删除btn
			case R.id.user_del:
				delBtn(i);
				break;

			// 编辑btn
			case R.id.user_edit:
				editBtn(i);
				break;

			default:

				if(onItemClick != null){

					onItemClick.onItemClick(this, v,(int)v.getTag(), this.getItemId((int)v.getTag()));
				}


				break;
		}

	}

	/**
	 * 删除我的 btn
	 */
	public void delBtn(int position) {
		// The entry is removed only if its icon file existed; a missing file leaves the list
		// unchanged.
		File file = new File(photos.get(position).getIcon());
		if (file.exists()) {
			file.delete();
			photos.remove(photos.get(position));
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 编辑我的 btn
	 */
	public void editBtn(int i) {
		// Position 0 is skipped. For other positions, the icon path is sent under Key with
		// fromMain, g.p and g.q are incremented before z is called, and the host activity finishes
		// in the callback's onAdClosed; context must be a BaseActivity.
		if (i > 0) {//判断是不是+号
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("Key", photos.get(i).getIcon());
			intent.putExtras(b);
			intent.putExtra("fromMain", true);
			intent.setClass(context, MengActivity1.class);
			{
				g.p++;
				g.q++;
				((BaseActivity) context).z(((Activity) context), intent,
						13, 1.3, 1.5, new b_2() {
							@Override
							public void onAdClosed() {
								((Activity) context).finish();
							}
						});
			}
		}
	}


	@Override
	public boolean onLongClick(View v) {
		// Returns true only when a listener is set; without one, the long press is not consumed.
		if(onItemLongClick != null) {
			onItemLongClick.onItemLongClick(this, v, (int) v.getTag(), this.getItemId((int) v.getTag()));
			return true;
		}else
			return  false;
	}

	public enum ItemType{
		ITEM_TYPE_PERSON,
		ITEM_TYPE_IMAGE,
		ITEM_TYPE_COLOR,

	}

	/**
	 * Lists match only when their sizes and elements are equal and the first element is not -1, so
	 * a list starting with -1 never matches.
	 */
	private boolean equalList(List list1,List list2){
		// 相同 list
		return list1.size() == list2.size() && list1.equals(list2) && (int)list1.get(0) != -1 ;
	}

	private boolean equalList(List da,List senceDa, List<List<Integer>> l1, List<List<Integer>> l2) {
		if(l1 == null || l2 == null)
			return false;
		Boolean isEqual = false;
		// Only three-element color sets are compared, pair by pair under the -1 rule above; any
		// other size gives false.
		if (l1.size() == 3 && l2.size() == 3) {
			isEqual = equalList(l1.get(0), l2.get(0)) && equalList(l1.get(1), l2.get(1))
					&& equalList(l1.get(2), l2.get(2));
		}
		return isEqual;
	}
}
