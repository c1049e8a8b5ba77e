/*
 * Crops a chosen video to a rectangle set by four margin percentages and saves the result to the
 * device's video collection. Picking a video records its displayed width and height and a preview
 * frame. Each margin click then recomputes the pixel crop in chicunzhuanhua and redraws the
 * preview with tupan1Rect. execVideo hands the crop to EpEditor and, on success, stores the output
 * path and sets finish_run, which the save and play buttons check. Saving inserts a MediaStore
 * entry whose Uri is kept in bofangUri for playback, so the working order is choose, process,
 * save, then play.
 */
package com.prirevio.shipinvideo;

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
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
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

/**
 * The activity is its own click listener, so one onClick switch on the view id handles all twelve
 * buttons registered in initView.
 */
public class HaeraActivity extends Activity implements View.OnClickListener{

    private TextView naera_file,naera_lefttext,naera_righttext,naera_toptext,naera_buttomtext;

    private Button btnaera_file,btnaera_exec,btnaera_save,btnaera_bofang;

    private Button btnaera_leftjian,btnaera_leftjia,btnaera_rightjian,btnaera_rightjia,btnaera_topjian,btnaera_topjia,btnaera_buttomjian,btnaera_buttomjia;

    private ProgressDialog mProgressDialog;

    // 初始值 ：左边距 ，右边距，上边距，下边距
    private int left_uside = 0 ;
    private int right_uside = 0 ;
    private int top_uside = 0 ;
    private int buttom_uside = 0 ;

    // 转换为固定尺寸
    private int Ncmd_X = 0 ;
    private int Ncmd_Y = 0 ;
    /**
     * Together with Ncmd_X and Ncmd_Y, this is the crop in pixels of the displayed video, filled
     * by chicunzhuanhua. All four stay 0 until a video is chosen, because lvD_width and lvD_height
     * start at 0.
     */
    private int Ncmd_width = 0;
    private int Ncmd_height = 0;

    /**
     * Set to 1 only in execVideo's success callback and reset nowhere in this class; the save and
     * play buttons require it.
     */
    private int finish_run = 0;
    /**
     * Duration in seconds, derived from the millisecond metadata and used only in the file label.
     */
    private float video_timer = 0;


    /**
     * bitmapALL is the preview with the crop box drawn on it, while zhanshimap is the same frame
     * without the box, kept so each redraw starts from an unmarked image.
     */
    private Bitmap bitmapALL;
    private ImageView aera_icon1;
    private Bitmap zhanshimap;
    /**
     * Static, so the last output path outlives this activity instance; saveVideoToSystemAlbum
     * reads it directly for the byte copy.
     */
    private static String newoutPath;
    private String newtupian;
    /**
     * Video size after rotation, as the viewer sees it; chicunzhuanhua scales the margins against
     * these values.
     */
    private int lvD_width;
    private int lvD_height;
    private String videoUrl;
    /**
     * Set by saveVideoToSystemAlbum to the new MediaStore entry and opened by the play button.
     */
    private static Uri bofangUri = null;
    private static Uri imageUri;

    private static final int CHOOSE_FILE = 10;// 选择视频的请求码

    /**
     * Output folder, chosen on each run in execVideo according to the Android version.
     */
    private static String savePath;

