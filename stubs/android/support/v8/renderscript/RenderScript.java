/* Stand-in for the RenderScript support library, which no registry serves: plain Java on the calling thread. */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	public void destroy() {
	}
}
