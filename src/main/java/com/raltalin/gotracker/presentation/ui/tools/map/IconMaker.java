/*
 * Builds map marker bitmaps from drawable layers. The steps are: tint a body shape with a color
 * resource, optionally shrink the layers, stack a front layer, draw centered white text in a
 * bundled font, then add a shadow, a mask or a note badge. The public factories fix the layers and
 * the scale and text size, buildTagIcon and buildFlagIcon apply the steps in order, and each
 * helper returns a new bitmap. toCircle crops a drawable to its oval for the safe-location icon.
 */
package com.raltalin.gotracker.presentation.ui.tools.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.raltalin.gotracker.R;

public class IconMaker {

    /**
     * A scale divides the layer sizes when above 1, and a size is text size in dp. altSize is 28 ×
     * 3 / 3.4 ≈ 24.7 and scaledSize is 28 × 3 = 84.
     */
    private static double baseScale  = 3.0;
    private static double altScale = 3.4;
    private static double baseSize = 28.0;
    private static double textXRatio = 0.5;
    private static  double textYRatio = 0.58;
    private static  double altSize = (baseSize * baseScale) / altScale;
    private static  double scaledSize = baseSize * baseScale;

    /**
     * Layers are shrunk to a third, a shadow is added, and the text is 28 dp.
     */
    public static Bitmap createTagIcon( final Context context,
                                        final int colorRes,
                                        final String text){
        return buildTagIcon(context,
                R.drawable.tag_function_icon_reduced,
                colorRes,
                R.drawable.tag_function_icon_border,
                R.drawable.tag_function_icon_shadow,
                text,
                true,
                false,
                baseScale,
                baseSize);
    }

    /**
     * Scale 1 keeps the layers at their decoded size with no shadow, and the text is 84 dp.
     */
    public static Bitmap createSmallTagIcon( final Context context,
                                             final int colorRes,
                                             final String text){
        return buildTagIcon(context,
                R.drawable.tag_function_icon_reduced,
                colorRes,
                R.drawable.tag_function_icon_border,
                R.drawable.tag_function_icon_shadow,
                text,
                false,
                false,
                1,
                scaledSize);
    }

    /**
     * Layers are divided by 3.4, the text is about 24.7 dp, and the mask is applied.
     */
    public static Bitmap createMaskedTagIcon( final Context context,
                                              final int colorRes,
                                              final String text) {

        return buildTagIcon(context,
                R.drawable.tag_function_icon_reduced,
                colorRes,
                R.drawable.tag_function_icon_border,
                R.drawable.tag_function_icon_shadow,
                text,
                false,
                true,
                altScale,
                altSize);
    }

    /**
     * Layers stay at their decoded size, the text is 84 dp, and the mask is applied.
     */
    public static Bitmap createMaskedSmallTagIcon( final Context context,
                                                  final int colorRes,
                                                  final String text) {

        return buildTagIcon(context,
                R.drawable.tag_function_icon_reduced,
                colorRes,
                R.drawable.tag_function_icon_border,
                R.drawable.tag_function_icon_shadow,
                text,
                false,
                true, 1,
                scaledSize);
    }

    private static  Bitmap buildTagIcon( final Context context,
                                        final  int patchId,
                                        final int colorRes,
                                        final int frontId,
                                        final  int shadowId,
                                        final String text,
                                        final boolean hasShadow,
                                        final boolean hasMask,
                                        final double scale,
                                        final double textSize  ) {

        Resources resources = context.getResources();

        //Decode resources
        Bitmap bodyBitmap = BitmapFactory.decodeResource(resources, patchId);
        Bitmap frontBitmap = BitmapFactory.decodeResource(resources, frontId);

        //Tint colored background part
        bodyBitmap = tint(bodyBitmap, ContextCompat.getColor(context, colorRes));

        // Scales of 1 or less leave the decoded bitmaps untouched.
        if(scale > 1) {
            bodyBitmap = scaleDown(bodyBitmap, scale);
            frontBitmap = scaleDown(frontBitmap, scale);
        }

        //make a marker shape
        Bitmap markerBitmap = overlay(bodyBitmap, frontBitmap);

        //draw text if need
        if (text != null && text.length() > 0)
            markerBitmap = drawText(context, markerBitmap, text, textSize,0, 0);

        // Text is drawn before the shadow and mask steps, so it ends up under any later clipping.
        // overlay(shadow, marker) makes the result take the shadow bitmap's size.
        if(hasShadow){
            //add shadow
            Bitmap shadowBitmap = BitmapFactory.decodeResource(resources, shadowId);
            if(scale > 1)
                shadowBitmap = scaleDown(shadowBitmap, scale);
            markerBitmap = overlay(shadowBitmap, markerBitmap);
        }

        if(hasMask) {
            Bitmap maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.mask);
            if(scale > 1)
                maskBitmap= scaleDown(maskBitmap, scale);
            // Applied last. The result takes the mask's size and keeps only the parts of the
            // marker where the mask is opaque.
            markerBitmap  = applyMask(markerBitmap,  maskBitmap);
        }

