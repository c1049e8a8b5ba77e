/*
 * 替身（stand-in）：VideoHandle 视频编辑库在本机拿不到，这里只写出三个界面调用到的成员。
 * 真正的视频处理交给 Debian 的 ffmpeg 进程完成。每个调用都等 ffmpeg 结束后才返回：
 * 过程中按 ffmpeg 报告的时间对照视频时长回调 onProgress，成功回调 onSuccess，失败回调 onFailure。
 */
package VideoHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {

	/**
	 * 变速时变化的内容：ALL 画面和声音一起变速，VIDEO 只变画面、不要声音
	 */
	public enum PTS {
		VIDEO, ALL
	}

	public static class OutputOption {
		final String outPath;

		public OutputOption(String outPath) {
			this.outPath = outPath;
		}
	}

	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
	private static final Pattern OUT_TIME = Pattern.compile("out_time_us=(\\d+)");

	/**
	 * 执行 EpVideo 中的裁剪和贴图，输出到 outputOption 的路径
	 */
	public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener onEditorListener) {
		List<String> args = new ArrayList<>(Arrays.asList("-i", epVideo.videoPath));
		StringBuilder graph = new StringBuilder();
		String last = "[0:v]";
		if (epVideo.crop != null) {
			graph.append(last).append("crop=").append(epVideo.crop).append("[c]");
			last = "[c]";
		}
		for (int i = 0; i < epVideo.epDraws.size(); i++) {
			EpDraw draw = epVideo.epDraws.get(i);
			args.add("-i");
			args.add(draw.picPath);
			if (graph.length() > 0) {
				graph.append(';');
			}
			// 图片缩放到 width × height，再画到 x, y
			graph.append('[').append(i + 1).append(":v]scale=").append((int) draw.width).append(':')
					.append((int) draw.height).append("[p").append(i).append("];")
					.append(last).append("[p").append(i).append("]overlay=").append(draw.x).append(':')
					.append(draw.y).append("[v").append(i).append(']');
			last = "[v" + i + "]";
		}
		if (graph.length() > 0) {
			args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", last));
		} else {
			args.addAll(Arrays.asList("-map", "0:v"));
		}
		args.addAll(Arrays.asList("-map", "0:a?", outputOption.outPath));
		run(args, 0, 1, onEditorListener);
	}

	/**
	 * 变速：视频播放速度变为 times 倍（0.25 到 4）
	 */
	public static void changePTS(String videoin, String out, float times, PTS pts, OnEditorListener onEditorListener) {
		// 每一帧都保留，只改时间戳
		List<String> args = new ArrayList<>(Arrays.asList("-i", videoin, "-filter:v", "setpts=PTS/" + times, "-fps_mode", "passthrough"));
		if (pts == PTS.ALL) {
			// atempo 每级只接受 0.5 以上，更慢的速度分成几级相乘
			StringBuilder atempo = new StringBuilder();
			float rest = times;
			while (rest < 0.5f) {
				atempo.append("atempo=0.5,");
				rest = rest / 0.5f;
			}
			atempo.append("atempo=").append(rest);
			args.addAll(Arrays.asList("-filter:a", atempo.toString()));
		} else {
			args.add("-an");
		}
		args.add(out);
		run(args, 0, times, onEditorListener);
	}

	/**
	 * 执行 ffmpeg 命令行（不含 "ffmpeg" 本身），duration 为输出的时长（秒），用来计算进度
	 */
	public static void execCmd(String cmd, long duration, OnEditorListener onEditorListener) {
		run(Arrays.asList(cmd.trim().split("\\s+")), duration, 1, onEditorListener);
	}

	/**
	 * 运行 ffmpeg；duration 为 0 时从 ffmpeg 读到的输入时长除以 speed 得出输出时长
	 */
	private static void run(List<String> args, double duration, float speed, OnEditorListener onEditorListener) {
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-nostats", "-progress", "pipe:1"));
		command.addAll(args);
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = DURATION.matcher(line);
				if (duration <= 0 && matcher.find()) {
					duration = (Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
							+ Double.parseDouble(matcher.group(3))) / speed;
				}
				matcher = OUT_TIME.matcher(line);
				if (duration > 0 && matcher.find()) {
					onEditorListener.onProgress((float) Math.min(1, Long.parseLong(matcher.group(1)) / 1e6 / duration));
				}
			}
			if (process.waitFor() == 0) {
				onEditorListener.onProgress(1);
				onEditorListener.onSuccess();
			} else {
				onEditorListener.onFailure();
			}
		} catch (IOException e) {
			e.printStackTrace();
			onEditorListener.onFailure();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			onEditorListener.onFailure();
		}
	}
}
