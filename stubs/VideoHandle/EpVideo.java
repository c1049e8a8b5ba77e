/*
 * 替身（stand-in）：VideoHandle 视频编辑库在本机拿不到，这里只写出三个界面调用到的成员。
 * 要处理的视频和对它的操作（裁剪、贴图），由 EpEditor.exec 交给 ffmpeg 执行。
 */
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {

	final String videoPath;
	/** 裁剪的 width:height:x:y（像素），没有裁剪时为 null */
	String crop;
	final List<EpDraw> epDraws = new ArrayList<>();

	public EpVideo(String videoPath) {
		this.videoPath = videoPath;
	}

	/**
	 * 裁剪：宽 width、高 height，左上角在 x, y（像素）
	 */
	public EpVideo crop(float width, float height, float x, float y) {
		crop = (int) width + ":" + (int) height + ":" + (int) x + ":" + (int) y;
		return this;
	}

	public EpVideo addDraw(EpDraw epDraw) {
		epDraws.add(epDraw);
		return this;
	}
}
