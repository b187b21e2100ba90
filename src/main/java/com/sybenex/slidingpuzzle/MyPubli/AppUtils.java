/*
 * Static helpers for the ad screens: downloading an image over HTTP into a Drawable, clipping
 * bitmaps to rounded corners, opening a share chooser, drawing grey text, and formatting times
 * given in hundredths of a second. Each method works on its own, with no calls between them except
 * that the Drawable overload of arrodonirMarc delegates to the Bitmap one.
 */
package com.sybenex.slidingpuzzle.MyPubli;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class AppUtils {

    public static Object buffer;

    /**
     * Opens a plain request without params or session and decodes the stream with srcName as the
     * drawable's source name; it returns null with error filled on any failure. OutOfMemoryError
     * is caught separately because a large image can exhaust the heap.
     */
    public static Drawable getHttpImage(String urlImage, String srcName, ErrorEx error){
        HttpURLConnection urlConnection = null;
        Drawable output = null;
        InputStream input = null;
        urlConnection = HttpUtils.requestUrlConnection(urlImage, 0, null, null, null, 5000, error);
        if (error.getError() == null){
            input = HttpUtils.getInputStream(urlConnection, urlImage, error);
            if (input != null && error.getError()==null){
                try{
                    output = Drawable.createFromStream(input, srcName);
                    input = null;
                }catch  (OutOfMemoryError ex) { error.setError("OUT_OF_MEMORY", "CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: "+ex.getMessage()); output = null;
                }catch(Exception ex){ error.setError("UNKNOW_ERROR", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: "+ex.getMessage()); output = null; }
            }
        }
        urlConnection.disconnect();
        return output;
    }


    /**
     * Draws an opaque rounded rectangle of the source's size on a transparent ARGB_8888 canvas,
     * then draws the source with SRC_IN, so source pixels survive only inside the rounded shape
     * and the corners turn transparent; roundPx is the radius on both axes, and a null bitmap
     * gives null.
     */
    public static Bitmap arrodonirMarc(Bitmap mBitmap, int roundPx){
        Bitmap result = null;
        if (mBitmap != null) {
            result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result != null) {
                // Any opaque colour works here: SRC_IN keeps the source colours and uses only this
                // shape's alpha.
                final int color = 0xff424242;
                final Canvas canvas = new Canvas(result);
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

                final RectF rectF = new RectF(rect);
                final float rr = roundPx;
                paint.setAntiAlias(true);
                // Starts fully transparent so the area outside the rounded shape stays clear.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                canvas.drawRoundRect(rectF, rr, rr, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(mBitmap, rect, rect, paint);
            }
        }
        return result;
    }

    /**
     * Casts to BitmapDrawable, so other Drawable types throw ClassCastException; if rounding
     * yields nothing, the original image is returned unchanged.
     */
    public static Drawable arrodonirMarc(Context context, Drawable image, int roundPx){
        if (image != null){
            Bitmap mBitmap = ((BitmapDrawable) image).getBitmap();
            if (mBitmap != null){
                mBitmap = arrodonirMarc(mBitmap, roundPx);
                if (mBitmap != null) image = new BitmapDrawable(context.getResources(), mBitmap);
            }
        }
        return image;
    }

    public static void shareToSocialApps(Context context, String title, String url){
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        // Shows a chooser titled "Compartir" so the user picks the target app; subject carries the
        // title and text carries the url.
        context.startActivity(Intent.createChooser(sendIntent, "Compartir"));
    }
    public static void drawText(String text, float x, float y, int size, Canvas canvas, Paint.Align align) {
        Paint paint = new Paint();
        // Opaque light grey, with size and alignment taken from the caller.
        paint.setARGB(0xff, 0xc8, 0xc8, 0xc8);
        paint.setTextAlign(align);
        paint.setTextSize(size);
        canvas.drawText(text, x, y, paint);
    }
    /**
     * temps is in hundredths of a second. For 12345: segons=123 and cents=45, then minuts=2 and
     * segons=3, giving "2m 3s", or "2m 3s 45\"" with the flag. For 4500 the result is "45s",
     * because minutes appear only when they are above zero.
     */
    public static String tempsAsString(int temps, boolean useMicrosegons){
        String temporal;
        int segons = (temps / 100);
        int cents = temps - (segons * 100);
        int minuts = 0;
        int hores = 0;
        if (segons >= 60){
            minuts = (segons / 60);
            segons -= (minuts * 60);
        }
        if (minuts >= 60){
            minuts += (hores * 60);
        }
        String strSegons = NumberToString.toString(segons);
        String strMinuts = NumberToString.toString(minuts);
        String strCents  = NumberToString.toString(cents, 2);

        if (minuts > 0) temporal = strMinuts + "m " + strSegons + "s";
        else            temporal = strSegons + "s";

        if (useMicrosegons) temporal += " " + strCents + "\"";
        return temporal;
    }
}