    private long mExitTime = 0;// 退出

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aera);

        initView();


        // A bundled placeholder goes through the same compress, scale and box steps as a picked
        // frame, so the margin buttons can redraw the preview before any video is chosen.
        Bitmap onetemp = BitmapFactory.decodeResource(getResources(),R.drawable.tupianyulan);

        Bitmap bitmapTWO = compressImage(onetemp);
        zhanshimap = tupan1File(bitmapTWO);
        bitmapALL = tupan1Rect(zhanshimap);

        aera_icon1.setImageBitmap(bitmapALL);

        // No video is known yet, so lvD_width and lvD_height are 0 and every crop value comes out
        // as 0.
        chicunzhuanhua();

        naera_lefttext.setText(left_uside + "%");
        naera_righttext.setText(right_uside + "%");
        naera_toptext.setText(top_uside + "%");
        naera_buttomtext.setText(buttom_uside + "%");

    }

    private void initView() {
        naera_file = findViewById(R.id.naera_file);
        naera_lefttext = findViewById(R.id.naera_lefttext);
        naera_righttext = findViewById(R.id.naera_righttext);
        naera_toptext = findViewById(R.id.naera_toptext);
        naera_buttomtext = findViewById(R.id.naera_buttomtext);


        aera_icon1 = findViewById(R.id.aera_icon1);
        btnaera_file= findViewById(R.id.btnaera_file);
        btnaera_exec= findViewById(R.id.btnaera_exec);
        btnaera_save = findViewById(R.id.btnaera_save);
        btnaera_bofang = findViewById(R.id.btnaera_bofang);

        btnaera_leftjian = findViewById(R.id.btnaera_leftjian);
        btnaera_leftjia = findViewById(R.id.btnaera_leftjia);
        btnaera_rightjian = findViewById(R.id.btnaera_rightjian);
        btnaera_rightjia = findViewById(R.id.btnaera_rightjia);
        btnaera_topjian = findViewById(R.id.btnaera_topjian);
        btnaera_topjia = findViewById(R.id.btnaera_topjia);
        btnaera_buttomjian = findViewById(R.id.btnaera_buttomjian);
        btnaera_buttomjia = findViewById(R.id.btnaera_buttomjia);


        btnaera_file.setOnClickListener(this);
        btnaera_exec.setOnClickListener(this);
        btnaera_save.setOnClickListener(this);
        btnaera_bofang.setOnClickListener(this);

        btnaera_leftjian.setOnClickListener(this);
        btnaera_leftjia.setOnClickListener(this);
        btnaera_rightjian.setOnClickListener(this);
        btnaera_rightjia.setOnClickListener(this);
        btnaera_topjian.setOnClickListener(this);
        btnaera_topjia.setOnClickListener(this);
        btnaera_buttomjian.setOnClickListener(this);
        btnaera_buttomjia.setOnClickListener(this);

        // A horizontal bar with a max of 100 that neither back nor an outside tap can dismiss;
        // only execVideo's callbacks close it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在处理");
    }


    @Override
    public void onClick(View v) {
        // Each margin button changes one margin by 5 and then repeats the same three steps:
        // recompute the pixel crop, redraw the box on zhanshimap, show the result. Redrawing from
        // zhanshimap rather than bitmapALL stops old boxes from piling up.
        switch (v.getId()) {

            case R.id.btnaera_leftjian: // 左边距减小
                // Margins move in steps of 5 from 0, so the guard "> 4" means at least 5 and keeps
                // a margin from going negative.
                if (left_uside > 4) {
                    left_uside -= 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;
            case R.id.btnaera_leftjia:  // 左边距增大
                // Each margin moves in steps of 5 between 0 and 45, so the guards "> 4" and "< 45"
                // are the real bounds. Left plus right, and top plus bottom, never exceed 90,
                // which keeps the crop at least 10% of each side.
                if (left_uside < (50 - 5)) {
                    left_uside += 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;

            case R.id.btnaera_rightjian: // 右边距减小
                if (right_uside > 4) {
                    right_uside -= 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;
            case R.id.btnaera_rightjia: // 右边距增大
                if (right_uside < (50 - 5)) {
                    right_uside += 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;
            case R.id.btnaera_topjian: // 上边距减小
                if (top_uside > 4) {
                    top_uside -= 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;
            case R.id.btnaera_topjia:  // 上边距增大
                if (top_uside < (50 - 5)) {
                    top_uside += 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;
            case R.id.btnaera_buttomjian:  // 下边距减小
                if (buttom_uside > 4) {
                    buttom_uside -= 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;
            case R.id.btnaera_buttomjia: // 下边距增大
                if (buttom_uside < (50 - 5)) {
                    buttom_uside += 5;
                    chicunzhuanhua();
                    bitmapALL = tupan1Rect(zhanshimap);
                    aera_icon1.setImageBitmap(bitmapALL);
                }
                break;
            case R.id.btnaera_file: // 选择视频
                chooseFile();
                break;
            case R.id.btnaera_exec: // 马上处理
                execVideo();
                break;
            case R.id.btnaera_save:    // 另存为
            // Only a successful run sets finish_run, so this saves the newest output named by
            // newoutPath.
            if (finish_run == 1) {
                Toast.makeText(this, "路径:" + newoutPath, Toast.LENGTH_SHORT).show();
                File newtv = new File(newoutPath);
                saveVideoToSystemAlbum(newtv, this);
            } else {
                Toast.makeText(this, "文件没有完成！", Toast.LENGTH_SHORT).show();
            }
                break;
            case R.id.btnaera_bofang:   // 播放视频
            // bofangUri is set only by a successful save, so playback needs a finished run
            // followed by a save.
            if (finish_run == 1 && bofangUri != null) {
                Intent uv = new Intent(Intent.ACTION_VIEW);
                uv.setDataAndType(bofangUri, "video/mp4");
                startActivity(uv);
            } else {
                Toast.makeText(this, "文件没有保存！", Toast.LENGTH_SHORT).show();
            }
                break;
        }

    }

    /**
     * GET_CONTENT with CATEGORY_OPENABLE asks for a Uri that can be opened as a stream; the answer
     * comes back to onActivityResult under CHOOSE_FILE.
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
        switch (requestCode) {
            case CHOOSE_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    String yuan_name;
                    Bitmap bitmap;
                    Bitmap bitmap2;

                    Uri uri;
                    // On Android 10+ the content is copied into app storage, so
                    // MediaMetadataRetriever and EpVideo receive a file path; on older versions
                    // the path comes from UriUtils.getPath.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = data.getData();
                        File copied = AAuriToFileApiQ(uri,this);
                        if (copied == null) { // 复制失败，当作没有选择
                            break;
                        }
                        videoUrl = copied.getPath();
                    } else {
                        uri = data.getData();
                        videoUrl = UriUtils.getPath(this,uri);
                    }

                    // The display name is read from the picked Uri, not from the copy, so the
                    // label shows the file's own name rather than the copy's fixed name.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    cursor.moveToFirst();
                    yuan_name = cursor.getString(column_index);
                    cursor.close();

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoUrl);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                    // Duration metadata is in milliseconds, so "12500" becomes 12.5 seconds after
                    // the float division.
                    video_timer = Integer.parseInt(duration);
                    video_timer = video_timer / 1000;

                    // A rotation of 90 or 270 swaps width and height, giving the displayed size that
                    // the crop uses. Any other value keeps the stored order.
                    if ("90".equals(orientation) || "270".equals(orientation)) {
                        lvD_width = Integer.parseInt(height);
                        lvD_height = Integer.parseInt(width);
                    } else {
                        lvD_width = Integer.parseInt(width);
                        lvD_height = Integer.parseInt(height);
                    }
                    chicunzhuanhua(); // 视频尺寸已知，重新算裁剪尺寸
                    // The time argument is in microseconds, so 3 asks for the sync frame closest
                    // to the very start.
                    bitmap = retriever.getFrameAtTime(3, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    bitmap2 = compressImage(bitmap);
                    zhanshimap = tupan1File(bitmap2);
                    // This local bitmapALL hides the field, so the field keeps its old image until
                    // the next margin click rebuilds it from the new zhanshimap.
                    Bitmap bitmapALL = tupan1Rect(zhanshimap);

                    aera_icon1.setImageBitmap(bitmapALL);

                    naera_file.setText("名称 ：" + yuan_name + "\n分辨率：宽 ×" + lvD_width + "    高 ×" + lvD_height + "\n时长：" + video_timer + "秒");
                }
                break;
        }
    }

    /**
     * The crop values are ints passed by value at the crop call, so margin changes made while the
     * job runs do not affect it.
     */
    private void execVideo() {
        if (videoUrl == null || "".equals(videoUrl)) {
            Toast.makeText(this, "选择一个视频", Toast.LENGTH_SHORT).show();
            return;
        }
        // With all margins at 0, the crop covers the full displayed frame; the arguments go in the
        // order width, height, x, y.
        EpVideo epVideo = new EpVideo(videoUrl);

        //裁剪
        epVideo.crop(Ncmd_width, Ncmd_height, Ncmd_X, Ncmd_Y);

        mProgressDialog.setProgress(0);
        mProgressDialog.show();



        // Android 10+ writes to the app's own Movies folder, which needs no storage permission;
        // older versions write to an AAMedia folder at the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            savePath = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "/";
        }else{
            savePath = Environment.getExternalStorageDirectory().getPath() + "/AAMedia/";
        }

        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name starts with the current time in milliseconds, so each run writes a new file
        // instead of replacing the last one.
        String newfilename = System.currentTimeMillis() + "a.mp4";
        String outPath = savePath + newfilename;
        EpEditor.exec(epVideo, new EpEditor.OutputOption(outPath), new OnEditorListener() {

            @Override
            public void onSuccess() {
                mProgressDialog.dismiss();
                // Only success publishes the path and unlocks save and play. After a failure, the
                // previous output, if there is one, remains the file that gets saved.
                newoutPath = outPath;
                finish_run = 1;
            }

            @Override
            public void onFailure() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onProgress(float progress) {
                // Progress is multiplied by 100 to fit the dialog's 0 to 100 range, so 0.42 shows
                // as 42.
                mProgressDialog.setProgress((int)(progress * 100));
            }
        });
    }


    /**
     * Builds the MediaStore row for an mp4 from the file's name, absolute path and current length,
     * so it should be called after the file is fully written for SIZE to be correct.
     */
    public static ContentValues getVideoContentValues(File file, long timeMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // One timestamp is used for taken (milliseconds), modified and added (seconds).
        values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, timeMillis / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, timeMillis / 1000);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }
    /**
     * Returns true once the row exists and, on Android 10+ with a matching target, once the bytes
     * have been copied. An exception raised anywhere ends in false.
     */
    public static boolean saveVideoToSystemAlbum(File Vfile,Context context)
    {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getVideoContentValues(Vfile,
                    System.currentTimeMillis());
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            // The bytes are copied into the new MediaStore entry only on Android 10+ with a target
            // of 10+, and they are read from newoutPath. Otherwise only the row carrying the DATA
            // path is inserted. A failed copy removes the empty entry, and nothing is saved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q ) {
                try {
                    OutputStream out = context.getContentResolver().openOutputStream(uri);
                    if (!copyFile(newoutPath,out)) {
                        throw new IOException("copy failed: " + newoutPath);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    resolver.delete(uri, null, null);
                    return false;
                }

            }

            // The scan request carries the new entry's Uri, and bofangUri keeps that Uri for the
            // play button.
            context.sendBroadcast(new  Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            bofangUri = uri;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies in 1444-byte chunks; bytesum counts bytes only for the printed running total.
     */
    public static boolean copyFile(String oldPath, OutputStream out) {
        // This also closes the caller's stream, whether or not the copy completes. It returns
        // false when the source file does not exist or the copy fails.
        try (out) {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath)) { //读入原文件
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        out.write(buffer, 0, byteread);

                    }
                }
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }


    /**
     * Returns a File for a file or content Uri, and null for a null Uri, for any other scheme, or
     * when the copy throws. Content is copied to "123." plus the extension of its MIME type
     * (video/mp4 gives mp4) in the app's Pictures folder, so each pick replaces the previous copy.
     */
    @SuppressLint("NewApi")
    public static File AAuriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        //android10以上转换
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            String displayName = "123." +
                    MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));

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
     * Writes the bitmap as a lossless PNG under a fixed name in the app's Pictures folder,
     * replacing any earlier file. The File is returned even when writing threw, because the error
     * is only logged.
     */
    public File LVjingFile(Bitmap bmp) {
        String fileName="661c.png";
        File myCaptureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),fileName);

        try (OutputStream os = new FileOutputStream(myCaptureFile)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (Exception e) {
            Log.e("TAG", "", e);
        }
        return myCaptureFile;
    }

    /**
     * Re-encodes as JPEG while the data exceeds 4096 KB, lowering quality by 10 on each pass. The
     * lowest quality tried is 20, after which the loop stops whatever the size. The bytes are
     * decoded back, so the result is a new Bitmap with the same pixel size.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division by 1024 counts whole KB, so data up to 4096 KB plus 1023 bytes still
        // passes.
        while ( baos.toByteArray().length / 1024 > 4096) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
            if (options <= 10)
            {
                break;
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }


    /**
     * Scales each axis on its own to the target size; for example, 1920x1080 to 480x270 uses 0.25
     * on both axes, and unequal factors stretch the image.
     */
    public static Bitmap getNewSizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        float scaleWidth = (float) newWidth / bitmap.getWidth();
        float scaleHeight = (float) newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bit1Scale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bit1Scale;

    }

    /**
     * 按宽度480等比缩放预览图片
     *
     */
    private Bitmap tupan1File(Bitmap pDbitmap) {

        // The height is multiplied before the division so integer math keeps precision: 1920x1080
        // becomes 480x270, and 1000x750 becomes 480x360.
        int Bw = 480;
        int pd_w = pDbitmap.getWidth();

        int pd_h = pDbitmap.getHeight() * Bw / pd_w;

        // Filtering is off, so the scaled pixels are sampled without smoothing.
        Bitmap OLTMmap = Bitmap.createScaledBitmap(pDbitmap, Bw, pd_h, false);
        return OLTMmap;
    }

    /**
     * Draws on a new ARGB copy, so the source frame stays free of the box; the box uses the same
     * percentages as chicunzhuanhua, applied to preview pixels.
     */
    private Bitmap tupan1Rect(Bitmap Rectbitmap){
        int pd_w = Rectbitmap.getWidth();
        int pd_h = Rectbitmap.getHeight();

        Bitmap W_H = Bitmap.createBitmap(pd_w,pd_h,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(W_H);

        canvas.drawBitmap(Rectbitmap,0,0,null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(5);

        // For a 480x270 preview with left 10, right 20, top 5 and bottom 0, the box runs from (48,
        // 13) to (48 + 336 = 384, 13 + 256 = 269).
        int PPleft = (pd_w * left_uside/100);
        int PPtop = (pd_h * top_uside/100);

        int Cnum_temp = 100 - left_uside - right_uside;
        int PPright = (pd_w * Cnum_temp/100) + PPleft;

        Cnum_temp = 100 - top_uside - buttom_uside;

        int PPbottom = (pd_h * Cnum_temp/100) + PPtop;

        canvas.drawRect(PPleft,PPtop,PPright,PPbottom,paint);
        return W_H;
    }


    /**
     * 百分比转成真实尺寸
     *
     */
    private void chicunzhuanhua(){
        // For a 1920x1080 video with left 10, right 10, top 0 and bottom 20, this gives X 192, Y
        // 0, width 1536 and height 864. The width comes from the remaining percentage, so X plus
        // width stays inside the frame.
        Ncmd_X = lvD_width * left_uside/100;
        Ncmd_Y = lvD_height * top_uside/100;

        int Num_tempr = 100 - left_uside - right_uside;
        Ncmd_width = lvD_width * Num_tempr/100;

        Num_tempr = 100 - top_uside - buttom_uside;
        Ncmd_height = lvD_height * Num_tempr/100;

        // The labels are refreshed here, so every margin change shows its new value at once.
        naera_lefttext.setText(left_uside + "%");
        naera_righttext.setText(right_uside + "%");
        naera_toptext.setText(top_uside + "%");
        naera_buttomtext.setText(buttom_uside + "%");
    }

    /**
     * 两秒内连按两次返回键退出。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mExitTime starts at 0, so the first press always shows the hint; returning true keeps
        // the default back action from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断: 如果当前时间 - 点击返回键时的时间 >2000, 提示证明没有超过两秒
            // 再点一次返回主界面
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(HaeraActivity.this, "再点击一次返回主界面", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
