/*
 * Static helpers used across screens: chip input setup, intents for settings, the dialer and the
 * browser, dialogs, date and time formatting, JSON conversion, keyboard hiding, device state
 * checks and Picasso image loading. The class keeps no state of its own. Colors, drawables and
 * strings are read through the application instance, so those helpers depend on it. Image loading
 * retries through recursion, counting down a budget of tries.
 */
package com.tallevan.sehatkahani.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.tallevan.sehatkahani.SehatKahaniApplication;
import com.tallevan.sehatkahani.callbacks.ActionCallback;
import com.tallevan.sehatkahani.callbacks.ValueCallback;
import com.tallevan.sehatkahani.components.TextInputLayout;
import com.tallevan.sehatkahani.components.nachos.NachoTextView;
import com.tallevan.sehatkahani.components.nachos.OnChipClickListener;
import com.tallevan.sehatkahani.components.nachos.chip.ChipData;
import com.tallevan.sehatkahani.components.nachos.chip.ChipBuilder;
import com.tallevan.sehatkahani.components.nachos.chip.Chip;
import com.tallevan.sehatkahani.components.nachos.chip.ChipInfo;
import com.tallevan.sehatkahani.components.nachos.token.ChipTokenizer;
import com.tallevan.sehatkahani.entities.models.LookupData;
import com.tallevan.sehatkahani.viewholders.ChatImageViewHolder.ThumbnailLoadCallback;
import com.sehatkahani.corp.app.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tenpearls.android.components.ImageView;
import com.tenpearls.android.components.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.util.StringUtils;

import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility methods
 */

public final class AppUtils {

    /**
     * Each chip shows its close icon on the right over a transparent icon background, and tapping
     * any chip removes it.
     */
    public static void setupChipInput(Context context, NachoTextView textView) {
        ChipBuilder builder = new ChipBuilder() {

            @Override
            public void configureChip(Chip chip, OnChipClickListener clickListener) {
                super.configureChip(chip, clickListener);
                chip.setShowIconOnLeft(false);
            }

            @Override
            public Chip createChip(Context context, CharSequence text, Object data) {
                Chip chip = new Chip(context, text, ContextCompat.getDrawable(context, R.drawable.ic_close_24), data);
                // A color of 0 is fully transparent, so only the close drawable itself shows.
                chip.setIconBackgroundColor(0);
                return chip;
            }
        };

        // This empty anonymous subclass only fixes the generic type and overrides nothing.
        ChipTokenizer<Chip> tokenizer = new ChipTokenizer<Chip>(context, builder, Chip.class) {

        };

        textView.setChipTokenizer(tokenizer);

        // Removal works by rebuilding the whole text from every chip that does not equal the
        // tapped one, keeping each remaining chip's text and data.
        textView.setOnChipClickListener((aChip, motionEvent) -> {
            List<ChipInfo> allChips = textView.getAllChips();
            ArrayList<ChipData> newChips = new ArrayList<>();
            for (ChipInfo chip : allChips) {
                if (!aChip.equals(chip)) {
                    newChips.add(new ChipData(chip.getText(), chip.getData()));
                }
            }
            textView.setTextWithChips(newChips);
        });
    }

