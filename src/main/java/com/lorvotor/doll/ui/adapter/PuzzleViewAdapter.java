/*
 * Fills a grid of dress-up items (DataNode) in one of two modes: image thumbnails or colour
 * swatches. The caller hands in a list through setLoadImageList and can register a pending
 * selection with setSelect(path) or setSelect(rgb, rgbs, sence). getView resolves that pending
 * selection against the first row that matches and records it in select and preSelect, which the
 * caller reads back through getSelect and getPreSelect. Rows flagged isPs are user-saved items;
 * every one except row 0 gets delete and edit buttons, which remove the saved file or reopen it in
 * MengActivity1 after an interstitial ad.
 */
package com.lorvotor.doll.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hss01248.image.ImageLoader;
import com.lorvotor.doll.R;
import com.lorvotor.doll.gson.DataNode;
import com.lorvotor.doll.interfaces.MyAdListener;
import com.lorvotor.doll.ui.activity.MengActivity1;
import com.lorvotor.doll.ui.activity.MengActivity2;
import com.lorvotor.doll.utils.AdaptScreenUtils;
import com.lorvotor.doll.utils.CmecyTools;
import com.lorvotor.doll.utils.GoogleAdMobleAdsUtils;
import com.lorvotor.doll.utils.L;
import com.lorvotor.doll.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 换装列表的适配器
 */
public class PuzzleViewAdapter extends BaseAdapter implements View.OnClickListener {
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_COLOR = 2;

	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private ImageView imageView;


	/**
	 * Compared with TYPE_IMAGE and TYPE_COLOR in getView; any other value draws neither thumbnail
	 * nor swatch.
	 */
	private int Type = 1;// 1-图片，2-颜色
	private int TabPos = 0;
	private ArrayList<DataNode> photos = new ArrayList<DataNode>();
	/**
	 * -1 means no row is selected yet, and that state is what lets getView match a pending
	 * setSelect value.
	 */
	private int select = -1;
	private int preSelect = -1;
	private int viewW;
	private int viewH;
	private int screenW;
	private String initIcon = null;
	private List<Integer> initColorFrom = null;
	private List<List<Integer>> initColorFroms = null;
	private int initSence = -1;

	private ImageView imageAds = null;

	private RelativeLayout relativeLayout = null;
	private ImageView imageDel = null;
	private ImageView imageEdit = null;

	public PuzzleViewAdapter(Context context, int Type, int TabPos) {
		super();
		this.context = context;
		this.Type = Type;
		this.TabPos = TabPos;
		mInflater = LayoutInflater.from(context);
		screenW = new AdaptScreenUtils(context).getW();
		// Cells scale as 115 units of a 480-wide layout; on a 1080-pixel-wide screen that is
		// 1080*115/480 = 258 pixels square.
		viewW = screenW * 115 / 480;
		viewH = screenW * 115 / 480;
	}

	public void setChildWidth(int W, int H) {
		viewW = W;
		viewH = H;

		// W and H are in the same 480-wide units: W = 100 on a 720-pixel screen gives 150 pixels.
		// The size applies only to cells inflated after this call, because getView sets layout
		// params on new views only.
		viewW = W * screenW / 480;
		viewH = H * screenW / 480;
	}

	public void setLoadImageList(ArrayList<DataNode> list) {
		L.e(getClass().toString(), "setLoadImageList:-->" + list.size());
		this.clearCache();
		this.photos = list;
		this.notifyDataSetChanged();
	}

	public void setSelect(String path) {
		// Resetting select to -1 lets getView match the pending path against row icons during the
		// next redraw.
		this.select = -1;
		this.initIcon = path;
	}

	public void setSelect(List<Integer> rgb, List<List<Integer>> rgbs,
			int sence) {
		this.select = -1;
		this.initColorFrom = rgb;
		this.initColorFroms = rgbs;
		this.initSence = sence;
	}

	public void setSelect(int position) {
		// The previous selection is kept so that the caller can compare it with the new one.
		this.preSelect = this.select;
		this.select = position;
	}

	@SuppressLint("ResourceType")
	public View getView(int position, View convertView, ViewGroup parent) {
		L.i("PuzzleViewAdapter",
				"etView:L  " + position + "," + photos.get(position) + ","
						+ (convertView == null));

		// The isPs flag picks the layout, and it also decides whether the ad badge or the delete
		// and edit controls are looked up.
		Boolean isPs = photos.get(position).isPs;
		if (convertView == null) {
			convertView = mInflater.inflate(
					(isPs ? R.layout.puzzle_ps : R.layout.puzzle_img), null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					viewW, viewH);
			convertView.setLayoutParams(layoutParams);
		}
		// These view fields hold only the views of the row being drawn and are overwritten on
		// every call.
		imageView = (ImageView) convertView.findViewById(R.id.img_icon);
		if (!isPs) {
			imageAds = (ImageView) convertView.findViewById(R.id.img_ads);
		} else {
			relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout);
			imageDel = (ImageView) convertView.findViewById(R.id.img_del);
			imageEdit = (ImageView) convertView.findViewById(R.id.img_edit);
			if (position == 0) {
				relativeLayout.setVisibility(View.GONE);
			} else {
				relativeLayout.setVisibility(View.VISIBLE);
				// The row position is stored as a tag, and onClick reads it to know which item to
				// delete or edit.
				imageDel.setTag(Integer.valueOf(position));
				imageEdit.setTag(Integer.valueOf(position));
				imageDel.setOnClickListener(this);
				imageEdit.setOnClickListener(this);
			}
		}