        return  markerBitmap;
    }


    /**
     * Layers are shrunk to a third, and the text is about 24.7 dp, moved 6 px right and 10 px up.
     */
    public static Bitmap createFlagIcon(final Context context,
                                        final int colorRes,
                                        final String text,
                                        final boolean hasNotes) {
        return buildFlagIcon(context,
                R.drawable.flag_blue,
                colorRes,
                R.drawable.flag_white,
                R.drawable.flag_note,
                text,
                baseScale,
                altSize,
                hasNotes);
    }

    private static  Bitmap buildFlagIcon(final Context context,
                                         final int patchId,
                                         final int colorRes,
                                         final int frontId,
                                         final int badgeId,
                                         final  String text,
                                         final double scale,
                                         final double textSize,
                                         final boolean hasNotes ) {
        Resources resources = context.getResources();

        //Decode resources
        Bitmap bodyBitmap = BitmapFactory.decodeResource(resources, patchId);
        Bitmap frontBitmap = BitmapFactory.decodeResource(resources, frontId);


        //Tint colored background part
        bodyBitmap = tint(bodyBitmap, ContextCompat.getColor(context, colorRes));

        if(scale > 1) {
            bodyBitmap = scaleDown(bodyBitmap, scale);
            frontBitmap = scaleDown(frontBitmap, scale);
        }


        //make a marker shape
        bodyBitmap = overlay(frontBitmap, bodyBitmap);

        //draw text if need
        if (text != null && text.length() > 0)
            bodyBitmap = drawText(context ,bodyBitmap, text, textSize,6, -10);

        if(hasNotes) {
            //add important badge
            Bitmap badgeBitmap = BitmapFactory.decodeResource(resources, badgeId);

            // The badge is divided by scale here without the scale > 1 check used for the other
            // layers.
            return addNoteBadge(bodyBitmap, scaleDown(badgeBitmap, scale));
        } else {
            return bodyBitmap;
        }

    }

    public static Bitmap createSafeLocationIcon(final Context context){

        return toCircle(context, R.drawable.safe_location );
    }


    /**
     * A red oval is drawn first, then SRC_IN keeps source pixels only where the oval is opaque.
     * The oval's color does not matter, only its alpha. The decoded source is recycled, and only
     * the output is returned.
     */
    private static Bitmap toCircle(final Context context, int resourceId){
        Bitmap source  =  BitmapFactory.decodeResource(context.getResources(), resourceId);

        Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Fills the new bitmap with fully transparent pixels before the oval is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        source.recycle();

        return output;
    }

    private static Bitmap scaleDown( Bitmap realImage, double scaleFactor) {

            // The size is truncated to whole pixels, so 100 px at scale 3.4 gives 29 px. Filtering
            // is off, so pixels are sampled without smoothing.
            int width  =   (int)(realImage.getWidth() / scaleFactor);

            int height =  (int)(realImage.getHeight() / scaleFactor);

            return Bitmap.createScaledBitmap(realImage, width, height, false);
    }

            /*
             * Draws text near the center of a copy of the bitmap, shifted by the given offsets.
             */
    private static Bitmap drawText(Context context, Bitmap bitmap, String text, double textSize, int leftMargin, int topMargin) {
        // Get current bitmap config, make ARGB_8888 if null.
        Bitmap.Config bitmapConfig = bitmap.getConfig();

        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Copy the bitmap (as mutable).
        bitmap = bitmap.copy(bitmapConfig, true);

        // New Bitmap dimensions
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();


        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "go-tracker.ttf"));
        paint.setColor(Color.WHITE);

        // Converts dp to pixels, so 28 at density 2.0 gives 56 px.
        paint.setTextSize( (int)(textSize * context.getResources().getDisplayMetrics().density));


        // With center alignment, the x passed to drawText is the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Draw the text on the bitmap at the set coordinates.
        int marginLeft = (int) (bitmapWidth * textXRatio);
        int marginTop = (int) (bitmapHeight * textYRatio);
        canvas.drawText(text, marginLeft + leftMargin, marginTop + topMargin, paint);

        return bitmap;
    }

    private static Bitmap tint(Bitmap input, int color) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            // SRC_ATOP paints the color only over the opaque pixels of the input and keeps its
            // alpha, so the shape survives and transparent areas stay transparent.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(input, 0, 0, paint);
        return output;

    }

    private static Bitmap overlay(Bitmap bottom, Bitmap top) {
        // The result has bottom's size and config. top is drawn at the top-left, and any part
        // of it outside that area is clipped.
        Bitmap bmOverlay = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), bottom.getConfig());

        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The identity Matrix draws bottom unscaled at the origin, the same as the top layer.
        canvas.drawBitmap(bottom, new Matrix(), paint);
        canvas.drawBitmap(top, 0, 0, paint);


        return bmOverlay;
    }

    private static Bitmap addNoteBadge(Bitmap baseBitmap, Bitmap badgeBitmap) {

        // The badge starts at 55% of the width, for example x 44 on an 80 px icon. The result is
        // 28 px taller, and the base is moved down 28 px, so the badge sits on top of the added
        // strip.
        float x = (float) (baseBitmap.getWidth()  * 0.55);
        float y = 0;

        Bitmap result = Bitmap.createBitmap(baseBitmap.getWidth(),
                baseBitmap.getHeight() + 28, baseBitmap.getConfig());
        Canvas canvas = new Canvas(result);
         canvas.drawBitmap(baseBitmap, 0, 28, null);

        canvas.drawBitmap(badgeBitmap, x, y, null);

        return result;
    }

    private static Bitmap applyMask(Bitmap bitmap, Bitmap mask) {

        // The result has the mask's size. The bitmap is drawn unscaled at the origin, then DST_IN
        // keeps those pixels only where the mask is opaque, weighted by the mask's alpha.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(),
                mask.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.drawBitmap(mask, 0, 0, paint);

        //reset for next time
        paint.setXfermode(null);

        return result;
    }

}
