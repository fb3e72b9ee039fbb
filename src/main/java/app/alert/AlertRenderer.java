/*
 * Turns radar types and alerts into bitmaps by inflating a layout, filling its image and speed
 * views from a params map, and drawing the result at a fixed size. renderAlert, renderDrawable and
 * renderNamedDrawable all end in renderLayout. radarParams and alertParams build the params, and
 * resolveText expands each string param as a template against the same map. Rendered layouts and
 * the resource bitmaps from loadResourceBitmap share one static map, so a key rendered once is
 * returned as the same Bitmap afterwards.
 */
package app.alert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridemex.radarbot.RadarApp;
import com.bridemex.radars_uk_free.R;

import app.radar.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class AlertRenderer {

    public static Map<String, Bitmap> cache = new HashMap<>();

    /**
     * Decodes a drawable once per type and resource name, so type 'i' with resource res:drawable/x
     * gives key "i_res:drawable/x". A null decode is stored as null, so the next call misses and
     * decodes again.
     */
    public static Bitmap loadResourceBitmap(char type, int resId){
        Context context = RadarApp.getAppContext();
        String key = type + "_" + context.getResources().getResourceName(resId);
        Bitmap bitmap = cache.get(key);

        if (bitmap == null){
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            cache.put(key, bitmap);
        }

        return bitmap;
    }

    public static Bitmap renderAlert(char type, RadarAlert alert){
        int category = alert.category;
        Map<String, Object> hash = alertParams(alert, null);
        RadarType radarType = RadarDatabase.getInstance().getRadarType(category);
        return renderRadar(type, radarType, radarParams(radarType, hash));
    }

    /**
     * Returns null when there is no radar type or it has no image info; otherwise the image info's
     * name is the layout template.
     */
    public static Bitmap renderRadar(char type, RadarType radarType, Map<String, Object> params){
        if (radarType != null){
            if (radarType.imageInfo != null){
                return renderLayout(type, radarType.imageInfo.name, params);
            }
        }
        return null;
    }

    /**
     * Only inflates and draws when the key misses the cache, and throws IllegalArgumentException
     * when neither layout name resolves to a layout.
     */
    public static Bitmap renderLayout(char type, String name, Map<String, Object> params){
        // Written into the caller's map before the key is built, so the key and every resolved
        // name can depend on the type.
        params.put("type", type);
        String key = AppConfig.DataStore.fillTemplate(name, params);
        Bitmap bitmap = cache.get(key);

        if (bitmap == null){
            RadarApp instance = RadarApp.instance;

            // Target edge in dp is 45 for type 'i' and 156 for any other type.
            int maxSizeDp = type == 'i' ? 45 : 156;

            // The custom layout is tried first and layout_name second; an id of 0 counts as not
            // found.
            int layout_id = instance.getResourceId(resolveText("custom_layout_name", params), "layout");
            if (layout_id == 0) layout_id = instance.getResourceId(resolveText("layout_name", params), "layout");
            if (layout_id == 0){
                throw new IllegalArgumentException("Invalid layout");
            }

            DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
            // Converted to pixels and truncated: 156 dp at density 3.0 gives 468 px, and 45 dp at
            // density 1.5 gives 67 px.
            int width = maxSizeDp != 0 ? (int) (maxSizeDp * metrics.density) : 0;
            int height = maxSizeDp != 0 ? (int) (maxSizeDp * metrics.density) : 0;

            FrameLayout frame = new FrameLayout(instance);
            frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // With attachToRoot true, inflate returns the root, so view is the frame itself and
            // its measured size is the whole image.
            View view = LayoutInflater.from(instance).inflate(layout_id, frame, true);
            view.destroyDrawingCache();

            // Background
            {
                instance = RadarApp.instance;
                // Each image slot resolves its drawable name from params. An id of 0 hides the
                // slot with GONE so it takes no space, and a layout without the slot is skipped.
                // The foreground and icon slots below work the same way.
                int res_id = instance.getDrawableId(resolveText("background_res_name", params));
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_background);
                if (imageView != null){
                    if (res_id != 0){
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(res_id);
                    }else{
                        imageView.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                    }
                }
            }
            // Foreground
            {
                instance = RadarApp.instance;
                int res_id = instance.getDrawableId(resolveText("foreground_res_name", params));
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_foreground);
                if (imageView != null){
                    if (res_id != 0){
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(res_id);
                    }else{
                        imageView.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                    }
                }
            }
            // Radar icon
            {
                instance = RadarApp.instance;
                int res_id = instance.getDrawableId(resolveText("icon_res_name", params));
                ImageView imageView = (ImageView) view.findViewById(R.id.icon_radar);
                if (imageView != null){
                    if (res_id != 0){
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(res_id);
                    }else{
                        imageView.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                    }
                }
            }
            // Speed
            {
                int speed = 0;
                if (params.containsKey("speed")){
                    // The cast needs an Integer under speed; alertParams stores the alert's int
                    // speed, which is boxed.
                    speed = (Integer) params.get("speed");
                }
                // A missing key or a speed of 0 falls back to the resolved no_speed_text, which
                // hides the view when it is null; 50 shows "50".
                String text = params.containsKey("speed") && speed != 0 ? String.valueOf(speed) : resolveText("no_speed_text", params);
                TextView textView = (TextView) view.findViewById(R.id.text_speed);
                if (textView != null){
                    textView.setText(text);
                    textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
                }
            }

            // Unspecified specs let the layout take its natural size, and layout() places it at
            // that size; without these steps the frame would draw at zero size.
            frame.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            frame.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            int sourceBitmapWidth = view.getMeasuredWidth();
            int sourceBitmapHeight = view.getMeasuredHeight();
            if (width == 0) width = sourceBitmapWidth;
            if (height == 0) height = sourceBitmapHeight;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Each axis is stretched separately: a natural 104 by 104 px image drawn into 468 by
            // 468 px scales by 4.5, and a non-square layout would be distorted.
            if (width != sourceBitmapWidth || height != sourceBitmapHeight){
                // Scale the rendered layout to fit the given width & height.
                canvas.scale((float)width / (float)view.getMeasuredWidth(), (float)height / (float)view.getMeasuredHeight());
            }
            frame.draw(canvas);
            // Callers with the same key get this same Bitmap object, so any change to it shows
            // everywhere.
            cache.put(key, bitmap);
        }

        return bitmap;
    }

    public static BitmapDrawable renderDrawable(char type, RadarType radarType, Map<String, Object> params){
        Bitmap bitmap = renderRadar(type, radarType, params);
        return bitmap != null ? new BitmapDrawable(RadarApp.getAppContext().getResources(), bitmap) : null;
    }

    public static BitmapDrawable renderNamedDrawable(char type, Map<String, Object> params){
        // String.valueOf turns a missing name into the text "null", which is then used as the
        // template.
        String namedLayout = String.valueOf(params.get("name"));
        Bitmap bitmap = renderLayout(type, namedLayout, params);
        return bitmap != null ? new BitmapDrawable(RadarApp.getAppContext().getResources(), bitmap) : null;
    }

    /**
     * The params argument is unused: the map is built from the alert's radar type, and then
     * alert_type and speed are added for the speed slot.
     */
    public static Map<String, Object> alertParams(RadarAlert alert, Map<String, Object> params){
        Map<String, Object> hash = radarParams(alert.getRadarInfo(), null);
        hash.put("alert_type", alert.alertType);
        hash.put("speed", alert.speed);
        return hash;
    }

    public static Map<String, Object> radarParams(RadarType radarType, Map<String, Object> params){
        if (params == null) params = new HashMap<>();
        params.put("radar_type", radarType.id);
        params.put("name", radarType.imageInfo.name);
        params.put("layout_name", radarType.imageInfo.layout);
        params.put("custom_layout_name", radarType.imageInfo.customLayout);
        params.put("background_res_name", radarType.imageInfo.background);
        params.put("foreground_res_name", radarType.imageInfo.foreground);
        params.put("icon_res_name", radarType.imageInfo.icon);
        params.put("no_speed_text", radarType.imageInfo.noSpeedText);
        return params;
    }

    /**
     * Returns null for a null map; otherwise the value under key must be a String or null.
     */
    public static String resolveText(String key, Map<String, Object> params){
        if (params == null) return null;
        return AppConfig.DataStore.fillTemplate((String)params.get(key), params);
    }
}
