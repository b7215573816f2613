/*
 * Composites a stack of image layers onto one fixed 600x600 ARGB bitmap through a Canvas. Layers
 * are first an optional background, then each ViewDate in list order, so later entries cover
 * earlier ones. Each layer is loaded from a file path, through ibdec, or from assets, and placed
 * at its ImageInfo offset plus drag offsets. A layer may be recoloured with a colour matrix, a
 * colour-sheet mask or a multiply shader, chosen by the static scene-position lists from
 * setInitSencePos. A Handler loop alternates the two eye scenes between frames. Every redraw hands
 * the shared bitmap to the DrawListener.
 */
package com.lorvotor.doll.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import co.ib.ttt.ibdec;

import com.lorvotor.doll.app.BaseApplication;
import com.lorvotor.doll.data.ImageInfo;
import com.lorvotor.doll.data.PeopleInfo;
import com.lorvotor.doll.utils.AssetUtils;
import com.lorvotor.doll.utils.L;
import com.lorvotor.doll.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressLint("WrongCall")
public class FaceChangViewAll{
	/* 缩放的尺寸*/
	private static int wantW=600;
	private static int wantH=600;
	/* 原始图片大小 */
	public final static int imageYuanW=600;
	public final static int imageYuanH=600;
	/**
	 * Added to the background height check; at 0 the background is scaled to exactly wantW x
	 * wantH.
	 */
	public final  static int moveY=0;
	/**
	 * 色板图层颜色渐变的场景数组
	 */
	protected static List<Integer> coloursImageSencePos=new ArrayList<>();
	/**
	 * 眼白与眼著场景
	 */
	private static int YanBaiSencePos=9;
	/**
	 * The eye-white and pupil scene positions (defaults replaced by setInitSencePos) skip the
	 * normal draw path in onDraw and take the blink path driven by deleyPos.
	 */
	public static int YanZhuSencePos=10;
	/**
	 * 使用色板图换色的场景
	 */
	protected static ArrayList<Integer> listFairbChange=new ArrayList<>();

	/**
	 * 色相相关的场景
	 */
	protected static ArrayList<Integer> listFairbChangeHsb=new ArrayList<>();

	//-----------------------------------------------------
	private Context context;
	/**
	 * Decoded with itself as inBitmap on the next setBackground call, so a later background of the
	 * same size can reuse its memory.
	 */
	private Bitmap bitmapBg;
	/**
	 * 最终显示的图片 也就是最后画出来的图片
	 */
	private Bitmap bitmap;
	/**
	 * 画布 在画布上画出来图片
	 */
	private Canvas canvas;
	/**
	 * Taken by getBitmap, getNoBgBitmap and the blink handler around onDraw; onDraw itself is also
	 * synchronized on the instance.
	 */
	private Object lock=new Object();
	/**
	 * 最多场景数
	 */
	private int SenceMax=25;
	 /**
	  *  场景对应的颜色
	  */
	private HashMap<Integer,ColorDate> colorTabMap = new HashMap<>();
    //================================================
    private  Paint mPaint;
    /**
     * 所有显示场景的数据
     */
    private ArrayList<ViewDate> list;
    /**
     * Allocated once and never written, so it stays all zeros; initBitmap copies it over the
     * canvas bitmap to make every pixel transparent.
     */
    private int[] pixels;
    /**
     * getNoBgBitmap and getBitmap flip these flags to false and true for exactly one onDraw, then
     * flip them back.
     */
    private Boolean bitmapBgIsShow=true;
    private Boolean bitmapSave=false;
	/**
	 * Index into deley. The handler sets 1 for deley[1] = 300 ms, then 0 for deley[0] = 2000 ms.
	 * While it is 1, onDraw draws the eye scenes' alternate frame.
	 */
	private int deleyPos=0;
	// 眼睛切换间隔
    private long[] deley = {2000,300};

    /**
     * Receives the composed bitmap after each onDraw; setShowView installs one that pushes it into
     * an ImageView.
     */
    private DrawListener drawListener;
    /**
     * Runs the blink loop with message 1; removeMessages(1) in teShu, deleteSence and clear stops
     * or restarts it.
     */
    private Handler handler;
    /**
     * Screen width in touch coordinates; onClick divides wantW by it to convert touches into
     * bitmap pixels.
     */
    private int widthScreen=0;
    
    
    /**
     * The no-argument Handler binds to the calling thread's Looper, so construction must happen on
     * a thread that has one, normally the main thread.
     */
    public FaceChangViewAll(Context context,int widthScreen){
    	handler=new MyHandler();
    	mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    	list=new ArrayList<>();
    	this.context=context;
		wantW = imageYuanW;
		wantH = imageYuanH;
		// The Canvas below wraps this bitmap, so every draw call in onDraw writes straight into
		// the object that getBitmap returns.
		bitmap = Bitmap.createBitmap(imageYuanW,imageYuanH, Bitmap.Config.ARGB_8888);
    	BitmapFactory.Options options=new BitmapFactory.Options();
    	options.inSampleSize = 1;
    	canvas=new Canvas(bitmap);
    	this.widthScreen=widthScreen;
	}
	
	/**
	 * Replaces the contents of the shared static lists: colorsPos get a second "_f1" image,
	 * haierColors draw with clsBit, skinColors draw with clsBit2 and HSB-adjusted colours. teShu
	 * reads them when a layer is added, so call this before adding layers.
	 */
	public static void setInitSencePos(int yanbai,int yanzhu,List<Integer> colorsPos,List<Integer> haierColors,List<Integer> skinColors){
		YanBaiSencePos=yanbai;
		YanZhuSencePos=yanzhu;

		listFairbChange.clear();
		listFairbChange.addAll(haierColors);
		listFairbChangeHsb.clear();
		listFairbChangeHsb.addAll(skinColors);

		coloursImageSencePos.clear();
		coloursImageSencePos.addAll(colorsPos);

	}

