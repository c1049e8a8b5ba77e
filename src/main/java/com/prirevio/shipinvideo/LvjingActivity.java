/*
 * Lets the user pick a video, shows its details and a preview frame, overlays a chosen picture on
 * that preview, and then has EpEditor draw the picture over the whole video before saving the
 * result to the system video collection. Every step works through fields on this activity.
 * onActivityResult sets videoUrl, lvD_width, lvD_height and zhanshimap. An icon tap writes the
 * overlay PNG and stores its path in newtupian. A successful execVideo sets newoutPath and
 * finish_save. saveVideoToSystemAlbum sets LvjingUri. So a video must be chosen before icons or
 * the run respond, a run must succeed before saving, and a save must happen before play.
 */
package com.prirevio.shipinvideo;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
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
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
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

//
//添加滤镜
//
public class LvjingActivity extends Activity implements  View.OnClickListener {

    /**
     * Request code for the picker started in chooseFile; onActivityResult returns early for any
     * other code.
     */
    private static final int CHOOSE_FILE = 10;
	private Button btnlv_file,btnlv_exec,btnlv_save,btnlv_bofang,btnlv_meitu, btnlv_wenzi;
    private TextView nlv_file;
    /**
     * Static, so the value outlives this activity instance; saveVideoToSystemAlbum sets it to the
     * inserted MediaStore row, and the play button needs it non-null.
     */
    private static Uri LvjingUri= null;
	/**
	 * lvD_width and lvD_height are the video's display size after rotation is applied; they choose
	 * the portrait or landscape overlay and size the overlay PNG and the EpDraw. finish_save
	 * becomes 1 only in the success callback of a run and stays 1 for the rest of this instance.
	 */
	private int lvD_width,lvD_height,finish_save = 0;
	/**
	 * Duration in seconds: the metadata milliseconds divided by 1000, so 65432 becomes 65.432;
	 * only shown in the info text.
	 */
	private float video_timer = 0;

    /**
     * The overlay as last written to the PNG: the raw decoded resource for icons 1 to 3, or a
     * video-sized canvas from video_holdmap for icons 4 to 11.
     */
    private Bitmap  videbitmapd;
    /**
     * zhanshimap is the preview frame scaled to fit lvj_icon1, and every overlay preview is drawn
     * on top of it; reallvjingmap is that composited preview and onetemp the overlay resource just
     * decoded.
     */
    private  Bitmap reallvjingmap, zhanshimap , onetemp = null;
    /**
     * videoUrl is a readable file path of the chosen video, a private copy on Android 10 and
     * above; while it is null, every icon and the run refuse to act. newtupian is the overlay PNG
     * path handed to EpDraw.
     */
    private String  videoUrl, newtupian;
    /**
     * Static so that the static saveVideoToSystemAlbum can read newoutPath, which is set only when
     * a run succeeds; savePath is the output folder chosen per SDK in execVideo.
     */
    private static String savePath,newoutPath;

	/**
	 * 0 selects the first overlay set (lvjing00 to lvjing10, hlj00 to hlj10), 1 the second
	 * (lvjing11 to lvjing21, hlj11 to hlj21); set only by the two mode buttons.
	 */
	private int moshi_flag = 0;