		String Log = photos.get(position).getLog();
		if (Type == TYPE_IMAGE) {
			String icon = photos.get(position).getIcon();

			if (!isPs) {
				if (photos.get(position).isLock()) {
					imageAds.setImageResource(R.mipmap.video_ads);
					imageAds.setVisibility(View.VISIBLE);
				} else {
					imageAds.setVisibility(View.GONE);
				}
			}

			// A pending path matches the first row whose icon it contains. All pending values are
			// then cleared, so later rows cannot take the selection.
			if (select == -1 && icon != null && initIcon != null
					&& initIcon.contains(icon)) {
				preSelect = position;
				select = position;
				initIcon = null;
				initColorFrom = null;
				initSence = -1;
			}

			if (isPs && position != 0) {
				// Saved items are decoded from their file path at the cell width; all other rows
				// load their Log path through Utils.DisplayImage.
				Bitmap bitmap = CmecyTools.decodeFile(icon, viewW);
				imageView.setImageBitmap(bitmap);
			} else {
				Utils.DisplayImage(Log, imageView);
			}
		} else if (Type == TYPE_COLOR) {
			List<Integer> rgb = photos.get(position).getColorNode();
			List<List<Integer>> rgbs = photos.get(position).getColorNodes();
			List<Integer> sencelist = photos.get(position).getSenceNode();
			L.i("PuzzleViewAdapterCr", "etView:L  " + position + ","
					+ (select == -1) + "," + (rgb != null) + ","
					+ sencelist.contains(initSence) + "," + (initColorFrom != null)
					+ "," + (select == -1 && sencelist.contains(initSence)
							&& rgb != null && initColorFrom != null)
					+ "," + (select == -1 && sencelist.contains(initSence)
							&& rgb != null && initColorFrom != null
							&& equalList(rgb, initColorFrom)));
			// A colour row matches when its scene list contains the pending scene and either its
			// single colour equals the pending one or all three entries of its colour triple
			// match.
			if (select == -1 && sencelist.contains(initSence) && rgb != null
					&& initColorFrom != null
					&& (equalList(rgb, initColorFrom)
							|| equalList(rgb, initColorFrom, rgbs,
									initColorFroms))) {
				preSelect = position;
				select = position;
				initIcon = null;
				initColorFrom = null;
				initSence = -1;
			}

			// Rows whose Log names these images are shown as pictures. Any other row is painted
			// with the first three colourNode values as RGB, so [255, 0, 0] gives solid red.
			if (Log.endsWith("/s00.png") || Log.endsWith("/clear.png")
					|| Log.startsWith("icon/color/mc")) {
				Utils.DisplayImage(Log, imageView);
			} else {
				List<Integer> List = photos.get(position).getColorNode();
				ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(
						List.get(0), List.get(1), List.get(2)));
				imageView.setImageDrawable(colorDrawable);
			}

		}

		if (select == position) {
			imageView.setBackgroundResource(R.drawable.puzzle_item_bg_select);
		} else {
			imageView.setBackgroundResource(R.drawable.puzzle_item_bg);
		}
		L.i(getClass().getName(), "etView:L  " + position + ","
				+ photos.get(position));
		return convertView;
	}

	/**
	 * Two colours match only if they are the same size, have equal contents and do not start with
	 * -1; a list starting with -1 never matches, even against itself.
	 */
	private boolean equalList(List<Integer> rgb, List<Integer> rgb2) {
		if (rgb.size() == rgb2.size()) {
			if (rgb.equals(rgb2) && rgb.get(0) != -1) {
				return true;
			}
		}
		return false;
	}

	private boolean equalList(List<Integer> rgb, List<Integer> rgb2,
			List<List<Integer>> rgbs, List<List<Integer>> rgb2s) {
		// Triple matching needs both lists to be non-null and to hold exactly three colours each;
		// anything else counts as no match.
		if (rgbs == null || rgb2s == null) {
			return false;
		}
		Boolean isRight = false;
		if (rgbs.size() == 3 && rgb2s.size() == 3) {
			if (equalList(rgbs.get(0), rgb2s.get(0))
					&& equalList(rgbs.get(1), rgb2s.get(1))
					&& equalList(rgbs.get(2), rgb2s.get(2))) {
				isRight = true;
			}
		}
		return isRight;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	public String getIcon(int position) {
		return photos.get(position).getIcon();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPreSelect() {
		return preSelect;
	}

	public int getSelect() {
		return select;
	}

	public int getTabPos() {
		return TabPos;
	}

	public int getType() {
		return Type;
	}

	public void clearCache() {
	}

	public Boolean isEnabledDelete() {
		// The delete flag is read from the last item in the list.
		return photos.get(getCount() - 1).getDelete();
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.img_del:
			delBtn(pos);
			break;
		case R.id.img_edit:
			editBtn(pos);
			break;
		}
	}

	/**
	 * Row 0 cannot be edited. The saved icon path goes to MengActivity1 as "Key" with "fromMain"
	 * set, launched through the interstitial with MengActivity2.REQUEST_CODE_EEIT. When the ad
	 * closes, the host activity finishes, so context has to be an Activity.
	 */
	public void editBtn(int position) {
		if (position > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("Key", photos.get(position).getIcon());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.putExtra("fromMain", true);
			intent.setClass(context, MengActivity1.class);
			GoogleAdMobleAdsUtils.showInterstitial((Activity)context, intent, MengActivity2.REQUEST_CODE_EEIT, 1.3, 1.5, new MyAdListener() {
				@Override
				public void onAdClosed() {
					((Activity)context).finish();
				}
			});
		}
	}

	/**
	 * Nothing changes if the file is already gone. Otherwise the file is deleted and the item is
	 * removed from the list before the grid redraws.
	 */
	public void delBtn(int position) {
		File file = new File(photos.get(position).getIcon());
		if (file.exists()) {
			file.delete();
			photos.remove(photos.get(position));
			notifyDataSetChanged();
		}
	}

}