    /**
     * 获取当前合成的图片
     */
	public synchronized Bitmap getBitmap(){
		// With bitmapSave true the deleyPos==1 branch is skipped, so the saved image shows the
		// eyes' normal frame even mid-blink. The returned object is the live canvas bitmap and
		// changes on the next redraw.
		synchronized(lock){
			bitmapSave =!bitmapSave;
	    	onDraw();
	    	bitmapSave =!bitmapSave;
		}
		return bitmap;
	}
    
	public synchronized Bitmap getNoBgBitmap(){
		synchronized(lock){
			// With a background loaded, the flag makes onDraw clear to transparent instead of
			// painting the background, so only the layers remain.
			bitmapBgIsShow=!bitmapBgIsShow;
	    	onDraw();
	    	bitmapBgIsShow=!bitmapBgIsShow;
		}
		return bitmap;
	}
    
    /**
     * Decodes into the previous background where possible, then rescales to wantW x (wantH+moveY)
     * only when the size differs, so pixels line up with layer offsets.
     */
    public void setBackground(String fileName){
		bitmapBg = getBitmap(bitmapBg,fileName,false);
		if(bitmapBg!=null){
			if(bitmapBg.getWidth()!=wantW||bitmapBg.getHeight()!=wantH+moveY){
				bitmapBg = Utils.zoomBitmap(bitmapBg,wantW,wantH+moveY);
			}
		}
    	onDraw();
    }
    
