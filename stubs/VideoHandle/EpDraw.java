/*
 * 替身（stand-in）：VideoHandle 视频编辑库在本机拿不到，这里只写出三个界面调用到的成员。
 * 一张贴在视频上的图片：位置 x, y，缩放到 width × height。
 */
package VideoHandle;

public class EpDraw {

	final String picPath;
	final int x;
	final int y;
	final float width;
	final float height;
	/** 动画图片（gif 等）的标记；本替身把每张图都当作静态图片来画 */
	final boolean isAnimation;

	public EpDraw(String picPath, int x, int y, float width, float height, boolean isAnimation) {
		this.picPath = picPath;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.isAnimation = isAnimation;
	}
}
