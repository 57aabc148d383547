package com.ralrivo.simplemobilewifi2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;

/** Draws the notification icons that Notifier.resolveIcon names by negative ids (-1 wifi ... -24 router) */
public class NotificationIcons {

	// owner
	final AppManager app;

	// glyph of each icon, indexed by the negated id
	private static final String[] GLYPHS = { "",
			"\uD83D\uDCF6", "\uD83D\uDD10", "\u2665", "\u2716", "\u2691", "\u2605", "?", "\u2302",
			"\u2139", "\uD83D\uDD12", "\u2709", "\uD83D\uDCAC", "\u270B", "\u26A0", "\uD83D\uDCCD", "\u2699",
			"\uD83D\uDCCA", "\u261D", "\uD83D\uDD11", "\u203C", "\u26D4", "\u2714", "\u2718", "\uD83D\uDCE1" };

	// constructor
	public NotificationIcons(AppManager app) {
		this.app = app;
	}

	/** The icon of a negative id, null when the id names none */
	public Icon getIcon(Integer id) {
		if (id >= 0 || -id >= GLYPHS.length) return null;
		Integer size = DeviceState.dpToPx(24);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		new Canvas(bitmap).drawText(GLYPHS[-id], size / 2f, (size - paint.ascent() - paint.descent()) / 2f, paint);
		return Icon.createWithBitmap(bitmap);
	}
}