    /**
     * Android O and later have a per-app notification settings screen that also takes a channel
     * id. Older versions fall back to the app's details page, addressed by a package: URI.
     */
    public static void openNotificationSettings(Activity activity) {
        Intent in = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            in = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.channel_id));
        } else {
            in = new Intent();
            in.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            in.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(in);
    }

    /**
     * ACTION_DIAL only fills in the dialer and the user must still press call, so no call
     * permission is involved. A null activity is ignored.
     */
    public static void dialSupportNumber(Activity activity) {
        if (activity == null) return;

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "00000000000");
        callIntent.setData(data);
        activity.startActivity(callIntent);
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app can open the URI.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String formatDecimal(String number) {
        return StringUtils.pluralize(number, 2);
    }

    /**
     * Splits a count into two digit views. For 10 or more, the views get the first two characters
     * of the decimal string, so 42 gives 4 and 2. Below 10, the tens view shows 0, so 7 gives 0
     * and 7.
     */
    public static void setDigitPair(long digitAndFraction, TextView tens, TextView units) {
        if (digitAndFraction > 9) {
            tens.setText(String.valueOf(digitAndFraction).substring(0, 1));
            units.setText(String.valueOf(digitAndFraction).substring(1, 2));
        } else {
            tens.setText(String.valueOf(0));
            units.setText(String.valueOf(digitAndFraction));
        }
    }

    /**
     * Same logic as setDigitPair, with identical output for every input.
     */
    public static void setDigitPairAlt(long digitAndFraction, TextView tens, TextView units) {
        if (digitAndFraction > 9) {
            tens.setText(String.valueOf(digitAndFraction).substring(0, 1));
            units.setText(String.valueOf(digitAndFraction).substring(1, 2));
        } else {
            tens.setText(String.valueOf(0));
            units.setText(String.valueOf(digitAndFraction));
        }
    }

    /**
     * Undoes user font scaling above 1.0 so the text stays near its default size. For example, 16
     * at scale 1.3 is set to about 12.3 sp, which the scale brings back to about 16. At scales of
     * 1.0 or below, the current size is left as it is.
     */
    public static void setScaledTextSize(Context context, TextView textView, int defaultTextSize) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        final float fontScale = configuration.fontScale;
        if (fontScale > 1.0f) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTextSize / fontScale);
        }
    }

    /**
     * @param title            The dialog title
     * @param message          The dialog message
     * @param positiveBtnTitle The positive button title
     * @param negativeBtnTitle The negative button title
     * @param listener         The click listener
     * @param context          The context
     */
    public static void showTwoButtonDialog(String title, String message,
                                           String positiveBtnTitle, String negativeBtnTitle,
                                           DialogInterface.OnClickListener listener, Context context) {
        // One listener serves both buttons and tells them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnTitle, listener);
        builder.setNegativeButton(negativeBtnTitle, listener);
        builder.show();
    }

    /**
     * @param title            The dialog title
     * @param message          The dialog message
     * @param positiveBtnTitle The positive button title
     * @param listener         The click listener
     * @param context          The context
     */
    public static void showOneButtonDialog(String title, String message,
                                           String positiveBtnTitle, DialogInterface.OnClickListener listener,
                                           Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnTitle, listener);
        builder.show();
    }

    /**
     * Shows the image at url in a borderless dialog with a transparent background that fills the
     * window. Picasso scales the image to fit inside 1000 by 1000 while keeping its aspect ratio,
     * shows a placeholder while it loads and shows a fallback drawable on error.
     */
    public static void showImageDialog(Context activity, String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final ImageView imageView = new ImageView(activity);

        RequestCreator r = Picasso.get().load(url);
        r.resize(1000, 1000);
        r.centerInside();
        r.placeholder(R.drawable.progress_animation);
        r.error(R.drawable.image_placeholder);
        r.into(imageView);

        dialog.addContentView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Shows a confirm dialog with custom callback on button clicks
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         String positiveBtnTitle, String negativeBtnTitle,
                                         ActionCallback positiveCallback, ActionCallback negativeCallback) {
        // A null positive title falls back to the OK string, and a null negative title becomes an
        // empty label. Each button dismisses the dialog before running its callback, and null
        // callbacks are skipped.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtnTitle == null ? AppUtils.getString(R.string.ok) : positiveBtnTitle, (dialog, which) -> {
                    dialog.dismiss();
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                })
                .setNegativeButton(negativeBtnTitle == null ? "" : negativeBtnTitle, (dialog, which) -> {
                    dialog.dismiss();
                    if (negativeCallback != null) {
                        negativeCallback.run();
                    }
                })
                .show();
    }

    /**
     * A new Gson with default settings is built on each call, so null fields are left out of the
     * output.
     */
    public static String toJson(Object src) {
        return new Gson().toJson(src);
    }

    /**
     * Takes whole elapsed days times 0.00273973, which is about 1/365, and truncates. For example,
     * 3650 days gives 10.00001, so the result is 10. A null date gives 0, and a future date gives
     * zero or a negative number.
     */
    public static int yearsSince(java.util.Date date) {
        if (date == null) return 0;
        Calendar calendar = Calendar.getInstance();
        long diff = calendar.getTime().getTime() - date.getTime();
        return (int) (diff / (1000 * 60 * 60 * 24) * 0.00273973f);
    }

    /**
     * The window token of the layout's edit text tells the input method which window's keyboard to
     * hide.
     */
    public static void hideKeyboard(TextInputLayout mInputLayout, Context context) {
        IBinder token = mInputLayout.getEditText().getWindowToken();
        InputMethodManager mInputMethodManager;
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Builds JSON array text by wrapping each string in double quotes, so {"a","b"} gives
     * ["a","b"]. The strings are inserted as they are, and null or empty input gives [].
     */
    public static String toJsonArray(String[] skills) {

        if (skills == null || skills.length == 0) {
            return "[]";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (String s : skills) {
            buffer.append("\"");
            buffer.append(s);
            buffer.append("\"");
            buffer.append(",");
        }
        // Deleting from the last comma to the end removes only the separator after the final
        // element.
        buffer.delete(buffer.lastIndexOf(","), buffer.length());
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Copies each chip's text in list order.
     */
    public static String[] toStringArray(List<ChipInfo> newChips) {
        String[] t =
                new String[newChips.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = newChips.get(i).getText().toString();
        }
        return t;
    }

    /**
     * Creates a {@link Dialog} without a title that shows the given layout.
     *
     * @param context        {@link Context}
     * @param layout         Layout resource id
     * @param dialogConsumer A callback to execute once the dialog has been setup
     * @return A {@link Dialog} instance
     */
    public static Dialog createDialog(Context context, int layout, ValueCallback<Dialog> dialogConsumer) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content is set before the consumer runs so that it can look up views; the dialog is
        // returned without being shown.
        dialog.setContentView(layout);

        if (dialogConsumer != null) {
            dialogConsumer.accept(dialog);
        }

        return dialog;
    }

    /**
     * Builds "d-M-y" text, parses it as dd-MM-yyyy and reformats it with the full month name, so
     * month is 1-based: (5, 3, y) gives "March 05, y" in an English locale. The parser is lenient,
     * so month 13 rolls into the next year; only unparsable text gives "--".
     */
    public static String formatDate(int day, int month, int year) {
        try {
            SimpleDateFormat informat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date = informat.parse(day + "-" + month + "-" + year);
            SimpleDateFormat outFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
            String format = outFormat.format(date);
            return format;

        } catch (ParseException ignore) {
        }
        return "--";
    }

    /**
     * Null input gives an empty list. Each chip's label is the item's toString, and the item
     * itself is attached as the chip data.
     */
    public static List<ChipData> toChips(List<LookupData> list) {
        List<ChipData> results = new ArrayList<>();
        if (list == null) return results;
        for (LookupData data : list) {
            results.add(new ChipData(data.toString(), data));
        }
        return results;
    }

    /**
     * Returns a String value of this object in the specified pattern
     *
     * @param millis  millisecond of the object
     * @param pattern The pattern to format
     * @return The date string
     */
    public static String formatMillis(long millis, String pattern) {
        // Formats with the default locale and the device time zone, through Calendar.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return format.format(cal.getTime());
    }

    /**
     * Rounds a timestamp down to the minute by formatting it with a minute-precision pattern and
     * parsing it back, so 10:15:42.500 becomes 10:15:00.000 local time. If parsing fails, the
     * stack trace is printed and the current time, set before the try, is returned.
     */
    public static DateTime toJodaDateTime(long millis) {
        DateTime t = new DateTime();
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM dd, yyyy h:mm a");
            t = formatter.parseDateTime(formatMillis(millis, "MMM dd, yyyy h:mm a").
                    toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * Reads from the application's resources, so no activity theme is applied to the color.
     */
    public static int color(int clazz) {
        return SehatKahaniApplication.getInstance().getResources().getColor(clazz);
    }

    public static Drawable drawable(int clazz) {
        return SehatKahaniApplication.getInstance().getResources().getDrawable(clazz);
    }

    /**
     * Null or empty text gives null. Malformed JSON, or JSON that is not an object, also gives
     * null after the stack trace is printed.
     */
    public static JsonObject parseJson(String json) {
        JsonObject obj = null;
        if (!TextUtils.isEmpty(json)) {
            JsonParser parser = new JsonParser();
            try {
                obj = parser.parse(json).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return obj;
    }

    public static String getString(int id) {
        return SehatKahaniApplication.getInstance().getString(id);
    }

    /**
     * Minutes since local midnight; for example, 14:30 gives 14 * 60 + 30 = 870.
     */
    public static int currentMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static <T> T firstNonNull(T first, T second) {
        return first != null ? first : second;
    }

    /**
     * Keeps the first occurrence of each string in its original order, so [a, b, a] gives [a, b].
     * Equal strings, nulls included, collapse to one, and using contains makes the scan quadratic.
     */
    public static List<String> removeDuplicates(List<String> diseases) {
        List<String> disease = new ArrayList<>();
        for (String s : diseases) {

            if (!disease.contains(s))
                disease.add(s);
        }
        return disease;
    }

    /**
     * Hides the keyboard using the focused view's window. When nothing has focus, a new detached
     * View supplies the token instead. A null activity is ignored.
     */
    public static void hideKeyboardFromActivity(Activity activity) {
        if (activity == null) return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.
                getSystemService(Activity.INPUT_METHOD_SERVICE);

        View f = activity.getCurrentFocus();

        if (f == null) f = new View(activity);


        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(f.getWindowToken(), 0);
        }
    }

    /**
     * True only in CALL_STATE_IDLE, meaning no call is ringing or in progress.
     */
    public static boolean isPhoneIdle(Context activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isScreenOn2(Context context) {
        // On API 20 and later, the screen counts as on if any display is in a state other than
        // STATE_OFF, doze states included. Older versions ask PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // API 20
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
            return screenOn;
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            return pm.isScreenOn();
        }
    }

    /**
     * The whole string must match the platform's email pattern.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * tries_left counts down from 3. Only an error whose message equals the HTTP_403 string
     * triggers another load, so at most four loads happen in all. Any other error ends without a
     * callback.
     */
    private static void loadImageWithRetry(ThumbnailLoadCallback callback, String uri, int placeholderId, ImageView iv, int tries_left) {

        if (tries_left < 0) {
            return;
        }
        RequestCreator requestCreator = Picasso.get().load(uri);
        // fit waits until the view is measured and sizes the image to it, cropped from the center.
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(placeholderId);
        requestCreator.into(iv, new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onLoadSucceeded();
                }
            }

            @Override
            public void onError(Exception e) {
                if (AppUtils.getString(R.string.HTTP_403).equals(e.getMessage())) {
                    loadImageWithRetry(callback, uri, placeholderId, iv, tries_left - 1);
                    // onLoadFailed fires once, on the first matching failure, while the retries go
                    // on; a later success still calls onLoadSucceeded.
                    if (tries_left == 3 && callback != null) {
                        callback.onLoadFailed();
                    }
                }
            }
        });
    }

    public static void loadImage(ThumbnailLoadCallback callback, String uri, int placeholderId,
                                 ImageView iv) {
        loadImageWithRetry(callback, uri, placeholderId, iv, 3);
    }

    /**
     * The media type that the file name's extension names, or null for an unknown extension, as an
     * upload part may have no type.
     */
    public static MediaType mediaTypeOf(String fileName) {
        // The guess comes only from the name's extension, so "scan.png" gives image/png; the file
        // content is never read.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        return contentType != null ? MediaType.parse(contentType) : null;
    }
}