	/**
	 * Horizontal 0 to 100 dialog fed by EpEditor progress; it cannot be cancelled, so it stays up
	 * until the success or failure callback dismisses it.
	 */
	private ProgressDialog mProgressDialog;
    private ImageView lvj_icon1,tunlv_icon1,tunlv_icon2,tunlv_icon3,tunlv_icon4,tunlv_icon5,tunlv_icon6;
    private ImageView tunlv_icon7,tunlv_icon8,tunlv_icon9,tunlv_icon10,tunlv_icon11,tunlv_icon12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lvjing);
        // Must run before the listeners below, because it fills the icon fields they are attached
        // to.
        initView();

		// Icons 1 to 11 share one pattern: pick a resource by mode and orientation (portrait only
		// when width is less than height, so a square video takes the landscape overlay), build a
		// preview, write the overlay PNG and keep its path for execVideo.
		tunlv_icon1.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing00);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj00 );
						}
					} else {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing11);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj11);
						}

					}
					// Stretches the overlay to the preview's exact width and height, ignoring its
					// aspect ratio.
					reallvjingmap = busuofangtupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					// The raw resource is written as is; its own size does not matter because
					// execVideo draws the PNG at lvD_width by lvD_height, stretching it the same
					// way the preview did.
					videbitmapd = onetemp;
					// LVjingFile reuses one file name, so each tap overwrites the previous overlay
					// and only the latest choice reaches the run.
					File LtempPhoto = LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 1 with the second resource pair of each set.
		tunlv_icon2.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing01);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj01);
						}
					}
					else
					{
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing12);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj12);
						}
					}
					reallvjingmap = busuofangtupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = onetemp;
					File LtempPhoto =  LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 1 with the third resource pair.
		tunlv_icon3.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing02);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj02);
						}
					}
					else
					{
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing13);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj13);
						}
					}
					reallvjingmap = busuofangtupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = onetemp;
					File LtempPhoto =  LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Icons 4 to 11 scale the overlay to the width while keeping its aspect ratio, rather than
		// stretching it.
		tunlv_icon4.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing03);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj03);
						}
					}
					else
					{
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing14);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj14);
						}
					}

					// Composites the preview with the overlay pinned to the top edge, scaled to
					// the preview width.
					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					// video_holdmap places the overlay on a transparent canvas of the video's own
					// size by the same width rule, so the PNG matches what the preview shows.
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto =  LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 4 with the fifth resource pair.
		tunlv_icon5.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing04);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj04);
						}
					}
					else
					{
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing15);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj15);
						}
					}

					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto =  LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 4 with the sixth resource pair.
		tunlv_icon6.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing05);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj05);
						}
					}
					else
					{
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing16);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj16);
						}
					}

					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto =  LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 4 with the seventh resource pair.
		tunlv_icon7.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing06);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj06);
						}
					}
					else
					{
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing17);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj17);
						}
					}

					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto =  LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 4 with the eighth resource pair.
		tunlv_icon8.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing07);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj07);
						}
					}
					else
					{
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing18);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj18);
						}
					}

					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto =  LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 4 with the ninth resource pair.
		tunlv_icon9.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing08);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj08);
						}
					} else {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing19);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj19);
						}

					}
					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto = LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 4 with the tenth resource pair.
		tunlv_icon10.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing09);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj09);
						}
					} else {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing20);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj20);
						}
					}
					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto = LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same flow as icon 4 with the eleventh resource pair.
		tunlv_icon11.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					if (moshi_flag == 0) {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing10);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj10);
						}
					}else {
						if (lvD_width < lvD_height) {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.lvjing21);
						} else {
							onetemp = BitmapFactory.decodeResource(LvjingActivity.this.getResources(), R.drawable.hlj21);
						}
					}
					reallvjingmap = tupanlvjing(zhanshimap, onetemp);
					lvj_icon1.setImageBitmap(reallvjingmap);
					videbitmapd = video_holdmap(onetemp);
					File LtempPhoto = LVjingFile(videbitmapd);
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

		tunlv_icon12.setOnClickListener(new  View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (videoUrl !=null ) {
					// The last icon shows the frame with no overlay. The file written is a fully
					// transparent picture at the video's size, so the run draws nothing over it.
					lvj_icon1.setImageBitmap(zhanshimap);
					// Writing this file replaces any earlier overlay at the shared path, so a
					// previously chosen overlay no longer reaches the run.
					File LtempPhoto = LVjingFile(Bitmap.createBitmap(lvD_width, lvD_height, Bitmap.Config.ARGB_8888));
					newtupian = LtempPhoto.getPath();
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"没有添加的视频！:", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	 /**
	  * Binds the views, sends the six buttons to this activity's onClick and sets up the progress
	  * dialog; the icon listeners are attached afterwards in onCreate.
	  */
	 private void initView() {
		nlv_file = findViewById(R.id.nlv_file);
		lvj_icon1 = findViewById(R.id.lvj_icon1);

        btnlv_file = findViewById(R.id.btnlv_file);
        btnlv_exec = findViewById(R.id.btnlv_exec);
        btnlv_save = findViewById(R.id.btnlv_save);
        btnlv_bofang = findViewById(R.id.btnlv_bofang);

		btnlv_meitu = findViewById(R.id.btnlv_meitu);
		btnlv_wenzi= findViewById(R.id.btnlv_wenzi);

        btnlv_file.setOnClickListener(this);
        btnlv_exec.setOnClickListener(this);
        btnlv_save.setOnClickListener(this);
        btnlv_bofang.setOnClickListener(this);

		btnlv_meitu.setOnClickListener(this);
		btnlv_wenzi.setOnClickListener(this);

		tunlv_icon1 = findViewById(R.id.tunlv_icon1);
		tunlv_icon2 = findViewById(R.id.tunlv_icon2);
		tunlv_icon3 = findViewById(R.id.tunlv_icon3);
		tunlv_icon4 = findViewById(R.id.tunlv_icon4);
		tunlv_icon5 = findViewById(R.id.tunlv_icon5);
		tunlv_icon6 = findViewById(R.id.tunlv_icon6);
		tunlv_icon7 = findViewById(R.id.tunlv_icon7);
		tunlv_icon8 = findViewById(R.id.tunlv_icon8);
		tunlv_icon9 = findViewById(R.id.tunlv_icon9);
		tunlv_icon10 = findViewById(R.id.tunlv_icon10);
		tunlv_icon11 = findViewById(R.id.tunlv_icon11);
		tunlv_icon12 = findViewById(R.id.tunlv_icon12);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在处理");
    }

	@Override
	public void onClick(View v) {
		// The mode buttons only swap thumbnails and highlight one button; they leave newtupian
		// alone, so an overlay already chosen stays in effect until another icon is tapped.
		switch (v.getId())
		{
			case R.id.btnlv_meitu:
				moshi_flag=0;
				tunlv_icon1.setImageResource(R.drawable.ljslt00);
				tunlv_icon2.setImageResource(R.drawable.ljslt01);
				tunlv_icon3.setImageResource(R.drawable.ljslt02);
				tunlv_icon4.setImageResource(R.drawable.ljslt03);
				tunlv_icon5.setImageResource(R.drawable.ljslt04);
				tunlv_icon6.setImageResource(R.drawable.ljslt05);
				tunlv_icon7.setImageResource(R.drawable.ljslt06);
				tunlv_icon8.setImageResource(R.drawable.ljslt07);
				tunlv_icon9.setImageResource(R.drawable.ljslt08);
				tunlv_icon10.setImageResource(R.drawable.ljslt09);
				tunlv_icon11.setImageResource(R.drawable.ljslt10);
				// Icon 12 keeps the same thumbnail in both modes because it applies no overlay.
				tunlv_icon12.setImageResource(R.drawable.lvjinglt09);
				btnlv_meitu.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnlv_wenzi.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				break;

			case R.id.btnlv_wenzi:
				moshi_flag=1;
				tunlv_icon1.setImageResource(R.drawable.ljslt11);
				tunlv_icon2.setImageResource(R.drawable.ljslt12);
				tunlv_icon3.setImageResource(R.drawable.ljslt13);
				tunlv_icon4.setImageResource(R.drawable.ljslt14);
				tunlv_icon5.setImageResource(R.drawable.ljslt15);
				tunlv_icon6.setImageResource(R.drawable.ljslt16);
				tunlv_icon7.setImageResource(R.drawable.ljslt17);
				tunlv_icon8.setImageResource(R.drawable.ljslt18);
				tunlv_icon9.setImageResource(R.drawable.ljslt19);
				tunlv_icon10.setImageResource(R.drawable.ljslt20);
				tunlv_icon11.setImageResource(R.drawable.ljslt21);
				tunlv_icon12.setImageResource(R.drawable.lvjinglt09);
				btnlv_wenzi.setBackground(getResources().getDrawable(R.drawable.bg_main_loop));
				btnlv_meitu.setBackground(getResources().getDrawable(R.drawable.hvideo_listback));
				break;

			case R.id.btnlv_file:
				chooseFile();
				break;

			case  R.id.btnlv_exec:
				execVideo();
				break;

			case R.id.btnlv_save:
				// Saving is allowed only after a run has succeeded, since newoutPath is unset
				// before that.
				if (finish_save == 1) {
					Toast.makeText(LvjingActivity.this,"路径:" + newoutPath, Toast.LENGTH_SHORT).show();
					File newtv=new File(newoutPath);
					// The File gives the row its name, path and size; on Android 10 and above the
					// bytes copied come from newoutPath, which names the same output here.
					saveVideoToSystemAlbum(newtv,LvjingActivity.this);
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"文件没有编译完成！:", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btnlv_bofang:
				// Play needs both a finished run and a completed save, because it opens the
				// MediaStore URI and not the output path.
				if (finish_save == 1 && LvjingUri != null ) {
					Intent uv = new Intent(Intent.ACTION_VIEW);
					// Hands the saved video to whichever app the system resolves for that type.
					uv.setDataAndType(LvjingUri, "video/mp4");
					startActivity(uv);
				}
				else
				{
					Toast.makeText(LvjingActivity.this,"文件没有保存！:", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a
	 * stream, which the Android 10 copy path depends on.
	 */
	private void chooseFile() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, CHOOSE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes and cancelled picks are ignored, so data is only read
        // after RESULT_OK.
        if (requestCode != CHOOSE_FILE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)   //AndroidQ 新版本适配
        {   uri = data.getData();
            // 把选中的视频拷贝到应用自己的目录后再读取
            File copied = AAuriToFileApiQ(uri,this);
            if (copied == null) { // 复制失败，当作没有选择
                return;
            }
            // From here on the video is read through this file path, not through the URI.
            videoUrl = copied.getPath();
        }
        else
        {
            uri = data.getData();
            // On older versions the path is resolved from the content URI by UriUtils instead of
            // copying the file.
            videoUrl = UriUtils.getPath(this,uri);
        }
        // 查询所选文件的信息
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // The query is only used to read the display name for the info text; it expects at
            // least one row.
            int column_index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME); //源文件名称
            cursor.moveToFirst();
            String yuan_name = cursor.getString(column_index);
            cursor.close();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Metadata is read from the file path, so the path must be readable by this process.
            retriever.setDataSource(videoUrl);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // parseInt needs a whole-number string; for 65432 ms the next line gives 65.432
            // seconds.
            video_timer = Integer.parseInt(duration);
            video_timer = video_timer / 1000;
            // A rotation tag of "90" or "270" swaps the stored width and height, so a
            // 1920x1080 clip tagged 90 is treated as 1080x1920 portrait. Any other value, or none,
            // keeps the stored order. Every later portrait/landscape choice depends on these two
            // fields.
            if ("90".equals(orientation) || "270".equals(orientation))
            {
                lvD_width = Integer.parseInt(height);
                lvD_height = Integer.parseInt(width);
            }
            else
            {
                lvD_width = Integer.parseInt(width);
                lvD_height = Integer.parseInt(height);
            }
            nlv_file.setText("名称 ：" + yuan_name +"\n分辨率：宽 ×" + lvD_width +"    高 ×" + lvD_height +"\n时长：" +video_timer +"秒");
            // getFrameAtTime takes microseconds, so this asks for the sync frame closest to 3
            // seconds in.
            Bitmap bitmap = retriever.getFrameAtTime(3000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            try {
                // Frees the retriever once duration, size and the frame have been read; the catch
                // handles the checked IOException it declares.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
			// The frame is passed through compressImage, then scaled by tupan1File using the
			// rotated size, which needs lvj_icon1 to have a non-zero laid-out size.
			Bitmap bitmap2 = compressImage(bitmap);
			zhanshimap = tupan1File(bitmap2);
            lvj_icon1.setImageBitmap(zhanshimap);
            Toast.makeText(LvjingActivity.this,"时间:" + duration  +" 宽:" +  lvD_width + " 高:" + lvD_height+" 屏幕:" + orientation, Toast.LENGTH_SHORT).show();
    }

	private void execVideo()
	{
		// Both null and the empty string count as no video chosen.
		if (videoUrl == null || "".equals(videoUrl)) {
			Toast.makeText(this, "选择一个视频", Toast.LENGTH_SHORT).show();
			return;
		}
		EpVideo epVideo = new EpVideo(videoUrl);
		// newtupian points to the overlay PNG chosen from an icon. It is drawn at the origin with
		// the video's width and height; before any icon is tapped nothing is drawn.
		if (newtupian != null) {
			// Drawn at the origin and sized to the full frame, so the PNG is stretched to exactly
			// the video's width and height.
			EpDraw epDraw = new EpDraw(newtupian, 0, 0, lvD_width, lvD_height, false);
			epVideo.addDraw(epDraw);
		}
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)    //AndroidQ 新版本适配
		{
			// On Android 10 and above the output goes to the app's own Movies folder; older
			// versions use a folder on shared storage.
			savePath = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath()+"/";
		}
		else
		{
			savePath = Environment.getExternalStorageDirectory().getPath() + "/AAMedia/";
		}
		// 保存目录不存在时创建
		File file = new File(savePath);
		if (!file.exists())
		{
			// mkdirs also creates any missing parent folders.
			file.mkdirs();
		}

		// The current time in milliseconds followed by a.mp4 gives each run a new file name, so
		// earlier outputs are not overwritten.
		String fileName = System.currentTimeMillis() + "a.mp4";
		String outPath = savePath + fileName;
		// The dialog is closed on either outcome; only success records the path and enables save
		// and play.
		EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new OnEditorListener() {
			@Override
			public void onSuccess() {
				mProgressDialog.dismiss();
				// outPath is captured from this call, so the latest successful run is what gets
				// saved.
				newoutPath = outPath;
				finish_save=1;
			}

			@Override
			public void onFailure() {
				mProgressDialog.dismiss();
			}

			@Override
			public void onProgress(float progress) {
				// Scales the fraction to the dialog's 0 to 100 range by truncation, so 0.437 shows
				// 43.
				mProgressDialog.setProgress((int) (progress * 100));
			}
		});
	}

	/* ============================  下面是处理保存至相册的操作  ================================  */
	public static ContentValues getVideoContentValues(File file, long timeMillis)
	{
		// Builds the MediaStore row for a finished video from the file's name, path and current
		// size.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, file.getName());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// One timestamp fills the taken (milliseconds), modified and added (seconds) columns.
		values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis);
		values.put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis / 1000);
		values.put(MediaStore.Video.Media.DATE_ADDED, timeMillis / 1000);
		// The absolute path in DATA is the only link to the file when the bytes are not copied
		// through the URI.
		values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		// length() is read at call time and is 0 if the file does not exist.
		values.put(MediaStore.Video.Media.SIZE, file.length());
		return values;
	}

	/**
	 * Returns true once the row is inserted and, on Android 10 and above, filled with the video
	 * bytes; any exception on the way, such as a failed insert, gives false.
	 */
	public static boolean saveVideoToSystemAlbum(File file, Context context)
	{
		try {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = getVideoContentValues(file, System.currentTimeMillis());
			Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			// The bytes are written through the content URI only when both the device and the
			// target SDK are 29 or above. Otherwise only the row with the file path is inserted
			// and a scan is broadcast. A failed copy removes the empty entry, and nothing is saved.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q)
			{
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
			// Recorded for the play button, then a media scan broadcast is sent for the new row.
			LvjingUri	= uri;
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			return true;
		} catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public static boolean copyFile(String oldPath, OutputStream out)
	{
		// Holds the size of the last read; -1 ends the loop.
		int byteread = 0;
		// The stream passed in is closed here whether or not the copy completes, so the caller
		// must not use it afterwards. The result is false when the source file does not exist or
		// the copy fails.
		try (out)
		{
			File oldfile = new File(oldPath);
			if (oldfile.exists())
			{
				try (InputStream inStream = new FileInputStream(oldPath))
				{
					int bytesum = 0;
					// Reads in 1444-byte chunks and writes exactly the count read; a 3000-byte
					// file goes as 1444, 1444 and 112 bytes. bytesum is only a running total that
					// gets printed.
					byte[] buffer = new byte[1444];
					while ( (byteread = inStream.read(buffer)) != -1)
					{
						bytesum += byteread;
						System.out.println(bytesum);
						out.write(buffer, 0, byteread);
					}
				}
				// Reached only after the whole source has been written; the input stream is closed
				// by its try block first.
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

    /**
     * A file URI gives its path directly. A content URI is copied into the app's Pictures folder
     * under the fixed base name with an extension taken from its MIME type, so video/mp4 becomes
     * 123.mp4 and each pick overwrites the last copy. The result is null for a null URI, any other
     * scheme or a failed copy. FileUtils.copy needs API 29, and the only caller uses this on
     * Android 10 and above.
     */
    @SuppressLint("NewApi")
    public static File AAuriToFileApiQ(Uri uri, Context context)
    {
        File file = null;
        if (uri == null) return file;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            // 把文件保存到沙盒
            ContentResolver contentResolver = context.getContentResolver();
            String displayName ="123."+ MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));

            File cache = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), displayName);
            try (InputStream is = contentResolver.openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(cache)) {
                FileUtils.copy(is, fos);
                file = cache;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Saves the bitmap as a PNG under one fixed name in the app's Pictures folder, so each call
     * replaces the previous overlay. PNG is lossless, so the quality argument has no effect. A
     * write failure is only logged, and the same File is still returned.
     */
    public File LVjingFile(Bitmap bmp) {
        String fileName = "661c.png";
        File myCaptureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        try (OutputStream os = new FileOutputStream(myCaptureFile)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (Exception e) {
            Log.e("TAG", "", e);
        }
        return myCaptureFile;
    }

	/**
	 * Encodes the frame as JPEG at quality 100, and while the result is over 4096 KiB re-encodes
	 * it at 100, 90 and so on, stepping down by 10. The loop stops after the quality-20 pass at
	 * the latest, because the check that follows it breaks once options falls to 10. The bytes are
	 * then decoded into a new bitmap.
	 */
	public static Bitmap compressImage(Bitmap image) {       //图片压缩
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while ( baos.toByteArray().length / 1024  > 4096) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
			if (options <= 10) {
				break;
			}
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * Fits the frame into lvj_icon1 while keeping the video's aspect ratio. Landscape and square
	 * videos fill the view width: a 1000-pixel-wide view and a 1920x1080 video give 1000x562 after
	 * integer division. Portrait videos fill the view height: an 800-pixel-high view and a
	 * 1080x1920 video give 450x800.
	 */
	private Bitmap tupan1File(Bitmap pDbitmap)    //图片处理
	{
		int lvjwidth = lvj_icon1.getWidth();
		int lvjheight = lvj_icon1.getHeight();
		Bitmap OLTMmap;
		int pd_w,pd_h;
		if (lvD_width > lvD_height   ||  lvD_width == lvD_height){
			pd_h = lvjwidth * lvD_height / lvD_width;   //高
			pd_w = lvjwidth;   //宽
		}
		else {
			pd_h = lvjheight;   //高
			pd_w = lvD_width * lvjheight / lvD_height;    //宽
		}
		OLTMmap = Bitmap.createScaledBitmap(pDbitmap, pd_w, pd_h, false);
		return OLTMmap;
	}

	/**
	 * Returns a new bitmap the size of the preview, with the overlay stretched over all of it; a
	 * 1000x562 preview gets the overlay at exactly 1000x562 whatever its own shape.
	 */
	private Bitmap  busuofangtupanlvjing(Bitmap dispbitmap, Bitmap lvjingbitmap)    //铺满效果处理显示滤镜
	{
		int pd_w = dispbitmap.getWidth();
		int pd_h = dispbitmap.getHeight();
		Bitmap W_H = Bitmap.createBitmap(pd_w, pd_h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(W_H);
		canvas.drawBitmap(dispbitmap, 0, 0, null);
		Bitmap tempamap = Bitmap.createScaledBitmap(lvjingbitmap, pd_w, pd_h, false);
		canvas.drawBitmap(tempamap, 0, 0, null);
		return W_H;
	}

	/**
	 * Scales the overlay to the preview width and keeps its ratio, drawing it from the top. A
	 * 720x400 overlay on a 1000x562 preview becomes 1000x555, leaving 7 plain rows at the bottom;
	 * a taller result is cut off at the preview's edge.
	 */
	private Bitmap  tupanlvjing(Bitmap dispbitmap, Bitmap lvjingbitmap)    //按宽度等比缩放处理显示滤镜
	{
		int pd_w = dispbitmap.getWidth();
		int pd_h = dispbitmap.getHeight();
		Bitmap W_H = Bitmap.createBitmap(pd_w, pd_h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(W_H);
		canvas.drawBitmap(dispbitmap, 0, 0, null);
		int tempall_hh = pd_w * lvjingbitmap.getHeight() / lvjingbitmap.getWidth();
		Bitmap tempamap = Bitmap.createScaledBitmap(lvjingbitmap, pd_w, tempall_hh, false);
		canvas.drawBitmap(tempamap, 0, 0, null);
		return W_H;
	}

	/**
	 * Applies the same width rule at the video's real size on a transparent canvas. A 1920x1080
	 * video and a 720x400 overlay give 1920x1066, leaving rows 1066 to 1079 transparent, so the
	 * burned-in overlay matches the preview.
	 */
	private Bitmap  video_holdmap(Bitmap lvvideobitmap)    //按视频尺寸生成滤镜图
	{
		Bitmap W_H = Bitmap.createBitmap(lvD_width, lvD_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(W_H);
		int tempall_hh = lvD_width * lvvideobitmap.getHeight() / lvvideobitmap.getWidth();
		Bitmap tempamap = Bitmap.createScaledBitmap(lvvideobitmap, lvD_width, tempall_hh,false);
		canvas.drawBitmap(tempamap, 0, 0, null);
		return W_H;
	}

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	private long mExitTime = 0;   //监听返回键函数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A second back press within 2000 ms closes the screen; otherwise the time is recorded
		// and a hint shown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (System.currentTimeMillis() - mExitTime > 2000)
			{
				Toast.makeText(this, "再点击一次返回主界面", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}
			else
			{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
