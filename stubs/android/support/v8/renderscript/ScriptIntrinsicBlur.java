/* Stand-in for the RenderScript support library's blur: a box blur of the set radius, rows then columns. */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
	private int radius = 5;
	private Allocation input;

	public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		this.radius = Math.round(radius);
	}

	public void setInput(Allocation input) {
		this.input = input;
	}

	public void forEach(Allocation output) {
		int[] rows = new int[input.pixels.length];
		blur(input.pixels, rows, input.width, input.height, 1, input.width);
		blur(rows, output.pixels, input.height, input.width, input.width, 1);
	}

	/** Averages each channel over 2 * radius + 1 pixels along lines of count pixels, step apart. */
	private void blur(int[] in, int[] out, int count, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < count; i++) {
				int from = Math.max(0, i - radius), to = Math.min(count - 1, i + radius);
				int[] sum = new int[4];
				for (int j = from; j <= to; j++) {
					int pixel = in[line * lineStep + j * step];
					for (int c = 0; c < 4; c++)
						sum[c] += (pixel >>> (8 * c)) & 0xff;
				}
				int value = 0;
				for (int c = 0; c < 4; c++)
					value |= (sum[c] / (to - from + 1)) << (8 * c);
				out[line * lineStep + i * step] = value;
			}
		}
	}
}
