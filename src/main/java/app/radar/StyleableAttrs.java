package app.radar;

import com.bridemex.radars_uk_free.R;

/**
 * Attribute arrays of the custom views, as passed to obtainStyledAttributes (res/values/attrs.xml).
 */
public final class StyleableAttrs {
    /** 0 alertType, 1 alertTypeSelected */
    public static final int[] alertTypeButton = R.styleable.AlertTypeButton;
    /** 0 scrollSpeed */
    public static final int[] autoScrollView = R.styleable.AutoScrollView;
    /** 0 clipMode, 1 clipSize, 2 clipStart */
    public static final int[] clipImageView = R.styleable.ClipImageView;
    /** 0 autoSkin */
    public static final int[] SPEEDOMETER = R.styleable.Speedometer;
    /** 0 link */
    public static final int[] TextLink = R.styleable.TextLink;
    /** 0 backgroundTint */
    public static final int[] TINTED_BACKGROUND_VIEW = R.styleable.TintedBackgroundView;
    /** 0 autostart, 1 looping, 2 source */
    public static final int[] VideoView = R.styleable.VideoView;
}
