/*
 * Stand-in for support-v4's NotificationCompat (android.support.v4.app) with its Builder,
 * BigTextStyle and BigPictureStyle: the served support-v4 r7 has an older NotificationCompat
 * without the styles. Each call is handed on to the platform's Notification.Builder and its
 * styles, so the notifications are real. This class is compiled into the project's classes,
 * which come before the r7 jar on the class path, so it is the one loaded.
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
			// Notification.Builder exists only from API 11 and its styles from API 16, so unlike
			// the support library this fails on older Android.
			platform = new Notification.Builder(context);
		}

		public Builder setContentIntent(PendingIntent intent) {
			platform.setContentIntent(intent);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			platform.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			platform.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			platform.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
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

		public Builder setAutoCancel(boolean autoCancel) {
			platform.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setStyle(Style style) {
			platform.setStyle(style.platform);
			return this;
		}

		public Notification build() {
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

		public BigTextStyle setBigContentTitle(CharSequence title) {
			((Notification.BigTextStyle) platform).setBigContentTitle(title);
			return this;
		}

		public BigTextStyle bigText(CharSequence text) {
			((Notification.BigTextStyle) platform).bigText(text);
			return this;
		}
	}

	public static class BigPictureStyle extends Style {

		public BigPictureStyle() {
			super(new Notification.BigPictureStyle());
		}

		public BigPictureStyle setBigContentTitle(CharSequence title) {
			((Notification.BigPictureStyle) platform).setBigContentTitle(title);
			return this;
		}

		public BigPictureStyle bigPicture(Bitmap picture) {
			((Notification.BigPictureStyle) platform).bigPicture(picture);
			return this;
		}
	}
}
