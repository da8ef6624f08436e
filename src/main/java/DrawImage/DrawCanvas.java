package DrawImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Level meter of the recognizer dialog: a bar as wide as the last level (0 to 128) set.
 */
public class DrawCanvas extends View {

	private final Paint paint = new Paint();
	private volatile int level;

	public DrawCanvas(Context context) {
		super(context);
		paint.setColor(Color.rgb(0x66, 0xBB, 0x6A));
	}

	/** Sets the level, from any thread; the bar is drawn anew. */
	public void setLevel(int level) {
		this.level = level;
		postInvalidate();
	}

	public int getLevel() {
		return level;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * Math.min(level, 128) / 128f, getHeight(), paint);
	}
}
