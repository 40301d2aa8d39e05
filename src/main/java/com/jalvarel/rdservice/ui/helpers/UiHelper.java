/*
 * UI utilities callable from any thread: text updates, toasts and dialogs are posted to the main
 * looper before touching views. Text may be parsed as HTML and have web URLs made clickable, and
 * setText skips redundant updates by comparing characters. The notification helpers create a
 * silent high-importance channel on API 26 and later and return an ongoing notification builder
 * that opens MainActivity.
 */
package com.jalvarel.rdservice.ui.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.misc.StringUtils;
import com.jalvarel.rdservice.ui.MainActivity;

public final class UiHelper {
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String s) {
        // From API 24 fromHtml takes a flags argument; FROM_HTML_MODE_LEGACY matches the older
        // single-argument behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }
    }

    /**
     * Calls setText only when the characters change: null or empty replaces non-empty text, and
     * non-empty replaces different content. contentEquals ignores spans, so a change in spans
     * alone, such as links added over the same characters, is not applied.
     */
    private static void setText(TextView textView, CharSequence s) {
        CharSequence currentS = textView.getText();
        String newText = (s == null ? null : s.toString());
        String currentText = (currentS == null ? null : currentS.toString());

        if (StringUtils.isNullOrEmpty(newText)) {
            if (!StringUtils.isNullOrEmpty(currentText))
                textView.setText(s);
        }
        else if (!newText.contentEquals(currentS))
            textView.setText(s);
    }

    public static void setText(@NonNull Activity activity, @IdRes int id, @NonNull String s) {
        setText(activity, id, s, false, false);
    }

    public static void setText(@NonNull final Activity activity, @IdRes final int viewId, @NonNull final String txt,
                               final boolean addLinks, final boolean isHtml) {
        // Views may only be changed on the UI thread, hence the post; the view is looked up when
        // the runnable runs, not when setText is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView htmlTextView = activity.findViewById(viewId);
                if (addLinks) {
                    SpannableString spannableString = (isHtml)?
                            new SpannableString(fromHtml(txt)):
                            new SpannableString(txt);

                    // Only web URLs are linked; LinkMovementMethod is what makes the links respond
                    // to taps.
                    Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                    setText(htmlTextView, spannableString);
                    htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else if(isHtml)
                    setText(htmlTextView, fromHtml(txt));
                else
                    setText(htmlTextView, txt);
            }
        });
    }

    public static void setExpandable(@NonNull final Activity activity, @IdRes final int viewId) {
        View view = activity.findViewById(viewId);
        ViewTreeObserver obs = view.getViewTreeObserver();
        // The listener is never removed, so before every draw the TextView's line count is reset
        // to what its layout needs, letting it grow or shrink with its text; returning true lets
        // each draw go ahead.
        obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Looked up again on each draw; the null checks skip frames where the view or its
                // layout is not ready yet.
                TextView v = activity.findViewById(viewId);
                if (v != null && v.getLayout() != null)
                    v.setLines(v.getLayout().getLineCount());
                return true;
            }
        });
    }

    public static void showToast(@NonNull final Context context, @NonNull final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The default listener only dismisses the dialog.
     */
    public static void showInfoDialog(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
        showInfoDialog(context, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void showInfoDialog(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
                                      @NonNull final DialogInterface.OnClickListener clickListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SpannableString spannableString = new SpannableString(message);
                Linkify.addLinks(spannableString, Linkify.WEB_URLS);

                // setCancelable(false) stops back presses and outside taps from closing it, so the
                // OK button, which runs clickListener, is the way out.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppThemeAlertDialogStyle);
                builder.setTitle(title);
                builder.setMessage(spannableString);
                builder.setCancelable(false);
                builder.setPositiveButton(context.getResources().getString(R.string.ok), clickListener);
                AlertDialog alert = builder.create();
                alert.show();

                // Fetched after show(), when the dialog's views exist, so the linkified URLs in
                // the message become tappable.
                TextView messageText = alert.findViewById(android.R.id.message);
                if (messageText != null)
                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    public static void showInfoDialog(@NonNull final Context context, @NonNull final String title, @NonNull final View view) {
        showInfoDialog(context, title, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as the message variant, but the body is a caller-supplied view and no links are
     * added.
     */
    public static void showInfoDialog(@NonNull final Context context,
                                      @NonNull final String title, @NonNull final View view,
                                      @NonNull final DialogInterface.OnClickListener clickListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppThemeAlertDialogStyle);
                builder.setTitle(title);
                builder.setView(view);
                builder.setCancelable(false);
                builder.setPositiveButton(context.getResources().getString(R.string.ok), clickListener);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * The channel id doubles as its user-visible name. High importance with sound, vibration and
     * lights off; calling this again with an existing id does not create a second channel.
     */
    private static void createNotificationChannel(@NonNull Context context, @NonNull String channelId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static NotificationCompat.Builder createNotification(@NonNull Context context,
                                                                @NonNull String channelId, @NonNull String title, @NonNull String message) {
        // Decoded on every call, then scaled to 128 × 128 without filtering for the large icon.
        Bitmap ico = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Request code 0 and no flags; tapping the notification opens MainActivity.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel(context, channelId);

        // The title comes from R.string.notification_title, and setOngoing(true) keeps the
        // notification from being swiped away. A builder is returned, so the caller must call
        // build() before posting.
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getText(R.string.notification_title))
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(Bitmap.createScaledBitmap(ico, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true);
    }
}
