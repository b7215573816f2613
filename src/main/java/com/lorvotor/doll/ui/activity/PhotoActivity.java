/*
 * Shows the saved images from the myFace2 folder in the app's files directory as a grid, and lets
 * the user preview, share, delete, set as wallpaper, or send back the chosen path. onCreate builds
 * the PhotoAdapter and preselects item 0. onItemClick updates selectPos, opens the preview through
 * showPhoto and moves the adapter's selection marker. The bitmap field holds the last previewed
 * image, which the wallpaper action applies and onDestroy recycles. Each click path first plays
 * the click sound when the stored preference allows it.
 */
package com.lorvotor.doll.ui.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.doll.utils.CmecyTools;
import com.lorvotor.doll.event.ItemSelectEvent;
import com.lorvotor.doll.ui.dialog.Dia_save;
import com.lorvotor.doll.ui.dialog.Dia_photo;
import com.lorvotor.doll.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.lorvotor.doll.R;
import com.lorvotor.doll.base.BaseActivity;
import com.lorvotor.doll.ui.adapter.PhotoAdapter;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;

public class PhotoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public PhotoAdapter adapter;

	public Boolean clickIsSong = false;

	public SoundPool soundPool;
	public int soundId;
	public Dia_photo dialog;
	public GridView gridView;
	public int selectPos = -1;

	public Bitmap bitmap;


	/**
	 * 播放声音的方法
	 * @param clickIsSong
	 * @param soundId
	 */
	public void playSound(Boolean clickIsSong, int soundId) {
		if (soundPool != null) {
			if (clickIsSong) {
				soundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		}
	}

	/**
	 * 当接收到a事件处理
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ItemSelectEvent event) {
		throw null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册 EventBus
		EventBus.getDefault().register(this);

		// Allows up to four overlapping streams on the music stream; the loaded ID is kept in
		// soundId and passed to playSound on every click.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 2);
		soundId = soundPool.load(this, R.raw.click, 1);

		// 获取是否播放点击音效
		SharedPreferences sp = getSharedPreferences("ANDROID_UTIL_CODE",
				Context.MODE_PRIVATE);
		clickIsSong = sp.getBoolean("clickIsSong", true);

		setContentView(R.layout.activity_photo);

		// 返回按钮
		$(R.id.photo_back, true);

		gridView = (GridView) findViewById(R.id.photo_gridview);
		TextView textView = (TextView) findViewById(R.id.photo_tv);

		// DelPhoto rebuilds this same folder path after a delete, so the two must stay in sync.
		String imageDir = Utils.getFilesDirPath(this
				.getApplicationContext())
				+ "/myFace2";
		String[] imagePaths = CmecyTools.getImagePaths(imageDir);

		// With images, the empty-state text is hidden and the first item is preselected; with
		// none, the grid is hidden and the text stays visible.
		if (imagePaths.length > 0) { // 有照片
			textView.setVisibility(View.GONE);
			adapter = new PhotoAdapter(this, imagePaths);
			gridView.setAdapter(adapter);
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			gridView.setOnItemClickListener(this);
			if (adapter.getCount() > -1)
				selectPos = 0;
		} else { // 没有照片
			gridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Decodes the path at a target size of 600 into the shared bitmap field. One preview dialog is
	 * reused across taps, so after the first show only its image is swapped. The activity is the
	 * dialog's click listener, so its buttons reach onClick.
	 */
	public final void showPhoto(int position) {
		bitmap = CmecyTools
				.decodeFile((String) adapter.getItem(position), 600);
		if (dialog == null) {
			dialog = new Dia_photo(
					this, bitmap);
			dialog.setOnClickListener(this);
		} else
			dialog.setBitmap(bitmap);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		playSound(clickIsSong, soundId);
		switch (v.getId()) {
		case R.id.photo_back:
			finish();
			break;

		case R.id.photo_share:
			 Utils.sharePhoto(
			 (String) adapter.getItem(selectPos),
			 this);
			break;

		case R.id.photo_edit: // 跳转编辑页面

			// Returns the selected path to the caller under Key with fromPhoto set, then closes;
			// nothing happens while selectPos is -1.
			if(selectPos > -1){
				Intent intent = new Intent(PhotoActivity.this, MengActivity2.class);
				intent.putExtra("fromPhoto", true);
				intent.putExtra("Key", (String) adapter.getItem(selectPos));
				setResult(RESULT_OK, intent);
				finish();
			}

			break;

		case R.id.photo_del: // 删除照片
			// A confirmation dialog opens only while the file is still on disk; the file is
			// actually deleted in DelPhoto when its save button is pressed.
			File file = new File((String) adapter.getItem(selectPos));
			if(file.exists()){
				String name = (String)adapter.getItem(selectPos);
				Dia_save dialog = new Dia_save(this);
				dialog.setTopSrc(R.drawable.dialog_del_top);
				dialog.setOnClickListener(new DelPhoto(name));
				dialog.show();
			}else{
				Toast.makeText(this,"file not exist or not select" , Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.photo_set:
			final Dia_save setPhotoDialog = new Dia_save(this);
			setPhotoDialog.setTopSrc(R.drawable.dialog_wallpaper_top);
			setPhotoDialog.setCanceledOnTouchOutside(false);
			setPhotoDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the save button acts, and it applies the bitmap last decoded by
					// showPhoto rather than decoding selectPos again.
					if (v.getId() == R.id.save) {
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(PhotoActivity.this);
						try {
						    wallpaperManager.setBitmap(bitmap);
						    Toast.makeText(PhotoActivity.this,
									PhotoActivity.this.getResources().getString(R.string.setwallpaper_success), Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			});
			setPhotoDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							playSound(clickIsSong, soundId);
						}
					});
			setPhotoDialog.show();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Unregisters from EventBus to balance the register in onCreate, then frees the sound pool
		// and recycles the preview bitmap so its pixel memory is released.
		EventBus.getDefault().unregister(this);
		super.onDestroy();

		soundPool.release();

		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		playSound(clickIsSong, soundId);
		// selectPos is set before showPhoto so later share, edit and delete actions refer to this
		// item; setSelect then moves the marker from the previously tracked view to this row's
		// select view.
		selectPos = position;
		showPhoto(position);

		View img = view.findViewById(R.id.select);
		adapter.setSelect(position, img);
	}

	/**
	 * 确认删除照片
	 */
	private class DelPhoto implements View.OnClickListener {

		private String name;

		public DelPhoto(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// On confirm, deletes the file, rescans the folder and hands the new list to the
			// adapter; if the folder is now empty, the grid is hidden and the empty-state text
			// shown.
			switch (v.getId()) {
			case R.id.save:
				new File(name).delete();
				String[] imagePaths = CmecyTools.getImagePaths(Utils.getFilesDirPath(getApplicationContext()) + "/myFace2");
				adapter.setPaths(imagePaths);
				if (imagePaths.length == 0) {
					gridView.setVisibility(View.GONE);
					findViewById(R.id.photo_tv).setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
}
