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

import b.e.b.b.v.i;
import b.g.a.e.a_2;
import b.g.a.h.a.y;
import b.g.a.h.b.f;
import b.g.a.h.b.j;
import b.g.a.i.k;

import c.a.a.c_2;
import c.a.a.m;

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
	public j dialog;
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
	@m(threadMode = ThreadMode.MAIN)
	public void onEvent(a_2 event) {
		throw null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册 EventBus
		c_2.b().j(this);

		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 2);
		soundId = soundPool.load(this, R.raw.click, 1);

		// 获取是否播放点击音效
		SharedPreferences sp = getSharedPreferences("ANDROID_UTIL_CODE",
				Context.MODE_PRIVATE);
		clickIsSong = sp.getBoolean("clickIsSong", true);

		setContentView(R.layout.activity_photo);

		// 返回按钮
		c(R.id.photo_back, true);

		gridView = (GridView) findViewById(R.id.photo_gridview);
		TextView textView = (TextView) findViewById(R.id.photo_tv);

		String imageDir = k.c(this
				.getApplicationContext())
				+ "/myFace2";
		String[] imagePaths = i.C(imageDir);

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

	public final void showPhoto(int position) {
		bitmap = i
				.x((String) adapter.getItem(position), 600);
		if (dialog == null) {
			dialog = new j(
					this, bitmap);
			dialog.a = this;
		} else
			dialog.b(bitmap);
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
			 k.f(
			 (String) adapter.getItem(selectPos),
			 this);
			break;

		case R.id.photo_edit: // 跳转编辑页面

			if(selectPos > -1){
				Intent intent = new Intent(PhotoActivity.this, MengActivity2.class);
				intent.putExtra("fromPhoto", true);
				intent.putExtra("Key", (String) adapter.getItem(selectPos));
				setResult(RESULT_OK, intent);
				finish();
			}

			break;

		case R.id.photo_del: // 删除照片
			File file = new File((String) adapter.getItem(selectPos));
			if(file.exists()){
				String name = (String)adapter.getItem(selectPos);
				b.g.a.h.b.i dialog = new b.g.a.h.b.i(this);
				dialog.e  = 2131623967;
				dialog.a = new y(this, name);
				dialog.show();
			}else{
				Toast.makeText(this,"file not exist or not select" , Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.photo_set:
			final f setPhotoDialog = new f(this);
			setPhotoDialog.e = 2131623975;
			setPhotoDialog.setCanceledOnTouchOutside(false);
			setPhotoDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.set_wallpaper) {
						Bitmap wallpaperBitmap = bitmap;
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(PhotoActivity.this);
						try {
						    wallpaperManager.setBitmap(wallpaperBitmap);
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
							soundPool.play(soundId, 1, 1, 0, 0, 1);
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
		c_2.b().l(this);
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
		selectPos = position;
		showPhoto(position);

		View img = view.findViewById(R.id.select);
		adapter.setSelect(position, img);
	}
}