    /**
     * Returns true as soon as any layer's sencePos equals any entry; the break leaves only the
     * inner loop, which does not change the result.
     */
    public Boolean containsSences(List<Integer> sencePoss){
    	Boolean isContains=false;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < sencePoss.size(); j++) {
				if(list.get(i).sencePos==sencePoss.get(j)){
					isContains=true;
					break;
				}
			}
		}
		return isContains;
	}
    
    /**
     * Adds the layer on top of the stack, then redraws at once.
     */
    public void addSenceDraw(String fileName,List<Integer> listFromColor,int sencePos,int tabPos,long time){
    	addSence(fileName, listFromColor,sencePos,tabPos,time);
    	onDraw();
    }

    /**
     * Builds one ColorDate, loading its colour-sheet bitmaps once, shares it among all given
     * scenes, and stores it in colorTabMap so layers added later inherit it. Existing matching
     * layers get the new targets and a recomputed matrix; a layer without listFrom gets colors =
     * null and draws uncoloured.
     */
    public void setColors(List<Integer> listTo,List<List<Integer>> listTos,String clsPath, List<Integer> sencePoss, int parseColor, int parseColor1){
		L.e("setColors","listTo："+(listTo==null)+","+clsPath+","+(sencePoss==null));
		ColorDate colorDaye = new ColorDate(listTo,listTos,clsPath);
        for (int i = 0; i < sencePoss.size(); i++) {
			colorTabMap.put(sencePoss.get(i),colorDaye);
        }
		for (int i = 0; i < list.size(); i++) {
			if(sencePoss!=null){
				if(sencePoss.contains(list.get(i).sencePos)){
					list.get(i).listTo = listTo;
					list.get(i).listTos = listTos;
					list.get(i).clsBit = colorDaye.clsBit;
					list.get(i).clsBit2 = colorDaye.clsBit2;
					if(list.get(i).listFrom!=null&&list.get(i).listTo!=null){
						list.get(i).colors = getColors(list.get(i).listFrom,list.get(i).listTo);
					}else{
						list.get(i).colors = null;
					}
				}
			}
		}
    	onDraw();
	}
    
    /**
     * Copies committed offsets out by sencePos; if several layers share a sencePos, the last one
     * in the list wins.
     */
    public void getMoveInfo(ArrayList<PeopleInfo> peopleInfos){
    	for (int i = 0; i < peopleInfos.size(); i++) {
    		PeopleInfo peopleInfo = peopleInfos.get(i);
    		for (int j = 0; j < list.size(); j++) {
				ViewDate drawTemp = list.get(j);
    			if(peopleInfo.sencePos==drawTemp.sencePos){
    				peopleInfo.movedX=drawTemp.movedX;
    				peopleInfo.movedY=drawTemp.movedY;
    			}
			}
    	}
    }
    
    /**
     * Writes committed offsets into every layer with a matching sencePos; live drag offsets and
     * nextData are not touched.
     */
    public void setMoveInfo(ArrayList<PeopleInfo> peopleInfos){
    	for (int i = 0; i < peopleInfos.size(); i++) {
    		PeopleInfo peopleInfo = peopleInfos.get(i);
    		for (int j = 0; j < list.size(); j++) {
    			ViewDate drawTemp = list.get(j);
    			if(peopleInfo.sencePos==drawTemp.sencePos){
    				drawTemp.movedX=peopleInfo.movedX;
    				drawTemp.movedY=peopleInfo.movedY;
    			}
			}
    	}
    }
    
	/**
	 * Tries a filesystem path first, then ibdec when BaseApplication.isDec is set, otherwise the
	 * asset of that name. Returns null when every source fails.
	 */
	private Bitmap getBitmap(String fileName){
		Bitmap bitmap = null;
		bitmap=BitmapFactory.decodeFile(fileName);
		if(bitmap==null){
			if(BaseApplication.isDec){
				bitmap = ibdec.getTrustBitmap(context,fileName);
			}else{
			try (InputStream is = context.getAssets().open(fileName)) {
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
		return bitmap;
	}

	/**
	 * 将图片按照指定的路径生成为bitmap 尔后赋给bitmap
	 */
	private Bitmap getBitmap(Bitmap bitmap,String fileName,Boolean scale){
		// A bitmap passed in is offered as inBitmap so the decoder may reuse its memory. That only
		// applies to files on disk and to the scale == false asset branch; the scale flag chooses
		// the asset route and does not resize.
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inBitmap=bitmap;
		options.inSampleSize = 1;
    	
		File file = new File(fileName);
		if(file.exists()){
			bitmap=BitmapFactory.decodeFile(fileName,options);
		}else{
			if(scale){
			if(BaseApplication.isDec){
				bitmap = ibdec.getTrustBitmap(context,fileName);
			}else{
				try (InputStream is = context.getAssets().open(fileName)) {
					bitmap = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}else{
				try (InputStream is = context.getAssets().open(fileName)) {
					bitmap = BitmapFactory.decodeStream(is,null,options);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
    
    /**
     * Removes the last, topmost layer. With an empty list, list.get(-1) throws
     * IndexOutOfBoundsException.
     */
    public void deleteTopSence(){
    	ViewDate viewDate = list.get(list.size()-1);
    	list.remove(viewDate);
    	onDraw();
    }
    
    @SuppressLint("WrongCall")
    public void deleteSence( int sencePos,int tabPos){
		// Matches are collected first and removed afterwards so removing does not shift indices
		// while the loop still runs.
		List<ViewDate> removeList = new ArrayList<>();
    	for (int i = 0; i < list.size(); i++) {
    		if(list.get(i).sencePos==sencePos&&list.get(i).tabPos==tabPos){
    			list.get(i).imgInf=null;
    			list.get(i).colors=null;
    			recycleBitmap(list.get(i).bitmap);
    			if(list.get(i).nextData!=null){
    				recycleBitmap(list.get(i).nextData.bitmap);
    			}
    			removeList.add(list.get(i));
    		}
		}
    	for (int i = 0; i < removeList.size(); i++) {
    		list.remove(removeList.get(i));
		}
    	// Removing the pupil scene cancels the pending blink message and resets deleyPos to 0, so
    	// the eye white draws its normal frame from then on.
    	if(sencePos==YanZhuSencePos){
    		handler.removeMessages(1);
    		deleyPos=0;
    	}
    	onDraw();
    }

	/**
	 * Lists sencePos values of layers in the given tab, excluding those whose time stamp equals
	 * time, e.g. everything in the tab except the layer just added with that stamp.
	 */
	public ArrayList<Integer> getSence( int sencePos, int tabPos, long time){
        ArrayList<Integer> onlyList=new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).tabPos==tabPos && list.get(i).time!=time ){
				onlyList.add(list.get(i).sencePos);
			}
		}
		return onlyList;
	}

	/**
	 * SenceMax grows to any larger sencePos, e.g. 30 sets it to 30. teShu runs before the main
	 * bitmap is decoded so nextData and the blink loop are in place. Stored colours from
	 * colorTabMap are copied in, and a colour matrix is built only when both source and target
	 * colours exist.
	 */
	private void addSence( String fileName,List<Integer> listFromColor,int sencePos,int tabPos,long time){
		if (sencePos > SenceMax - 1) {
			SenceMax = sencePos;
		}
		L.e("addSence","inf.color==null_2:  "+sencePos+" : "+(listFromColor==null));
		ViewDate viewDate=new ViewDate();
		teShu(viewDate,fileName,sencePos);
		viewDate.sencePos=sencePos;
		viewDate.tabPos=tabPos;
		viewDate.fileName = fileName;
		viewDate.bitmap = getBitmap(fileName);
		viewDate.time=time;
		if(colorTabMap.get(sencePos)!=null){
			viewDate.listTo =colorTabMap.get(sencePos).listTo;
			viewDate.listTos =colorTabMap.get(sencePos).listTos;
			viewDate.clsBit=colorTabMap.get(sencePos).clsBit;
			viewDate.clsBit2=colorTabMap.get(sencePos).clsBit2;
		}
		viewDate.listFrom =listFromColor;
		if(viewDate.listTo!=null&&viewDate.listFrom!=null){
			viewDate.colors = getColors(viewDate.listFrom,viewDate.listTo);
		}
		list.add(viewDate);
		L.e("onItemClick4","setColor_colorTab:"+list.size());
    }
    
    /**
     * Colour-sheet scenes load "_f0" renamed to "_f1" as their second image. The eye white swaps
     * "b.png" for "c.png". The pupil swaps "_f0.png" for "_f1.png" and restarts the blink loop
     * 1500 ms later.
     */
    private void teShu(ViewDate viewDate, String fileName, int sencePos){
		/*色板图层进行颜色变化的场景，使用双图层*/
		if(coloursImageSencePos.contains(sencePos) ){
			init2Bitmap(viewDate,fileName.replace("_f0", "_f1"));
		}
		/*眼睛眨眼功能*/
		else if(sencePos==YanZhuSencePos||sencePos==YanBaiSencePos){
			L.e("teShu","YanZhuSencePos:"+YanZhuSencePos+",YanBaiSencePos:"+YanBaiSencePos);
			String fileName2 = fileName.replace("_f0.png", "_f1.png");
			// Cancelling first keeps at most one blink message pending; only the pupil branch
			// schedules a new one.
			handler.removeMessages(1);
			if(sencePos==YanBaiSencePos){
				fileName2 = fileName.replace("b.png", "c.png");
				L.e("teShu","YanBaiSencePos:"+fileName2);
			}else{
				L.e("teShu","YanZhuSencePos:"+fileName2);
				deleyPos = 0;
				handler.sendEmptyMessageDelayed(1, 1500);//开始眨眼循环
			}
			init2Bitmap(viewDate,fileName2);
		}
    }
    
    /**
     * When the second file is missing, an existing second bitmap is recycled and nulled, so onDraw
     * falls back to the layer's main image.
     */
    private void init2Bitmap(ViewDate viewDate,String fileName){
        if(new File(fileName).exists()||isFileExists(fileName)){
			if(viewDate.nextData==null){
				viewDate.nextData = new ViewDate();
			}
			viewDate.nextData.fileName=fileName;
			viewDate.nextData.bitmap = getBitmap(viewDate.nextData.bitmap,fileName,true);
        }else{
        	if(viewDate.nextData!=null){
        		recycleBitmap(viewDate.nextData.bitmap);
        		viewDate.nextData.bitmap=null;
        		System.gc();
        	}
    	}
    }
    
    /**
     * Splits the path at the last slash into an asset directory and a file name, then lists that
     * directory. For "a/b/c.png" it lists "a/b" and looks for "c.png"; without a slash it lists
     * the asset root. A listing error returns false.
     */
    private boolean isFileExists(String mPath){
    	String filePath = "";
    	if(mPath.contains("/")){
    		filePath = mPath.substring(0,mPath.lastIndexOf("/"));
    		mPath = mPath.substring(mPath.lastIndexOf("/")+1);
    	}
    	AssetManager assets = context.getAssets();
    	try {
    		String[] files = assets.list(""+filePath);
    		for(int i=0;i<files.length;i++){
    			L.e(files[i]);
    			if(files[i].equals(mPath.trim())){
    			    Log.e("isFileExists",mPath+"存在");
					return true;
				}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
		    Log.e("isFileExists",mPath+"不存在");
    		return false;
    	}
    	return false;
    }
    
    /**
     * Recycles every layer bitmap and drops stored colours so new layers start uncoloured, stops
     * the blink loop, and redraws the background alone.
     */
    public void clear(){
		for (int i = 0; i < list.size(); i++) {
			list.get(i).imgInf=null;
			list.get(i).colors=null;
			recycleBitmap(list.get(i).bitmap);
			list.get(i).bitmap=null;
			if(list.get(i).nextData!=null){
				recycleBitmap(list.get(i).nextData.bitmap);
				list.get(i).nextData.bitmap=null;
			}
		}
		colorTabMap.clear();
    	handler.removeMessages(1);
		list.clear();
    	onDraw();
    }
    
    /**
     * 按原始比例生成图片并读取该场景的位置信息
     */
    private Bitmap ZoomBitmap(Bitmap bitmap,int w,int h,ViewDate drawTemp) {
    	// Both scale factors are fixed at 1, so the matrix is identity and positions pass through
    	// jiSuan unchanged. The offsets from AssetUtils are copied into a new ImageInfo before
    	// use, and scale = true makes intiViewData run this once per layer.
    	if(bitmap==null){
    		return null;
    	}
    	float scaleWidth = 1;
    	float scaleHeight = 1;
    	drawTemp.scale=true;
    	ImageInfo imgInf = AssetUtils.getImgInfo(drawTemp.fileName);
		drawTemp.imgInf=new ImageInfo(imgInf.x,imgInf.y,imgInf.w,imgInf.h);
    	jiSuan(drawTemp.imgInf,scaleWidth,scaleHeight);
    	// 取得想要缩放的matrix参数
    	Matrix matrix = new Matrix();
    	matrix.postScale(scaleWidth, scaleHeight);
    	// 得到新的图片
    	Bitmap bitmap2=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    	L.e("ZoomBitmap:"+wantW+","+wantH+","+w+","+h+","
			    +bitmap.getWidth()+","+bitmap.getHeight()+","+
			    bitmap2.getWidth()+","+bitmap2.getHeight()+","+drawTemp.imgInf.x+","+drawTemp.imgInf.y+","+drawTemp.imgInf.w+","+drawTemp.imgInf.h+","+
			    scaleWidth+","+scaleHeight);
    	// With an identity matrix and the full source rectangle, Bitmap.createBitmap may return
    	// the source itself, so it is recycled only when a distinct object came back.
    	if(bitmap2.hashCode()!=bitmap.hashCode()){
        	bitmap.recycle();
    	}
    	return bitmap2;
    }

    private void jiSuan(ImageInfo imgInf, float scaleWidth, float scaleHeight) {
		// Each value is multiplied and truncated toward zero, e.g. x = 101 at 0.5 gives 50; at 1
		// it is unchanged.
		imgInf.x = (int) (imgInf.x * scaleWidth);
		imgInf.y = (int) (imgInf.y * scaleHeight);
		imgInf.w = (int) (imgInf.w * scaleWidth);
		imgInf.h = (int) (imgInf.h * scaleHeight);
	}
	
	private void recycleBitmap(Bitmap bitmap){
        if(bitmap!=null){
        	if(!bitmap.isRecycled()){
            	bitmap.recycle();
        	}
        }
	}

	private void initBitmap(Bitmap bitmap) {
		// The buffer is sized from the first bitmap passed in; here that is always the 600x600
		// canvas bitmap.
		if(pixels==null){
        	pixels= new int[bitmap.getWidth()*bitmap.getHeight()];
		}
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	private final Rect srcRect=new Rect();
	private final Rect dstRect=new Rect();

	/**
	 * 画布 Paint Canvas
	 */
	private synchronized  void onDraw(){
		// Draws the background, or clears to transparent when it is hidden, then each layer from
		// index 0 upward so later layers cover earlier ones. Drag offsets are in view units and
		// are multiplied by scale. For example, movedX 10 at scale 1.5 shifts the layer 15 bitmap
		// pixels; before setShowView sets scale they add nothing.
		if(bitmap==null){
			return ;
		}
		long t1=System.currentTimeMillis();
		if(bitmapBg!=null){
			if(bitmapBgIsShow){
				mPaint.setColorFilter(null);
				canvas.drawBitmap(bitmapBg, 0, 0,mPaint);
			}else{
				initBitmap(bitmap);
			}
		}
		ColorMatrix cm = new ColorMatrix();
		for (int i = 0; i < list.size(); i++) {
				drawTemp=list.get(i);
				// Layers whose decode failed are skipped, and their colour filter and scaling are
				// not set up either.
				if(drawTemp.bitmap!=null){
					intiViewData(cm,i);
					if(drawTemp.sencePos != YanBaiSencePos && drawTemp.sencePos != YanZhuSencePos){
						float moveX=(drawTemp.moveingX +drawTemp.movedX)*scale;
						float moveY=(drawTemp.moveingY +drawTemp.movedY)*scale;
						Bitmap showBitmap = drawTemp.bitmap;
						// 双图层场景换色后显示第二张图
						if(drawTemp.nextData!=null&&drawTemp.nextData.bitmap!=null&&drawTemp.colors!=null){
							showBitmap = drawTemp.nextData.bitmap;
						}
						// Scenes in either colour list use the shader or mask path; all other
						// layers draw with mPaint, which carries the colour-matrix filter set in
						// intiViewData.
						if(userShader || listFairbChange.contains(drawTemp.sencePos) || listFairbChangeHsb.contains(drawTemp.sencePos)){
							drawBitmap(showBitmap,mPaint,canvas,
									drawTemp.imgInf.x+moveX,
									drawTemp.imgInf.y+moveY, 
									drawTemp.listTo,
									drawTemp.listTos,
									listFairbChange.contains(drawTemp.sencePos)?drawTemp.clsBit:drawTemp.clsBit2,
									listFairbChangeHsb.contains(drawTemp.sencePos));
						}else{
							canvas.drawBitmap(showBitmap, drawTemp.imgInf.x+moveX,drawTemp.imgInf.y+moveY,mPaint);
						}
					}else{
						//眨眼睛场景
						ViewDate viewDate2 = null;
						// During the short blink state only the eye white draws, using its second
						// image with the main layer's committed offset copied in. The pupil draws
						// nothing in that frame because viewDate2 stays null.
						if(deleyPos==1 && !bitmapSave){
							if(list.get(i).sencePos== YanBaiSencePos){
								if(drawTemp.nextData!=null&&drawTemp.nextData.bitmap!=null){
									viewDate2 = drawTemp.nextData;
									viewDate2.movedX=drawTemp.movedX;
									viewDate2.movedY=drawTemp.movedY;
								}
							}
						}else{
							// In the normal state each eye layer draws its own image; a coloured
							// pupil switches to its second image when one exists.
							viewDate2=drawTemp;
							if(drawTemp.sencePos== YanZhuSencePos){
								if(drawTemp.colors !=null){
									if(drawTemp.nextData!=null){
										viewDate2 = drawTemp.nextData;
									}
								}
							}
						}
						if(viewDate2!=null&&viewDate2.bitmap!=null){
							float moveX=(viewDate2.moveingX +viewDate2.movedX)*scale;
							float moveY=(viewDate2.moveingY +viewDate2.movedY)*scale;
							if(userShader || listFairbChange.contains(drawTemp.sencePos) || listFairbChangeHsb.contains(drawTemp.sencePos) ){
								drawBitmap(viewDate2.bitmap,mPaint,canvas,
										viewDate2.imgInf.x+moveX,
										viewDate2.imgInf.y+moveY, 
										drawTemp.listTo,
										drawTemp.listTos,
										listFairbChange.contains(drawTemp.sencePos)?drawTemp.clsBit:drawTemp.clsBit2,
										listFairbChangeHsb.contains(drawTemp.sencePos));
							}else{
								canvas.drawBitmap(viewDate2.bitmap, viewDate2.imgInf.x+moveX, viewDate2.imgInf.y+moveY,mPaint);
							}
						}
					}
				}
		}
		long t2=System.currentTimeMillis();
		L.d("FaceChangView :" + list.size(),"onDraw: "+(t2-t1));
		canvas.save();
		canvas.restore();
		if (drawListener != null) {
			drawListener.onDraw(bitmap);
		}
	}

	/**
	 * Holds the layer being drawn in the current onDraw pass.
	 */
	private ViewDate drawTemp=null;

	/**
	 * With userShader false, drawBitmap is used only for scenes in the colour lists; userSrcDrc
	 * enables the colour-sheet mask branch.
	 */
	private final Boolean userShader = false;
	private final Boolean userSrcDrc = true;
	
	private void drawBitmap(Bitmap bitmap, Paint paint, Canvas canvas,float x, float y,List<Integer> listTo,List<List<Integer>> listTos,Bitmap clsBit,boolean ishsb){
		// Clearing the filter means layers drawn through this method do not get the colour matrix
		// from intiViewData.
		paint.setColorFilter(null);
		Shader bmpShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Three cases. If the first three targets all equal Color.WHITE, a colour sheet or
		// three-colour gradient is used. Any other target colour tints the image by multiplying it
		// with that colour. No target colours draw the image unchanged.
		if (listTo != null && listTo.size() > 1) {
			if(listTo.get(0)==listTo.get(1)&&listTo.get(2)==listTo.get(0)&&listTo.get(1)==listTo.get(2)&&listTo.get(0)== Color.WHITE){
				if(userSrcDrc&&clsBit!=null&&!clsBit.isRecycled()){
					saveRectF.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					srcRect.set(0, 0, clsBit.getWidth(), clsBit.getHeight());
					dstRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					canvas.translate(x, y);
					// Inside the offscreen layer the colour sheet is stretched to the image size,
					// then DST_IN keeps sheet pixels only where the image is opaque. The result is
					// the sheet's colours in the layer's shape, composited when the layer is
					// restored.
					int layer = canvas.saveLayer(saveRectF,paint,Canvas.ALL_SAVE_FLAG);
					canvas.drawBitmap(clsBit,srcRect,dstRect,paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					canvas.drawBitmap(bitmap,0,0,paint);
					paint.setXfermode(null);
					canvas.restoreToCount(layer);
					canvas.translate(-x, -y);
					return;
				}else{
					paint.setShader(ishsb?getComposeShader(listGetColorHsb(listTos.get(0)),listGetColorHsb(listTos.get(1)),listGetColorHsb(listTos.get(2)),bitmap):
							getComposeShader(listGetColor(listTos.get(0)),listGetColor(listTos.get(1)),listGetColor(listTos.get(2)),bitmap));
				}
			}else{
				int rgb=ishsb?listGetColorHsb(listTo):listGetColor(listTo);
				int[] colors = new int[] { rgb,rgb,rgb};
				// A gradient of three equal colours is a flat colour; MULTIPLY scales each
				// channel, e.g. a pixel (200,200,200) times (255,128,0) gives about (200,100,0).
				Shader shader3 = new LinearGradient(0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight(), colors, null, Shader.TileMode.MIRROR);
				Shader shader5 = new ComposeShader(bmpShader, shader3, PorterDuff.Mode.MULTIPLY);
				paint.setShader(shader5);
			}
		}else{
			paint.setShader(bmpShader);
		}
		paint.setAntiAlias(true);
		canvas.translate(x, y);
		// The shader is anchored at the canvas origin, so the canvas is translated to the layer
		// position and a rectangle of the image's size is filled.
		canvas.drawRect(0, 0,bitmap.getWidth(),bitmap.getHeight(), paint);
		canvas.translate(-x, -y);
		paint.setShader(null);
	}
	private final RectF saveRectF = new RectF();

	/**
	 * Converts the RGB target to HSB and back; hsb2rgb adds 0.1 saturation and removes 0.1
	 * brightness. For example (200,100,100) becomes about (174,69,69).
	 */
	private int listGetColorHsb(List<Integer> listTo) {
		float[] hsb = rgb2hsb(listTo.get(0), listTo.get(1), listTo.get(2));
		int[] rgb2 = hsb2rgb(hsb[0], hsb[1],hsb[2]);
		return Color.rgb(rgb2[0],rgb2[1] ,rgb2[2]);
	}

	/**
	 * Sets or clears the paint's colour-matrix filter for this layer. On the first draw it scales
	 * the main image and, for double-image and eye scenes, the second image. A layer without
	 * offsets is placed at 0,0 with the full canvas size.
	 */
	private void intiViewData(ColorMatrix cm,int i) {
		if(list.get(i).colors !=null){
			setColorMatrixColors(cm,list.get(i).colors );
			ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
			mPaint.setColorFilter(grayColorFilter);
		}else{
			mPaint.setColorFilter(null);
		}
		if(!list.get(i).scale){
			list.get(i).bitmap = ZoomBitmap(list.get(i).bitmap,canvas.getWidth(),canvas.getHeight(),list.get(i));
			if((coloursImageSencePos.contains(list.get(i).sencePos)||list.get(i).sencePos== YanBaiSencePos || list.get(i).sencePos== YanZhuSencePos)&&list.get(i).nextData!=null){
				list.get(i).nextData.bitmap = ZoomBitmap(list.get(i).nextData.bitmap,canvas.getWidth(),canvas.getHeight(),list.get(i).nextData);
			}
		}
		if(list.get(i).imgInf==null){
			list.get(i).imgInf = new ImageInfo(0,0,wantW,wantH);
		}
	}

	private float[] getColors(List<Integer> listFromColor, List<Integer> listTo) {
		int r2 = listFromColor.get(0);
		int g2 = listFromColor.get(1);
		int b2 = listFromColor.get(2);
		int r = listTo.get(0);
		int g = listTo.get(1);
		int b = listTo.get(2);
		// An identity 4x5 colour matrix whose offset column adds target minus source per channel.
		// From (200,150,100) to (220,120,100) the offsets are +20,-30,0, so a pixel (100,100,100)
		// becomes (120,70,100); ColorMatrix clamps to 0..255.
		float[] cfs = new float[] {1,0,0,0,r-r2,0,1,0,0,g-g2,0,0,1,0,b-b2,0,0,0,1,0};
		return cfs;
	}

	private ComposeShader getComposeShader(int color1,int color2,int color3,Bitmap bitmap){
		// The gradient runs horizontally across the image width at constant y, with the three
		// colours evenly spaced because positions are null; MULTIPLY tints the image by it.
		Shader shader2 = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Shader shader3 = new LinearGradient(0, bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight(),
				new int[] {color1,color2,color3}, null,
				Shader.TileMode.MIRROR);
		ComposeShader shader5 = new ComposeShader(shader2, shader3, PorterDuff.Mode.MULTIPLY);
		return shader5;
	}

	/** 把rgb转化成 hsb */
	private static float[] rgb2hsb(int r, int g, int b) {
		// A sorted copy supplies max and min. Hue comes from the sector of the largest channel,
		// and on ties red is checked first. A grey such as (80,80,80) yields hue 0, saturation 0
		// and brightness about 0.31.
		int[] rgbARR = new int[]{r, g, b};
		Arrays.sort(rgbARR);
		int max = rgbARR[2];
		int min = rgbARR[0];
		float hue=0f,sat=0f,lig=0f;
		lig =  max / 255f;
		sat = max==0? 0:(max - min) / (float) max;
		if (max == r && g >= b) {
			hue = max == min ? 0 : 0 + 60 * (g - b) / (float) (max - min);
		} else if (max == r && g < b) {
			hue = 360 + 60 * (g - b) / (float) (max - min);
		} else if (max == g) {
			hue = 120 + 60 * (b - r) / (float) (max - min);
		} else if (max == b) {
			hue = 240 + 60 * (r - g) / (float) (max - min);
		}
		return new float[]{hue, sat, lig};
	}

	/**
	 * Standard HSV sector conversion after the saturation and brightness nudges. The sector index
	 * is hue/60 truncated and wrapped modulo 6, so hue 360 lands in sector 0 like hue 0.
	 */
	private static int[] hsb2rgb(float hue, float sat, float lig) {
		sat=Math.min(sat+0.1f,1);
		lig=Math.max(lig-0.1f,0);
		int i;
		float f, p, q, t;
		float h = hue / 60;
		i = (int) (h % 6f);
		f = h - i;
		p = lig * (1 - sat);
		q = lig * (1 - f * sat);
		t = lig * (1 - (1 - f) * sat);
		float red=0f,green=0f,blue=0f;
		switch (i) {
			case 0:
				red = lig;green = t; blue = p;break;
			case 1:
				red = q; green = lig;blue = p;break;
			case 2:
				red = p; green = lig;blue = t;break;
			case 3:
				red = p; green = q;  blue = lig;break;
			case 4:
				red = t; green = p;  blue = lig;break;
			case 5:
				red = lig;green = p; blue = q;  break;
			default:break;
		}
		int[] rgb = new int[3];
		rgb[0] = (int) (red * 255.0);
		rgb[1] = (int) (green * 255.0);
		rgb[2] = (int) (blue * 255.0);
		return rgb;
	}

	private int listGetColor(List<Integer> listTo) {
    	return Color.rgb(listTo.get(0), listTo.get(1), listTo.get(2));
	}
	private void setColorMatrixColors(ColorMatrix cm,float[] colorsPos) {
		cm.set(colorsPos);
	}
	
	private class MyHandler extends Handler{
		@Override
        public void handleMessage(Message msg) {
            // Advances and wraps deleyPos, reschedules itself with that state's delay so the loop
            // keeps running, then redraws under the shared lock.
            super.handleMessage(msg);
            deleyPos++;
            if(deleyPos>=deley.length){
            	deleyPos=0;
            }
            handler.sendEmptyMessageDelayed(1, deley[deleyPos]);
			synchronized(lock){
				onDraw();
			}
        }
	}
	
	/**
	 * Ignored when mTabPos2 is 0 or less. Sets the live drag offset on the topmost layer of the
	 * tab and its second image. When tabPos equals YanZhuSencePos it also moves the topmost layer
	 * whose tabPos equals YanBaiSencePos, so the two eye layers follow together.
	 */
	public void setLcationMove(int mTabPos2,int tabPos, float x, float y) {
		if(mTabPos2<=0){
			return ;
		}
		int yanbPos=getTabIndex(YanBaiSencePos);
		for(int i=list.size()-1; i>-1;i--){
			ViewDate viewDate = list.get(i);
			if(viewDate.tabPos==tabPos){
				viewDate.moveingX=x;
				viewDate.moveingY=y;
				if(YanZhuSencePos==tabPos&&yanbPos>-1){
					list.get(yanbPos).moveingX=x;
					list.get(yanbPos).moveingY=y;
				}
				if (viewDate.nextData != null) {
					viewDate.nextData.moveingX=x;
					viewDate.nextData.moveingY=y;
				}
				break;
			}
		}
		onDraw();
	}
	
	/**
	 * Folds the live offset into the committed one and zeroes it, e.g. movedX 10 plus moveingX 5
	 * gives movedX 15 and moveingX 0.
	 */
	public void setLcationEnd(int mTabPos2,int tabPos, float x, float y) {
		if(mTabPos2<=0){
			return ;
		}
		int yanbPos=getTabIndex(YanBaiSencePos);
		for(int i=list.size()-1; i>-1;i--){
			ViewDate viewDate = list.get(i);
			if(viewDate.tabPos==tabPos){
				viewDate.movedX+=viewDate.moveingX;
				viewDate.movedY+=viewDate.moveingY;
				viewDate.moveingX=0;
				viewDate.moveingY=0;
				if(YanZhuSencePos==tabPos&&yanbPos>-1){
					list.get(yanbPos).movedX+=list.get(yanbPos).moveingX;
					list.get(yanbPos).movedY+=list.get(yanbPos).moveingY;
					list.get(yanbPos).moveingX=0;
					list.get(yanbPos).moveingY=0;
				}
				if (viewDate.nextData != null) {
					viewDate.nextData.movedX+=viewDate.nextData.moveingX;
					viewDate.nextData.movedY+=viewDate.nextData.moveingY;
					viewDate.nextData.moveingX=0;
					viewDate.nextData.moveingY=0;
				}
				break;
			}
		}
    	onDraw();
	}
	
	/**
	 * 最上面一个tabPos为该值的图层的下标，没有则为-1
	 */
	private int getTabIndex(int tabPos){
		// Searches from the top of the stack, so the topmost match is returned.
		for(int i=list.size()-1; i>-1;i--){
			if(list.get(i).tabPos==tabPos){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Maps the touch into layer-local pixels: (x - movedX) * wantW/widthScreen - imgInf.x. For
	 * example x 540, movedX 0, screen 1080 gives 270; with imgInf.x 200 that is pixel 70. The
	 * topmost hit among the tab's layers is moved to the top of the stack.
	 */
	public Boolean onClick(int tabId,int tabId2,float x, float y) {
		Boolean onclick=false;
		float scale = (wantW*1f)/widthScreen;
		ViewDate viewDate=null;
		for(int i=list.size()-1; i>=0;i--){
			viewDate = list.get(i);
			if(viewDate.tabPos==tabId2&&viewDate.bitmap!=null){
				Bitmap bitmap2 = viewDate.bitmap;
				L.i("Test","区域大小：onClick:"
						+",scaleW:"+scale+",moveX:"+x+",moveY:"+y
				+",moveX2:"+x*scale+",moveY2:"+y*scale
				+",moveX3:"+viewDate.movedX*scale+",moveY3:"+viewDate.movedY*scale
				+",W:"+bitmap2.getWidth()+",H:"+bitmap2.getHeight()
				+",pX:"+(((x-viewDate.movedX)*scale-viewDate.imgInf.x))
				+",pY:"+(((y-viewDate.movedY)*scale-viewDate.imgInf.y)));
				if(clickIsImg(bitmap2,((x-viewDate.movedX)*scale-viewDate.imgInf.x),((y-viewDate.movedY)*scale-viewDate.imgInf.y))){
			    	onclick=true;
					L.i("Test","区域大小：onClick:"+onclick+",scaleW:"+scale+",moveX:"+x+",moveY:"+y);
			    	break;
			    }
			}
		}
		if(onclick){
			list.remove(viewDate);
			list.add(viewDate);
		}
		if(!onclick){
			L.i("Test","区域大小：onClick:"+onclick+",scaleW:"+scale+",moveX:"+x+",moveY:"+y);
		}
		return onclick;
	}
	
	private boolean clickIsImg(Bitmap bitmap,float moveX,float moveY){
		// 80x80 bitmaps are hit-tested by bounds alone; any other size needs a non-zero pixel. An
		// out-of-range coordinate makes getPixel throw, which is caught and counts as a miss.
		if(bitmap.getWidth()==bitmap.getHeight()&&bitmap.getHeight()==80){
			RectF rectF = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
			return rectF.contains(moveX, moveY);
		}else{
			try {
				L.i("Test","区域大小："+bitmap.getWidth()+"---"+bitmap.getHeight());
				int px=(int)moveX;
				int py=(int)moveY;
				if(bitmap.getPixel(px, py)==0){
					L.i("Test","透明区域："+px+"---"+moveY+"---"+ bitmap.getPixel(px, py));
					return false;
				}else{
					L.i("Test","非透明区域："+px+"---"+moveY+"---"+ bitmap.getPixel(px, py));
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	public static int getWantH() {
		return wantH;
	}

	public static int getWantW() {
		return wantW;
	}

	public interface DrawListener {
		void onDraw(Bitmap bitmap);
	}
    
/**
 * Public entry to redraw without changing any layer.
 */
public void Draw(){
        	onDraw();
    }
    
    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

	/**
	 * Replaces any existing listener. Delivery is posted to the view's thread. The first delivery
	 * sets scale to bitmap height over view height, e.g. 600/900 ≈ 0.667, which onDraw uses to
	 * convert drag offsets.
	 */
	public void setShowView(final ImageView showView) {
		setDrawListener(new DrawListener() {
			@Override
			public void onDraw(final Bitmap bitmap) {
				showView.post(new Runnable() {
					@Override
					public void run() {
						showView.setImageBitmap(bitmap);
						if(scale==0){
							scale = ( bitmap.getHeight()*1f)/(showView.getHeight());
							L.e("scale为：("+showView.getHeight()+" , "+bitmap.getHeight()+" , "+scale+")");
						}
					}
				});
			}
		});
	}

	/**
	 * moveingX/Y hold the offset of a drag in progress, movedX/Y the committed sum; nextData holds
	 * the alternate image of double-image and eye scenes.
	 */
	private class ViewDate{
    	Bitmap bitmap;
    	String fileName;
    	List<Integer> listFrom;
		List<Integer> listTo;
		List<List<Integer>> listTos;
		Bitmap clsBit;
		Bitmap clsBit2;
    	int sencePos;
    	int tabPos;
    	ImageInfo imgInf;
    	float[] colors;
		Boolean scale =false;
		Boolean colorChange =true;
		long time;
		ViewDate nextData;//用于存放可用存在两张照片切换的场景
		float moveingX=0;
		float moveingY=0;
		float movedX=0;
		float movedY=0;
	}
    
	private class ColorDate{
    	List<Integer> listTo;
    	List<List<Integer>> listTos;
    	String clsPath;
		Bitmap clsBit;
		Bitmap clsBit2;
    	
		/**
		 * An empty path leaves both sheets null, so white targets fall back to the gradient.
		 * Otherwise clsBit is the given file and clsBit2 the same name with ".png" replaced by
		 * "_.png".
		 */
		public ColorDate(List<Integer> listTo ,List<List<Integer>> listTos,String clsPath){
			this.listTo=listTo;
			this.listTos=listTos;
			this.clsPath=clsPath;
			if(TextUtils.isEmpty(clsPath)){
				return ;
			}
			clsBit= getBitmap(clsPath);
			clsBit2 = getBitmap(clsPath.replace(".png","_.png"));
		}
	}

	/**
	 * Stays 0 until setShowView's listener first runs.
	 */
	private float scale=0;

}
