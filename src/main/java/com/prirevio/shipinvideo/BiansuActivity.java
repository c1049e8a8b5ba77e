/*
 * Lets the user pick a video, shows its name, displayed resolution, duration and a thumbnail, then
 * re-times it at a chosen speed factor with EpEditor and registers the result as a MediaStore
 * video for playback. onClick drives everything: the picker result becomes a local path in
 * videoUrl, and the speed and audio buttons set indices that initbianbutton and initvoicebutton
 * turn into time_choose and PTTALL. execVideo passes these to EpEditor.changePTS and, on success,
 * records newoutPath and sets finish_able. Saving needs finish_able to be 1 and stores the
 * MediaStore Uri in vioUri, and playing needs both. vioUri, newoutPath and savePath are static, so
 * they outlive one activity instance and are shared with the static save helpers.
 */
package com.prirevio.shipinvideo;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirevio.Utils.UriUtils;
import com.prirevio.xinshipin.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BiansuActivity extends Activity implements View.OnClickListener{

	private TextView nbian_file;//选择的视频内容
	private ImageView nbian_icon1;//视频截图
	private Button btnbian_file;//选择视频
	private Button btnbian_exec;//开始变速
	private Button btnbian_save;//保存视频
	private Button btnbian_bofang;//播放视频
	/**
	 * Request code that onActivityResult matches to recognise the video picker's result.
	 */
	private static final int CHOOSE_FILE = 10;
	private Bitmap  zhanshimap;
	private String videoUrl;
	/**
	 * Set only by a successful saveVideoToSystemAlbum and cleared by each successful conversion,
	 * so play works only for output that has been saved.
	 */
	private static Uri vioUri=null;
	/**
	 * Output path of the last successful changePTS, read both by the save click and by copyFile
	 * inside saveVideoToSystemAlbum.
	 */
	private static String newoutPath;
	private static String savePath;
	private ProgressDialog mProgressDialog;
	private int lvD_width;//视频的宽度
	private int lvD_height;//视频的高度
	private float video_timer=0;//视频的时长
	private static Uri imageUri;//视频提取的uri
	private Button btnbian_ckone;
	private Button btnbian_cktwo;
	private Button btnbian_ckthree;
	private Button btnbian_ckfour;
	private Button btnbian_ckfive;
	private Button btnbian_cksix;
	private Button btnbian_ckseven;
	private Button btnbian_ckeight;

	private Button btnbian_ckon;
	private Button btnbian_ckoff;

	/**
	 * Index 0–7 of the highlighted speed button in layout order. The default 4 maps to factor 1 in
	 * initbianbutton.
	 */
	private int bian_choose=4;//默认变速是1
	/**
	 * Factor handed to changePTS. It starts at 0 but onCreate runs initbianbutton, which sets it
	 * to 1 before any click.
	 */
	private float time_choose=0;//默认变速是1
	private EpEditor.PTS PTTALL;//加速减速时变化的内容
	/**
	 * 0 selects EpEditor.PTS.VIDEO and 1 selects EpEditor.PTS.ALL in initvoicebutton. The default
	 * is 1.
	 */
	private int PTS_CHOOSE=1;//加速是否带着声音
	/**
	 * Starts at 0 and is only ever set to 1, on a successful conversion. After one success, a
	 * later failure leaves it at 1, and save still uses the earlier newoutPath.
	 */
	private int finish_able=0;//是否完成变速

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always count as the first of two.
	 */
	private long mExitTime = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biansu);
		initView();
		initbianbutton();//变速初始化按钮
		initvoicebutton();//加速是否需要变速按钮选择初始化
	}

	/**
	 * Binds the views, registers this activity as the click listener for all fourteen buttons, and
	 * prepares a 0–100 progress dialog. The user cannot cancel the dialog, so only the conversion
	 * callbacks dismiss it.
	 */
	private void initView() {
		// 获得布局文件
		nbian_file =findViewById(R.id.nbian_file);
		nbian_icon1 =findViewById(R.id.nbian_icon1);
		btnbian_file =findViewById(R.id.btnbian_file);
		btnbian_exec =findViewById(R.id.btnbian_exec);
		btnbian_save =findViewById(R.id.btnbian_save);
		btnbian_bofang =findViewById(R.id.btnbian_bofang);

		btnbian_ckone=findViewById(R.id.btnbian_ckone);
		btnbian_cktwo=findViewById(R.id.btnbian_cktwo);
		btnbian_ckthree=findViewById(R.id.btnbian_ckthree);
		btnbian_ckfour=findViewById(R.id.btnbian_ckfour);
		btnbian_ckfive=findViewById(R.id.btnbian_ckfive);
		btnbian_cksix=findViewById(R.id.btnbian_cksix);
		btnbian_ckseven=findViewById(R.id.btnbian_ckseven);
		btnbian_ckeight=findViewById(R.id.btnbian_ckeight);

		btnbian_ckon=findViewById(R.id.btnbian_ckon);
		btnbian_ckoff=findViewById(R.id.btnbian_ckoff);

		btnbian_file.setOnClickListener(this);
		btnbian_exec.setOnClickListener(this);
		btnbian_save.setOnClickListener(this);
		btnbian_bofang.setOnClickListener(this);

		btnbian_ckone.setOnClickListener(this);
		btnbian_cktwo.setOnClickListener(this);
		btnbian_ckthree.setOnClickListener(this);
		btnbian_ckfour.setOnClickListener(this);
		btnbian_ckfive.setOnClickListener(this);
		btnbian_cksix.setOnClickListener(this);
		btnbian_ckseven.setOnClickListener(this);
		btnbian_ckeight.setOnClickListener(this);

		btnbian_ckon.setOnClickListener(this);
		btnbian_ckoff.setOnClickListener(this);

		//进度条
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setTitle("正在处理");
	}

	@Override
	public void onClick(View v) {
		// Each of the eight speed buttons stores its index and re-runs initbianbutton, which moves
		// the highlight and updates time_choose. The two audio buttons do the same through
		// initvoicebutton.
		switch (v.getId()) {
			case R.id.btnbian_ckone:
				bian_choose=0;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_cktwo:
				bian_choose=1;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_ckthree:
				bian_choose=2;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_ckfour:
				bian_choose=3;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_ckfive:
				bian_choose=4;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_cksix:
				bian_choose=5;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_ckseven:
				bian_choose=6;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_ckeight:
				bian_choose=7;
				initbianbutton();//变速初始化按钮
				break;
			case R.id.btnbian_ckon:
				PTS_CHOOSE=0;
				initvoicebutton();//加速是否需要变速按钮选择初始化
				break;
			case R.id.btnbian_ckoff:
				PTS_CHOOSE=1;
				initvoicebutton();//加速是否需要变速按钮选择初始化
				break;
			case R.id.btnbian_file://选择文件
				chooseFile();
				break;
			case R.id.btnbian_exec://开始变速
				execVideo();
				break;
			case R.id.btnbian_save://文件保存
				// Save is allowed only after a conversion has succeeded. A successful save sets
				// vioUri, which unlocks the play button.
				if(finish_able==1){
					Toast.makeText(this, "路径:"+newoutPath, Toast.LENGTH_SHORT).show();
					File newtv=new File(newoutPath);
					saveVideoToSystemAlbum(newtv,BiansuActivity.this);//调用视频保存函数
				}else{
					Toast.makeText(this, "没有合成的视频文件！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnbian_bofang://视频播放
				// Playback is handed to another app through the MediaStore Uri rather than the raw
				// file path.
				if(vioUri!=null&&finish_able==1){
					Intent uv = new Intent(Intent.ACTION_VIEW);
					uv.setDataAndType(vioUri, "video/mp4");
					startActivity(uv);
				}else{
					Toast.makeText(this, "请先保存合成的文件！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * 选择视频文件
	 */
	private void chooseFile() {
		// CATEGORY_OPENABLE asks for a Uri that can be opened as a stream, which the Android 10
		// copy in AAuriToFileApiQ relies on.
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, CHOOSE_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CHOOSE_FILE:
				// A cancelled pick leaves videoUrl and the preview unchanged.
				if (resultCode == RESULT_OK) {
					Uri videoUri;
					// On Android 10 and later the picked content is copied into app storage and
					// videoUrl points at that copy. On older versions the path is resolved from
					// the Uri.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) { //安卓10以上的视频uri提取
						videoUri = data.getData();
						File temtp = AAuriToFileApiQ(videoUri, this);//安卓10以上的视频缓存
						if (temtp == null) {//复制失败，当作没有选择
							break;
						}
						videoUrl = temtp.getPath();//安卓10以上视频的路径
					}else {
						videoUri= data.getData();
						videoUrl = UriUtils.getPath(this, data.getData());//安卓10以下视频的路径
					}
					// The display name comes from the picked Uri itself, not from videoUrl, so the
					// original name is shown even when videoUrl points at the cache copy.
					Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
					int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);//该处为显示在界面的原始名称
					cursor.moveToFirst();
					String yuan_name=cursor.getString(column_index);
					cursor.close();
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(videoUrl);
					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获取分辨率等信息
					String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					String orientation=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//获取视频旋转角度
					// Duration metadata is in milliseconds, so "12500" becomes 12.5 seconds.
					video_timer = Integer.parseInt(duration);//视频时长
					video_timer=video_timer/1000;//由毫秒变成秒数
					// A rotation of 90 or 270 swaps width and height, so a 1920×1080 clip
					// tagged 90 is shown as 1080 wide by 1920 high. Any other rotation keeps the
					// stored order.
					if("90".equals(orientation)||"270".equals(orientation)){//只考虑了竖屏视频拍摄情况
						lvD_width=Integer.parseInt(height);
						lvD_height=Integer.parseInt(width);
					}else{
						lvD_width=Integer.parseInt(width);
						lvD_height=Integer.parseInt(height);
					}
					nbian_file.setText("名称 ："+yuan_name+"\n分辨率："+"宽 ×"+lvD_width+"    高 ×"+lvD_height+"\n时长："+video_timer+"秒");
					// 1,000,000 microseconds is one second into the clip. OPTION_CLOSEST_SYNC
					// takes the nearest key frame rather than decoding an exact frame.
					Bitmap bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					try {
						retriever.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The frame is first re-encoded to keep it under the size limit in
					// compressImage, then scaled to the fixed preview width.
					Bitmap bitmap2 = compressImage(bitmap);
					zhanshimap=tupan1File(bitmap2);
					nbian_icon1.setImageBitmap(zhanshimap);
				}
				break;
		}
	}

	//变速初始化按钮
	private void initbianbutton() {
		switch (bian_choose) {
			case 0:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				time_choose=0.25f;
				break;
			case 1:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				time_choose=0.35f;
				break;
			case 2:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				time_choose=0.5f;
				break;
			case 3:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				time_choose=0.75f;
				break;
			case 4:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				time_choose=1;
				break;
			case 5:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				time_choose=2;
				break;
			case 6:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				time_choose=3;
				break;
			case 7:
				btnbian_ckone.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cktwo.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckthree.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfour.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckfive.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_cksix.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckseven.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckeight.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				time_choose=4;
				break;
		}
	}

	//加速是否需要变速按钮选择初始化
	private void initvoicebutton() {
		switch (PTS_CHOOSE) {
			case 0:
				PTTALL= EpEditor.PTS.VIDEO;
				btnbian_ckon.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnbian_ckoff.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				break;
			case 1:
				PTTALL= EpEditor.PTS.ALL;
				btnbian_ckon.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				btnbian_ckoff.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				break;
		}
	}

	/**
	 * Needs a picked video. It shows the progress dialog, ensures the output directory exists, and
	 * starts an asynchronous changePTS on videoUrl using the current time_choose and PTTALL.
	 */
	private void execVideo() {
		if(null==videoUrl||"".equals(videoUrl)){
			Toast.makeText(this, "选择一个视频", Toast.LENGTH_SHORT).show();
		}else{
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){ //安卓10及以上
				// Android 10 and later write into the app's own Movies directory. Older versions
				// write into a folder at the root of external storage.
				savePath=getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath()+"/";
			}else{//安卓10以下
				savePath=Environment.getExternalStorageDirectory().getPath()+"/AAMedia/";
			}
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// A millisecond timestamp keeps successive outputs from overwriting each other, since
			// each run creates a new file.
			String fileName = System.currentTimeMillis() + "a.mp4";//以当前时间搓作为视频的名称
			String outPath = savePath + fileName;
			EpEditor.changePTS(videoUrl, outPath, time_choose,PTTALL, new OnEditorListener() {
				@Override
				public void onSuccess() {
					mProgressDialog.dismiss();
					newoutPath=outPath;
					finish_able=1;//合成视频成功，此项设为1，可以保存文件等操作
					vioUri=null;//合成的文件还没有保存的时候，不能进行播放操作。
				}
				@Override
				public void onFailure() {
					mProgressDialog.dismiss();
				}
				@Override
				public void onProgress(float progress) {
					// Progress is scaled by 100 to fit the dialog's 0–100 range, so 0.37 is shown
					// as 37.
					mProgressDialog.setProgress((int) (progress * 100));
				}

			});
		}
	}

	//视频保存函数部分 开始
	public static ContentValues getVideoContentValues(File file, long timeMillis) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, "a999.mp4");//a999.mp4至始至终是一样的，是相同的名称
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "a999.mp4");//a999.mp4至始至终是一样的，是相同的名称
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis);
		values.put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis / 1000);//秒
		values.put(MediaStore.Video.Media.DATE_ADDED, timeMillis / 1000);//秒
		values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Video.Media.SIZE, file.length());
		return values;
	}

	/**
	 * Inserts a MediaStore row for the file. Below Android 10, or with a target SDK under 29, the
	 * row only refers to the file through its DATA column. A media-scan broadcast follows, and
	 * vioUri is updated only on success. Any other exception returns false and leaves vioUri as it
	 * was.
	 */
	public static boolean saveVideoToSystemAlbum(File Vfile, Context context) { //将合成的视频保存到系统
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = getVideoContentValues(Vfile, System.currentTimeMillis());
			Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			// On Android 10 and later with a target SDK of 29 or more, the bytes are copied into
			// the new MediaStore entry through its output stream. The copy always reads the static
			// newoutPath, not Vfile. A failed copy removes the empty entry, and the method returns
			// false.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){//安卓10以上需要先复制到系统，然后再播放
				if(context.getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.Q){
					try {
						OutputStream out = context.getContentResolver().openOutputStream(uri);
						if (!copyFile(newoutPath, out)) {
							throw new IOException("copy failed: " + newoutPath);
						}
					} catch (IOException e) {
						e.printStackTrace();
						resolver.delete(uri, null, null);
						return false;
					}
				}
			}
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			vioUri=uri;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//视频保存函数部分 结束

	/**
	 *  复制单个文件到输出流
	 * @param oldPath  原文件路径
	 * @param out  目标输出流
	 * @return  复制成功返回true
	 */
	public static boolean copyFile(String oldPath, OutputStream out) {
		try (out) {
			int bytesum = 0;
			int byteread = 0;
			// Both streams are closed whether or not the copy completes. If the file is missing,
			// the method returns false.
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				try (InputStream inStream = new FileInputStream(oldPath)) { // 读入原文件
					// The file is copied in chunks of up to 1444 bytes, so a 3000-byte file is
					// written as 1444, 1444 and 112 bytes. bytesum holds the running total.
					byte[] buffer = new byte[1444];
					while ( (byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						System.out.println(bytesum); 

						out.write(buffer, 0, byteread);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 视频文件适应新系统部分。
	 */
	@SuppressLint("NewApi")
	public static File AAuriToFileApiQ(Uri uri,Context context) {
		File file = null;
		if (uri == null) {
			return file;
		}
		// A file Uri is used in place. A content Uri is copied into the app's Pictures directory
		// under one fixed base name, so each pick overwrites the previous copy.
		if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
			file = new File(uri.getPath());
		} else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			ContentResolver contentResolver = context.getContentResolver();
			// The extension is taken from the MIME type that the content resolver reports for the
			// Uri.
			String displayName = "123."+ MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
			File cache = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), displayName);
			try (InputStream is = contentResolver.openInputStream(uri);
				 FileOutputStream fos = new FileOutputStream(cache)) {
				FileUtils.copy(is, fos);
				file = cache;
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Builds a command line that cuts the first six seconds of videoUrl and runs it through
	 * EpEditor.execCmd. The callbacks are empty, so nothing reports the result. It also overwrites
	 * the static savePath that execVideo sets.
	 */
	private void MP3mergeVOICE() {
		savePath=getExternalFilesDir(Environment.DIRECTORY_MOVIES) .getPath();
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName1 = System.currentTimeMillis() + "a.mp4";
		String MP3outPath = savePath+ fileName1;
		String cmd="-i "+videoUrl+" -ss 0 -t 6 "+MP3outPath;//从0秒开始截取，时长为6秒；
		EpEditor.execCmd(cmd, 6, new OnEditorListener() {
			@Override
			public void onSuccess() {

			}
			@Override
			public void onFailure() {

			}
			@Override
			public void onProgress(float progress) {

			}
		});
	}

	//图片压缩部分
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 4096) {
			baos.reset();//清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos); //这里压缩options%，把压缩后的数据存放到baos中
			options -=10;//每次都减少10
			if(options<=10){
				break;
			}
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

		return bitmap;
	}

	//图片缩略图操作，强制等比例缩放。
	private Bitmap tupan1File(Bitmap pDbitmap) {
		int pBw=480;//设置统一宽度
		int pd_w = pDbitmap.getWidth();// 图片的原始的宽度
		int pd_h = pDbitmap.getHeight();// 图片的原始高度
		int pBh=pBw*pd_h/pd_w;//等比例缩放
		Bitmap OLTMmap = Bitmap.createScaledBitmap(pDbitmap, pBw, pBh, false);
		return OLTMmap;
	}

	/**
	 * 按两次返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				Toast.makeText(BiansuActivity.this, "再点击一次返回主界面", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else
			{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
