/*
 * Stand-in for support-v4's NotificationCompat (android.support.v4.app) with its Builder,
 * BigTextStyle and BigPictureStyle: the served support-v4 r7 has an older NotificationCompat
 * without the styles. Each call is handed on to the platform's Notification.Builder and its
 * styles, so the notifications are real. This class is compiled into the project's classes,
 * which come before the r7 jar on the class path, so it is the one loaded. Short names as the
 * code calls them: Builder a(PendingIntent) = setContentIntent, a(int) = setSmallIcon,
 * a(CharSequence) = setContentTitle, b = setContentText, c = setTicker, a(boolean) =
 * setAutoCancel, a() = build; BigTextStyle a = setBigContentTitle, b = bigText; BigPictureStyle
 * a(CharSequence) = setBigContentTitle, a(Bitmap) = bigPicture.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat {

	public NotificationCompat() {
	}

	public static class Builder {
		final Notification.Builder platform;

		public Builder(Context context) {
			platform = new Notification.Builder(context);
		}

		public Builder a(PendingIntent intent) {
			platform.setContentIntent(intent);
			return this;
		}

		public Builder a(int icon) {
			platform.setSmallIcon(icon);
			return this;
		}

		public Builder a(CharSequence title) {
			platform.setContentTitle(title);
			return this;
		}

		public Builder b(CharSequence text) {
			platform.setContentText(text);
			return this;
		}

		public Builder c(CharSequence tickerText) {
			platform.setTicker(tickerText);
			return this;
		}

		public Builder setTicker(CharSequence tickerText, RemoteViews views) {
			platform.setTicker(tickerText, views);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			platform.setLargeIcon(icon);
			return this;
		}

		public Builder a(boolean autoCancel) {
			platform.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setStyle(Style style) {
			platform.setStyle(style.platform);
			return this;
		}

		public Notification a() {
			return platform.build();
		}
	}

	public static abstract class Style {
		final Notification.Style platform;

		Style(Notification.Style platform) {
			this.platform = platform;
		}
	}

	public static class BigTextStyle extends Style {

		public BigTextStyle(Builder builder) {
			super(new Notification.BigTextStyle(builder.platform));
		}

		public BigTextStyle a(CharSequence title) {
			((Notification.BigTextStyle) platform).setBigContentTitle(title);
			return this;
		}

		public BigTextStyle b(CharSequence text) {
			((Notification.BigTextStyle) platform).bigText(text);
			return this;
		}
	}

	public static class BigPictureStyle extends Style {

		public BigPictureStyle() {
			super(new Notification.BigPictureStyle());
		}

		public BigPictureStyle a(CharSequence title) {
			((Notification.BigPictureStyle) platform).setBigContentTitle(title);
			return this;
		}

		public BigPictureStyle a(Bitmap picture) {
			((Notification.BigPictureStyle) platform).bigPicture(picture);
			return this;
		}
	}
}
