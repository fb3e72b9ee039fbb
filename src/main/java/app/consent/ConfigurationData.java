/*
 * Models an app's consent configuration as a tree of value classes: ConfigurationData holds Theme,
 * Preferences, User, Notice, Languages and AppInfo sections, plus a sync object and a texts table,
 * and each field carries the Gson key it maps to. Constructors choose their defaults through a
 * trailing int mask, where each set bit picks the default for one parameter, and every no-argument
 * constructor passes a mask with all bits set. Equality, hashing and printing recurse section by
 * section, so two configurations match only when every nested section matches.
 * IabVendors.initialized, IabVendors.usingDefaultConfig, AppInfo.shouldDisplayPreferences and
 * RestrictionVendors.typeEnum stay outside that comparison. The nested enums hold the raw strings
 * that several String fields take.
 */
package app.consent;

import app.text.util.Helpers;
import com.google.gson.annotations.SerializedName;
import io.didomi.sdk.CustomPurpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.config.app.SyncConfiguration;
import io.didomi.sdk.models.GoogleConfig;
import io.didomi.sdk.purpose.common.model.PurposeCategory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The configuration of an app
 */
public final class ConfigurationData {

    /**
     * Builds a configuration with every section at its defaults. Each mask passed below has one
     * bit per constructor parameter and sets all of them: 8191 = 2^13 - 1 covers the 13 AppInfo
     * parameters, 511 = 2^9 - 1 the nine Notice ones, 63 the six Preferences ones, 7 the three
     * Theme ones, 3 the two Languages ones and 1 the single User one. With every bit set, the null
     * and false values beside each mask are overridden by the defaults the mask selects.
     */
    public ConfigurationData() {
        AppInfo app = new AppInfo(null, null, null, false, false, null, null, null, null, null, false, null, null, 8191);
        Languages languages = new Languages(null, null, 3);
        Notice notice = new Notice(0, false, null, null, null, false, false, null, false, 511);
        Preferences preferences = new Preferences(false, null, false, false, false, null, 63);
        SyncConfiguration sync = new SyncConfiguration();
        // The texts table starts as Kotlin's shared empty map, so a lookup on a fresh
        // configuration returns null for any key instead of throwing.
        Map<String, Map<String, String>> texts = MapsKt.emptyMap();
        Theme theme = new Theme(null, null, null, 7);
        User user = new User(null, 1);
        // Intrinsics.checkNotNullExpressionValue throws when its value is null. All eight checks
        // run before any field is written, so a failure leaves no half-built object behind, and
        // the exception message carries the label string, such as textsConfiguration for texts.
        Intrinsics.checkNotNullExpressionValue(app, "app");
        Intrinsics.checkNotNullExpressionValue(languages, "languages");
        Intrinsics.checkNotNullExpressionValue(notice, "notice");
        Intrinsics.checkNotNullExpressionValue(preferences, "preferences");
        Intrinsics.checkNotNullExpressionValue(sync, "sync");
        Intrinsics.checkNotNullExpressionValue(texts, "textsConfiguration");
        Intrinsics.checkNotNullExpressionValue(theme, "theme");
        Intrinsics.checkNotNullExpressionValue(user, "user");
        this.app = app;
        this.languages = languages;
        this.notice = notice;
        this.preferences = preferences;
        this.sync = sync;
        this.texts = texts;
        this.theme = theme;
        this.user = user;
    }

    /**
     * Configuration for the app, including vendors and purposes
     */
    @SerializedName("app")
    private final AppInfo app;

    /**
     * Info about the configured languages
     */
    public final Languages getLanguages() {
        return this.languages;
    }

    /**
     * Info about the configured languages
     */
    @SerializedName("languages")
    private final Languages languages;

    public final Notice getNotice() {
        return this.notice;
    }

    /**
     * Configuration for the notice
     */
    @SerializedName("notice")
    private final Notice notice;

    public final Preferences getPreferences() {
        return this.preferences;
    }

    /**
     * Configuration for the preferences
     */
    @SerializedName("preferences")
    private final Preferences preferences;

    /**
     * Synchronization configuration
     */
    @SerializedName("sync")
    private final SyncConfiguration sync;

    public final Map<String, Map<String, String>> getTexts() {
        return this.texts;
    }

    /**
     * Text that can be used for different languages
     */
    @SerializedName("texts")
    private final Map<String, Map<String, String>> texts;

    public final Theme getTheme() {
        return this.theme;
    }

    /**
     * Theme configuration
     */
    @SerializedName("theme")
    private final Theme theme;

    public final User getUser() {
        return this.user;
    }

    /**
     * Info about the user
     */
    @SerializedName("user")
    private final User user;

    public final AppInfo getApp() {
        return this.app;
    }

    public final SyncConfiguration getSync() {
        return this.sync;
    }

    /**
     * Compares all eight sections with Intrinsics.areEqual, which counts two nulls as equal and
     * otherwise calls equals on the first value. The && chain stops at the first section that
     * differs, so a mismatch in app skips every deeper comparison after it.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfigurationData)) {
            return false;
        }
        ConfigurationData other = (ConfigurationData) obj;
        return Intrinsics.areEqual(this.app, other.app) && Intrinsics.areEqual(this.languages, other.languages) && Intrinsics.areEqual(this.notice, other.notice) && Intrinsics.areEqual(this.preferences, other.preferences) && Intrinsics.areEqual(this.sync, other.sync) && Intrinsics.areEqual(this.texts, other.texts) && Intrinsics.areEqual(this.theme, other.theme) && Intrinsics.areEqual(this.user, other.user);
    }

    /**
     * Folds the same eight sections as equals, in the same order, with multiplier 31, which keeps
     * equal objects hashing equally. With section hashes a, b and c, the first steps give (a*31 +
     * b)*31 + c, and so on. Each section's hashCode is called directly on the field.
     */
    public int hashCode() {
        return (((((((((((((this.app.hashCode() * 31) + this.languages.hashCode()) * 31) + this.notice.hashCode()) * 31) + this.preferences.hashCode()) * 31) + this.sync.hashCode()) * 31) + this.texts.hashCode()) * 31) + this.theme.hashCode()) * 31) + this.user.hashCode();
    }

    /**
     * The labels do not follow the field names: the class prints as AppConfiguration and texts
     * prints as textsConfiguration. Log lines therefore do not match the Gson keys one to one.
     */
    public String toString() {
        AppInfo app = this.app;
        Languages languages = this.languages;
        Notice notice = this.notice;
        Preferences preferences = this.preferences;
        SyncConfiguration sync = this.sync;
        Map<String, Map<String, String>> texts = this.texts;
        Theme theme = this.theme;
        User user = this.user;
        return "AppConfiguration(app=" + app + ", languages=" + languages + ", notice=" + notice + ", preferences=" + preferences + ", sync=" + sync + ", textsConfiguration=" + texts + ", theme=" + theme + ", user=" + user + ")";
    }

    /**
     * Holds the colors for the notice and preferences popups and the styling for each kind of
     * button. Through the mask constructor, a fresh Theme always has a non-null color, linkColor
     * and buttons, so readers of those getters get values even before any JSON is applied.
     */
    public static final class Theme {

        /**
         * Theming for the various buttons
         */
        public final ButtonsThemeConfig getButtons() {
            return this.buttons;
        }

        /**
         * Gson key buttons. Holds the regular and highlighted button themes and defaults to a
         * ButtonsThemeConfig whose two ButtonTheme entries carry no colors or sizes.
         */
        @SerializedName("buttons")
        private final ButtonsThemeConfig buttons;

        /**
         * The general colors for the notice and preferences popups
         */
        @SerializedName("color")
        private final String color;

        /**
         * The link color for the notice and the preferences popups
         */
        @SerializedName("linkColor")
        private final String linkColor;

        /**
         * Mask 7 = 1 | 2 | 4 sets all three bits, so color, linkColor and buttons all take their
         * defaults.
         */
        public Theme() {
            this(null, null, null, 7);
        }

        /**
         * Bit 1 selects the default color, bit 2 the default link color and bit 4 a default
         * ButtonsThemeConfig built with mask 3. Both color defaults are the same hex string, so
         * the popup color and the link color start identical.
         */
        public Theme(String color, String linkColor, ButtonsThemeConfig buttonsThemeConfig, int i2) {
            String defaultColor = 0 != (i2 & 1) ? "#05687b" : null;
            String defaultLinkColor = 0 != (i2 & 2) ? "#05687b" : null;
            ButtonsThemeConfig defaultButtons = 0 != (i2 & 4) ? new ButtonsThemeConfig(null, null, 3) : null;
            // These checks run after every default has been chosen and before any field is
            // assigned. The label passed with each one names the value in the exception message if
            // that value is null.
            Intrinsics.checkNotNullExpressionValue(defaultColor, "color");
            Intrinsics.checkNotNullExpressionValue(defaultLinkColor, "linkColor");
            Intrinsics.checkNotNullExpressionValue(defaultButtons, "buttonsThemeConfig");
            this.color = defaultColor;
            this.linkColor = defaultLinkColor;
            this.buttons = defaultButtons;
        }

        public final String getColor() {
            return this.color;
        }

        public final String getLinkColor() {
            return this.linkColor;
        }

        /**
         * Compares color, linkColor and then buttons. Comparing buttons recurses into
         * ButtonsThemeConfig.equals and from there into both ButtonTheme values, so any difference
         * in a single button field makes two themes unequal.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Theme)) {
                return false;
            }
            Theme other = (Theme) obj;
            return Intrinsics.areEqual(this.color, other.color) && Intrinsics.areEqual(this.linkColor, other.linkColor) && Intrinsics.areEqual(this.buttons, other.buttons);
        }

        /**
         * Starts from color's hash times 31, folds linkColor in through Helpers.hashTimes with
         * multiplier 31, and adds the buttons hash last without another multiply. For a default
         * Theme the buttons term is 0, because the default ButtonsThemeConfig hashes to 0.
         */
        public int hashCode() {
            return Helpers.hashTimes(this.linkColor, this.color.hashCode() * 31, 31) + this.buttons.hashCode();
        }

        /**
         * Helpers.newBuilderOfFive starts the builder with the first five pieces, and buttons is
         * then appended under the label buttonsThemeConfig rather than under its field name.
         */
        public String toString() {
            String color = this.color;
            String linkColor = this.linkColor;
            ButtonsThemeConfig buttonsThemeConfig = this.buttons;
            return Helpers.newBuilderOfFive("Theme(color=", color, ", linkColor=", linkColor, ", buttonsThemeConfig=").append(buttonsThemeConfig).append(")").toString();
        }

        /**
         * Pairs the theme for regular buttons with the theme for highlighted buttons. Both default
         * to ButtonTheme instances whose String fields are all null and whose sizesInDp is false.
         */
        public static final class ButtonsThemeConfig {

            public final ButtonTheme getHighlightButtons() {
                return this.highlightButtons;
            }

            /**
             * Theming for highlighted buttons
             */
            @SerializedName("highlightButtons")
            private final ButtonTheme highlightButtons;

            public final ButtonTheme getRegularButtons() {
                return this.regularButtons;
            }

            /**
             * Theming for regular buttons
             */
            @SerializedName("regularButtons")
            private final ButtonTheme regularButtons;

            /**
             * Mask 3 sets bits 1 and 2, so both the regular and the highlighted theme are
             * default-built.
             */
            public ButtonsThemeConfig() {
                this(null, null, 3);
            }

            /**
             * Bit 1 picks a default regular theme and bit 2 a default highlight theme, each built
             * with ButtonTheme's mask 63. The parameters come in the order regular, highlight,
             * while the fields are declared with highlight first, so match by name rather than by
             * position when editing.
             */
            public ButtonsThemeConfig(ButtonTheme regular, ButtonTheme highlight, int i2) {
                ButtonTheme defaultRegular = 0 != (i2 & 1) ? new ButtonTheme(null, null, null, null, null, false, 63) : null;
                ButtonTheme defaultHighlight = 0 != (i2 & 2) ? new ButtonTheme(null, null, null, null, null, false, 63) : null;
                Intrinsics.checkNotNullExpressionValue(defaultRegular, "regular");
                Intrinsics.checkNotNullExpressionValue(defaultHighlight, "highlight");
                this.regularButtons = defaultRegular;
                this.highlightButtons = defaultHighlight;
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof ButtonsThemeConfig)) {
                    return false;
                }
                ButtonsThemeConfig other = (ButtonsThemeConfig) obj;
                return Intrinsics.areEqual(this.regularButtons, other.regularButtons) && Intrinsics.areEqual(this.highlightButtons, other.highlightButtons);
            }

            /**
             * Worked example: each default ButtonTheme hashes to 0, so a default config gives 0*31
             * + 0 = 0. Swapping regular and highlight changes the result whenever the two hashes
             * differ, which keeps the roles distinct.
             */
            public int hashCode() {
                return (this.regularButtons.hashCode() * 31) + this.highlightButtons.hashCode();
            }

            /**
             * Prints regularButtons as regular and highlightButtons as highlight, which are
             * shorter than both the field names and the Gson keys.
             */
            public String toString() {
                ButtonTheme regular = this.regularButtons;
                ButtonTheme highlight = this.highlightButtons;
                return "ButtonsThemeConfig(regular=" + regular + ", highlight=" + highlight + ")";
            }

            /**
             * Styling for one kind of button. Colors, border width and border radius are kept as
             * raw strings, with no parsing in this class, and sizesInDp is the only field that is
             * not a String. After construction every String field is null, so each getter can
             * return null.
             */
            public static final class ButtonTheme {

                /**
                 * Value for the background color of the button
                 */
                @SerializedName("backgroundColor")
                private final String backgroundColor;

                /**
                 * Border color for buttons
                 */
                @SerializedName("borderColor")
                private final String borderColor;

                /**
                 * Value for the border radius of the button
                 */
                @SerializedName("borderRadius")
                private final String borderRadius;

                /**
                 * Value for the border width of the button
                 */
                @SerializedName("borderWidth")
                private final String borderWidth;

                /**
                 * Whether the sizes of the buttons are given in dp
                 */
                @SerializedName("sizesInDp")
                private final boolean sizesInDp;

                /**
                 * Value for the text color of the button
                 */
                @SerializedName("textColor")
                private final String textColor;

                /**
                 * Mask 63 = 1 + 2 + 4 + 8 + 16 + 32, one bit for each parameter before the mask.
                 * The constructor tests only bit 32, which sets sizesInDp to false.
                 */
                public ButtonTheme() {
                    this(null, null, null, null, null, false, 63);
                }

                /**
                 * The five String fields start as null. sizesInDp takes false when bit 32 is set
                 * and keeps the argument otherwise, e.g. mask 31 with sizesInDp true stores true.
                 */
                public ButtonTheme(String backgroundColor, String textColor, String borderColor, String borderWidth, String borderRadius, boolean sizesInDp, int i2) {
                    this.backgroundColor = null;
                    this.textColor = null;
                    this.borderColor = null;
                    this.borderWidth = null;
                    this.borderRadius = null;
                    this.sizesInDp = 0 != (i2 & 32) ? false : sizesInDp;
                }

                public final String getBackgroundColor() {
                    return this.backgroundColor;
                }

                public final String getTextColor() {
                    return this.textColor;
                }

                /**
                 * Reads the same backgroundColor field as getBackgroundColor, so the two accessors
                 * always return the same value.
                 */
                public final String getBackgroundColorCopy() {
                    return this.backgroundColor;
                }

                public final String getBorderColor() {
                    return this.borderColor;
                }

                public final String getBorderRadius() {
                    return this.borderRadius;
                }

                public final String getBorderWidth() {
                    return this.borderWidth;
                }

                public final boolean isSizesInDp() {
                    return this.sizesInDp;
                }

                /**
                 * Reads the same textColor field as getTextColor, so the two accessors always
                 * return the same value.
                 */
                public final String getTextColorCopy() {
                    return this.textColor;
                }

                /**
                 * Compares all six fields. The String fields go through Intrinsics.areEqual, so
                 * two nulls count as equal, and sizesInDp is compared as a plain boolean.
                 */
                public boolean equals(Object obj) {
                    if (this == obj) {
                        return true;
                    }
                    if (!(obj instanceof ButtonTheme)) {
                        return false;
                    }
                    ButtonTheme other = (ButtonTheme) obj;
                    return Intrinsics.areEqual(this.backgroundColor, other.backgroundColor) && Intrinsics.areEqual(this.textColor, other.textColor) && Intrinsics.areEqual(this.borderColor, other.borderColor) && Intrinsics.areEqual(this.borderWidth, other.borderWidth) && Intrinsics.areEqual(this.borderRadius, other.borderRadius) && this.sizesInDp == other.sizesInDp;
                }

                /**
                 * A null-tolerant 31-multiplier fold: each null String adds 0 before the next
                 * multiply, and sizesInDp adds 1 or 0 at the very end. Worked example: a default
                 * instance, with all Strings null and sizesInDp false, stays 0 at every step and
                 * hashes to 0; the same instance with sizesInDp true hashes to 1.
                 */
                public int hashCode() {
                    String backgroundColor = this.backgroundColor;
                    int hashCode = (backgroundColor == null ? 0 : backgroundColor.hashCode()) * 31;
                    String textColor = this.textColor;
                    hashCode = (hashCode + (textColor == null ? 0 : textColor.hashCode())) * 31;
                    String borderColor = this.borderColor;
                    hashCode = (hashCode + (borderColor == null ? 0 : borderColor.hashCode())) * 31;
                    String borderWidth = this.borderWidth;
                    hashCode = (hashCode + (borderWidth == null ? 0 : borderWidth.hashCode())) * 31;
                    String borderRadius = this.borderRadius;
                    hashCode = (hashCode + (borderRadius != null ? borderRadius.hashCode() : 0)) * 31;
                    return hashCode + (this.sizesInDp ? 1 : 0);
                }

                /**
                 * Helpers.newBuilderOfFive starts the text with the first five pieces, and
                 * Helpers.appendFour adds the next four to the same builder. borderRadius and
                 * sizesInDp are then appended directly, and StringBuilder prints a null
                 * borderRadius as the text null.
                 */
                public String toString() {
                    String backgroundColor = this.backgroundColor;
                    String textColor = this.textColor;
                    String borderColor = this.borderColor;
                    String borderWidth = this.borderWidth;
                    String borderRadius = this.borderRadius;
                    boolean sizesInDp = this.sizesInDp;
                    StringBuilder builder = Helpers.newBuilderOfFive("ButtonTheme(backgroundColor=", backgroundColor, ", textColor=", textColor, ", borderColor=");
                    Helpers.appendFour(builder, borderColor, ", borderWidth=", borderWidth, ", borderRadius=");
                    return builder.append(borderRadius).append(", sizesInDp=").append(sizesInDp).append(")").toString();
                }
            }
        }
    }

    /**
     * Settings for the preferences popup: whether it can be closed or shown when consent is
     * missing, its texts, the scope of deny, scroll gating of the buttons, and the purpose
     * categories to list. content, denyAppliesToLI and disableButtonsUntilScroll are not final,
     * unlike the other fields.
     */
    public static final class Preferences {

        /**
         * Whether the preferences popup can be closed when consent is missing
         */
        @SerializedName("canCloseWhenConsentIsMissing")
        private final boolean canCloseWhenConsentIsMissing;

        public final boolean isCanCloseWhenConsentIsMissing() {
            return this.canCloseWhenConsentIsMissing;
        }

        /**
         * Contents of the preferences popup
         */
        public final PreferencesContent getContent() {
            return this.content;
        }

        /**
         * Not final, so the reference can be replaced after construction. The default is a
         * PreferencesContent whose eleven maps are all null.
         */
        @SerializedName("content")
        private PreferencesContent content;

        /**
         * Whether deny applies to legitimate interest too
         */
        @SerializedName("denyAppliesToLI")
        private boolean denyAppliesToLI;

        /**
         * Whether the buttons stay disabled until the user scrolls
         */
        @SerializedName("disableButtonsUntilScroll")
        private boolean disableButtonsUntilScroll;

        /**
         * Whether the preferences popup is shown when consent is missing
         */
        @SerializedName("showWhenConsentIsMissing")
        private final boolean showWhenConsentIsMissing;

        /**
         * Purpose categories to be displayed in the preferences popup
         */
        @SerializedName("categories")
        private final List<PurposeCategory> categories;

        /**
         * Mask 63 sets all six bits: canCloseWhenConsentIsMissing becomes true, content the
         * default PreferencesContent, disableButtonsUntilScroll false, denyAppliesToLI true,
         * showWhenConsentIsMissing false, and categories a new empty ArrayList.
         */
        public Preferences() {
            this(false, null, false, false, false, null, 63);
        }

        /**
         * Defaults to true here, while Notice's field under the same Gson key defaults to false,
         * so the two sections can disagree unless the data sets both.
         */
        public final boolean isDenyAppliesToLI() {
            return this.denyAppliesToLI;
        }

        public final boolean isDisableButtonsUntilScroll() {
            return this.disableButtonsUntilScroll;
        }

        /**
         * Returns the stored list itself. The default is a fresh mutable ArrayList created for
         * each instance, so a change made through this reference changes this object and no other.
         */
        public final List<PurposeCategory> getCategories() {
            return this.categories;
        }

        /**
         * Compares the fields in constructor order rather than declaration order. Comparing
         * content runs PreferencesContent.equals over its eleven maps, and comparing categories
         * relies on PurposeCategory.equals for each element.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Preferences)) {
                return false;
            }
            Preferences other = (Preferences) obj;
            return this.canCloseWhenConsentIsMissing == other.canCloseWhenConsentIsMissing && Intrinsics.areEqual(this.content, other.content) && this.disableButtonsUntilScroll == other.disableButtonsUntilScroll && this.denyAppliesToLI == other.denyAppliesToLI && this.showWhenConsentIsMissing == other.showWhenConsentIsMissing && Intrinsics.areEqual(this.categories, other.categories);
        }

        public final boolean isShowWhenConsentIsMissing() {
            return this.showWhenConsentIsMissing;
        }

        /**
         * Default trace: canClose true gives 1*31 = 31; the all-null content hashes to 0, giving
         * (0 + 31)*31 = 961; disableButtons false gives 961*31 = 29791; deny true gives 29792*31 =
         * 923552; show false gives 923552*31 = 28630112; the empty ArrayList hashes to 1, so the
         * result is 28630113.
         */
        public int hashCode() {
            int hashCode = (this.canCloseWhenConsentIsMissing ? 1 : 0) * 31;
            hashCode = (this.content.hashCode() + hashCode) * 31;
            hashCode = (hashCode + (this.disableButtonsUntilScroll ? 1 : 0)) * 31;
            hashCode = (hashCode + (this.denyAppliesToLI ? 1 : 0)) * 31;
            hashCode = (hashCode + (this.showWhenConsentIsMissing ? 1 : 0)) * 31;
            return this.categories.hashCode() + hashCode;
        }

        /**
         * categories prints under the label purposeCategories, and every other value prints under
         * its own field name.
         */
        public String toString() {
            boolean canClose = this.canCloseWhenConsentIsMissing;
            PreferencesContent content = this.content;
            boolean disableButtons = this.disableButtonsUntilScroll;
            boolean denyAppliesToLI = this.denyAppliesToLI;
            boolean show = this.showWhenConsentIsMissing;
            List<PurposeCategory> categories = this.categories;
            return "Preferences(canCloseWhenConsentIsMissing=" + canClose + ", content=" + content + ", disableButtonsUntilScroll=" + disableButtons + ", denyAppliesToLI=" + denyAppliesToLI + ", showWhenConsentIsMissing=" + show + ", purposeCategories=" + categories + ")";
        }

        /**
         * Bit 1 covers canClose (default true), 2 content, 4 disableButtons (false), 8 deny
         * (true), 16 show (false) and 32 categories (a new ArrayList). For the boolean parameters
         * a clear bit keeps the argument, e.g. mask 62, with only bit 1 clear, and
         * canCloseWhenConsentIsMissing false stores false.
         */
        public Preferences(boolean canCloseWhenConsentIsMissing, PreferencesContent content, boolean disableButtonsUntilScroll, boolean denyAppliesToLI, boolean showWhenConsentIsMissing, List categories, int i2) {
            PreferencesContent defaultContent = 0 != (i2 & 2) ? new PreferencesContent(null, null, null, null, null, null, null, null, null, null, null, 2047) : null;
            boolean deny = 0 != (i2 & 8) ? true : denyAppliesToLI;
            boolean show = 0 != (i2 & 16) ? false : showWhenConsentIsMissing;
            ArrayList<PurposeCategory> defaultCategories = 0 != (i2 & 32) ? new ArrayList<PurposeCategory>() : null;
            // Both reference defaults are checked before any field is written, under the labels
            // content and purposeCategories.
            Intrinsics.checkNotNullExpressionValue(defaultContent, "content");
            Intrinsics.checkNotNullExpressionValue(defaultCategories, "purposeCategories");
            boolean disableButtons = 0 != (i2 & 4) ? false : disableButtonsUntilScroll;
            this.canCloseWhenConsentIsMissing = 0 != (i2 & 1) ? true : canCloseWhenConsentIsMissing;
            this.content = defaultContent;
            this.disableButtonsUntilScroll = disableButtons;
            this.denyAppliesToLI = deny;
            this.showWhenConsentIsMissing = show;
            this.categories = defaultCategories;
        }

        /**
         * Per-language texts for the preferences popup, one map per Gson key. Every map is null
         * after construction, so each getter can return null, and hashCode and equals are written
         * to tolerate null for every field.
         */
        public static final class PreferencesContent {

            @SerializedName("agreeToAll")
            private final Map<String, String> agreeToAll;

            @SerializedName("disagreeToAll")
            private final Map<String, String> disagreeToAll;

            @SerializedName("save")
            private final Map<String, String> save;

            @SerializedName("subTextVendors")
            private final Map<String, String> subTextVendors;

            @SerializedName("text")
            private final Map<String, String> text;

            @SerializedName("textVendors")
            private final Map<String, String> textVendors;

            @SerializedName("title")
            private final Map<String, String> title;

            @SerializedName("bulkActionOnPurposes")
            private final Map<String, String> bulkActionOnPurposes;

            @SerializedName("viewAllPurposes")
            private final Map<String, String> viewAllPurposes;

            @SerializedName("viewOurPartners")
            private final Map<String, String> viewOurPartners;

            @SerializedName("bulkActionOnVendors")
            private final Map<String, String> bulkActionOnVendors;

            /**
             * Mask 2047 = 2^11 - 1 has one bit per map parameter. The constructor does not test
             * it, and every map starts as null.
             */
            public PreferencesContent() {
                this(null, null, null, null, null, null, null, null, null, null, null, 2047);
            }

            public final Map<String, String> getAgreeToAll() {
                return this.agreeToAll;
            }

            public final Map<String, String> getBulkActionOnPurposes() {
                return this.bulkActionOnPurposes;
            }

            public final Map<String, String> getBulkActionOnVendors() {
                return this.bulkActionOnVendors;
            }

            public final Map<String, String> getDisagreeToAll() {
                return this.disagreeToAll;
            }

            public final Map<String, String> getViewOurPartners() {
                return this.viewOurPartners;
            }

            /**
             * Compares all eleven maps with Intrinsics.areEqual, so a null map equals only another
             * null map. Two freshly built instances are equal because every field is null on both.
             */
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof PreferencesContent)) {
                    return false;
                }
                PreferencesContent other = (PreferencesContent) obj;
                return Intrinsics.areEqual(this.agreeToAll, other.agreeToAll) && Intrinsics.areEqual(this.disagreeToAll, other.disagreeToAll) && Intrinsics.areEqual(this.save, other.save) && Intrinsics.areEqual(this.text, other.text) && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.textVendors, other.textVendors) && Intrinsics.areEqual(this.subTextVendors, other.subTextVendors) && Intrinsics.areEqual(this.viewAllPurposes, other.viewAllPurposes) && Intrinsics.areEqual(this.bulkActionOnPurposes, other.bulkActionOnPurposes) && Intrinsics.areEqual(this.viewOurPartners, other.viewOurPartners) && Intrinsics.areEqual(this.bulkActionOnVendors, other.bulkActionOnVendors);
            }

            public final Map<String, String> getViewAllPurposes() {
                return this.viewAllPurposes;
            }

            public final Map<String, String> getSave() {
                return this.save;
            }

            public final Map<String, String> getSubTextVendors() {
                return this.subTextVendors;
            }

            /**
             * Each null map adds 0, and each non-null map adds its own hashCode before the next
             * multiply by 31. A default instance hashes to 0 because all eleven terms are 0.
             */
            public int hashCode() {
                Map<String, String> agreeToAll = this.agreeToAll;
                int hashCode = (agreeToAll == null ? 0 : agreeToAll.hashCode()) * 31;
                Map<String, String> disagreeToAll = this.disagreeToAll;
                hashCode = (hashCode + (disagreeToAll == null ? 0 : disagreeToAll.hashCode())) * 31;
                Map<String, String> save = this.save;
                hashCode = (hashCode + (save == null ? 0 : save.hashCode())) * 31;
                Map<String, String> text = this.text;
                hashCode = (hashCode + (text == null ? 0 : text.hashCode())) * 31;
                Map<String, String> title = this.title;
                hashCode = (hashCode + (title == null ? 0 : title.hashCode())) * 31;
                Map<String, String> textVendors = this.textVendors;
                hashCode = (hashCode + (textVendors == null ? 0 : textVendors.hashCode())) * 31;
                Map<String, String> subTextVendors = this.subTextVendors;
                hashCode = (hashCode + (subTextVendors == null ? 0 : subTextVendors.hashCode())) * 31;
                Map<String, String> viewAllPurposes = this.viewAllPurposes;
                hashCode = (hashCode + (viewAllPurposes == null ? 0 : viewAllPurposes.hashCode())) * 31;
                Map<String, String> bulkActionOnPurposes = this.bulkActionOnPurposes;
                hashCode = (hashCode + (bulkActionOnPurposes == null ? 0 : bulkActionOnPurposes.hashCode())) * 31;
                Map<String, String> viewOurPartners = this.viewOurPartners;
                hashCode = (hashCode + (viewOurPartners == null ? 0 : viewOurPartners.hashCode())) * 31;
                Map<String, String> bulkActionOnVendors = this.bulkActionOnVendors;
                return hashCode + (bulkActionOnVendors != null ? bulkActionOnVendors.hashCode() : 0);
            }

            public final Map<String, String> getText() {
                return this.text;
            }

            public final Map<String, String> getTextVendors() {
                return this.textVendors;
            }

            public final Map<String, String> getTitle() {
                return this.title;
            }

            /**
             * Prints under the name Content, and the last four maps use label names:
             * viewAllPurposes as purposesTitleLabel, bulkActionOnPurposes as bulkActionLabel,
             * viewOurPartners as ourPartnersLabel and bulkActionOnVendors as
             * bulkActionOnVendorsLabel.
             */
            public String toString() {
                Map<String, String> agreeToAll = this.agreeToAll;
                Map<String, String> disagreeToAll = this.disagreeToAll;
                Map<String, String> save = this.save;
                Map<String, String> text = this.text;
                Map<String, String> title = this.title;
                Map<String, String> textVendors = this.textVendors;
                Map<String, String> subTextVendors = this.subTextVendors;
                Map<String, String> viewAllPurposes = this.viewAllPurposes;
                Map<String, String> bulkActionOnPurposes = this.bulkActionOnPurposes;
                Map<String, String> viewOurPartners = this.viewOurPartners;
                Map<String, String> bulkActionOnVendors = this.bulkActionOnVendors;
                return "Content(agreeToAll=" + agreeToAll + ", disagreeToAll=" + disagreeToAll + ", save=" + save + ", text=" + text + ", title=" + title + ", textVendors=" + textVendors + ", subTextVendors=" + subTextVendors + ", purposesTitleLabel=" + viewAllPurposes + ", bulkActionLabel=" + bulkActionOnPurposes + ", ourPartnersLabel=" + viewOurPartners + ", bulkActionOnVendorsLabel=" + bulkActionOnVendors + ")";
            }

            /**
             * All eleven maps start as null, and the null handling in equals, hashCode and
             * toString is built for that state.
             */
            public PreferencesContent(Map map, Map map2, Map map3, Map map4, Map map5, Map map6, Map map7, Map map8, Map map9, Map map10, Map map11, int i2) {
                this.agreeToAll = null;
                this.disagreeToAll = null;
                this.save = null;
                this.text = null;
                this.title = null;
                this.textVendors = null;
                this.subTextVendors = null;
                this.viewAllPurposes = null;
                this.bulkActionOnPurposes = null;
                this.viewOurPartners = null;
                this.bulkActionOnVendors = null;
            }
        }
    }

    /**
     * Holds a single optional string under the Gson key ignoreConsentBefore. The value is kept as
     * raw text, and nothing in this class parses it.
     */
    public static final class User {

        /**
         * The date before which consent is ignored, as a string
         */
        public final String getIgnoreConsentBefore() {
            return this.ignoreConsentBefore;
        }

        @SerializedName("ignoreConsentBefore")
        private final String ignoreConsentBefore;

        /**
         * Mask 1 covers the only parameter, and the field starts as null.
         */
        public User() {
            this(null, 1);
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof User)) {
                return false;
            }
            return Intrinsics.areEqual(this.ignoreConsentBefore, ((User) obj).ignoreConsentBefore);
        }

        /**
         * A default User hashes to 0 because the field is null, and any two users without a value
         * are equal.
         */
        public int hashCode() {
            String str = this.ignoreConsentBefore;
            return str == null ? 0 : str.hashCode();
        }

        /**
         * Prints the field under the label ignoreConsentBeforeAsString rather than its field name.
         */
        public String toString() {
            return Helpers.concatThree("User(ignoreConsentBeforeAsString=", this.ignoreConsentBefore, ")");
        }

        public User(String str, int i2) {
            this.ignoreConsentBefore = null;
        }
    }

    /**
     * Settings for the consent notice: how many days pass before it shows again, whether it is
     * enabled, its texts, placement, type, how the deny action is presented, and whether deny also
     * covers legitimate interest.
     */
    public static final class Notice {

        /**
         * The number of days before notice is shown again since previous response
         */
        public final int getDaysBeforeShowingAgain() {
            return this.daysBeforeShowingAgain;
        }

        /**
         * Not final, so the value can be replaced after construction. It is 0 when bit 1 of the
         * constructor mask is set.
         */
        @SerializedName("daysBeforeShowingAgain")
        private int daysBeforeShowingAgain;

        public final NoticeContent getContent() {
            return this.content;
        }

        /**
         * Contents for the notice
         */
        @SerializedName("content")
        private final NoticeContent content;

        public final boolean isDenyAppliesToLI() {
            return this.denyAppliesToLI;
        }

        /**
         * Whether deny applies to legitimate interest too
         */
        @SerializedName("denyAppliesToLI")
        private final boolean denyAppliesToLI;

        public final DenyOptions getDenyOptions() {
            return this.denyOptions;
        }

        /**
         * The options for the "Disagree" button / link
         */
        @SerializedName("denyOptions")
        private final DenyOptions denyOptions;

        /**
         * Whether deny is shown as a link
         */
        @SerializedName("denyAsLink")
        private final boolean denyAsLink;

        /**
         * Whether deny is shown as the primary button
         */
        @SerializedName("denyAsPrimary")
        private final boolean denyAsPrimary;

        public final boolean isEnabled() {
            return this.enabled;
        }

        /**
         * Enabled or not
         */
        @SerializedName("enable")
        private final boolean enabled;

        /**
         * Kept as a raw string rather than a NoticePosition. The default popup equals
         * NoticePosition.POPUP.value, and the field itself places no limit on which string is
         * stored.
         */
        public final String getPosition() {
            return this.position;
        }

        /**
         * The position where to show the notice (bottom or popup)
         */
        @SerializedName("position")
        private final String position;

        /**
         * No default is chosen for type, so it starts as null and getType can return null.
         */
        public final String getType() {
            return this.type;
        }

        /**
         * The type of notice
         */
        @SerializedName("type")
        private final String type;

        /**
         * Mask 511 = 2^9 - 1 sets one bit for each of the nine parameters, so every field takes
         * its default.
         */
        public Notice() {
            this(0, false, null, null, null, false, false, null, false, 511);
        }

        /**
         * Bits: 1 days (0), 2 enabled (true), 4 content (a NoticeContent built with mask 63), 8
         * position (popup), 32 denyAsPrimary (false), 64 denyAsLink (false), 256 denyAppliesToLI
         * (false). Bits 16 and 128 are not tested, and type and denyOptions start as null.
         * Primitive arguments survive when their bit is clear, e.g. mask 509, with bit 2 clear,
         * and enabled false stores false.
         */
        public Notice(int daysBeforeShowingAgain, boolean enabled, NoticeContent content, String position, String type, boolean denyAsPrimary, boolean denyAsLink, DenyOptions denyOptions, boolean denyAppliesToLI, int i2) {
            NoticeContent defaultContent = (i2 & 4) != 0 ? new NoticeContent(null, null, null, null, null, null, 63) : null;
            String defaultPosition = (i2 & 8) != 0 ? "popup" : null;
            Intrinsics.checkNotNullExpressionValue(defaultContent, "content");
            Intrinsics.checkNotNullExpressionValue(defaultPosition, "positionAsString");
            boolean enable = (i2 & 2) != 0 ? true : enabled;
            boolean primary = (i2 & 32) != 0 ? false : denyAsPrimary;
            boolean link = (i2 & 64) != 0 ? false : denyAsLink;
            // The condition is inverted relative to its neighbours: a clear bit 256 keeps the
            // argument, and a set bit gives false.
            boolean appliesToLI = (i2 & 256) == 0 ? denyAppliesToLI : false;
            this.daysBeforeShowingAgain = (i2 & 1) != 0 ? 0 : daysBeforeShowingAgain;
            this.enabled = enable;
            this.content = defaultContent;
            this.position = defaultPosition;
            this.type = null;
            this.denyAsPrimary = primary;
            this.denyAsLink = link;
            this.denyOptions = null;
            this.denyAppliesToLI = appliesToLI;
        }

        /**
         * Lists the raw strings bottom and popup that the position field is compared against.
         * Notice stores the string itself, not this enum.
         */
        public enum NoticePosition {
            BOTTOM("bottom"),
            POPUP("popup");

            /**
             * The Companion is created once when the enum class initializes. Its constructor takes
             * a DefaultConstructorMarker and has an empty body.
             */
            public static final Companion Companion = new Companion(null);

            public final String value;

            public static final class Companion {
                public Companion(DefaultConstructorMarker marker) {
                }
            }

            NoticePosition(String value) {
                this.value = value;
            }
        }

        public final boolean isDenyAsLink() {
            return this.denyAsLink;
        }

        public final boolean isDenyAsPrimary() {
            return this.denyAsPrimary;
        }

        /**
         * Compares all nine fields. content recurses into NoticeContent.equals, and type and
         * denyOptions, which are null after construction, compare null-safely through
         * Intrinsics.areEqual.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Notice)) {
                return false;
            }
            Notice other = (Notice) obj;
            return this.daysBeforeShowingAgain == other.daysBeforeShowingAgain && this.enabled == other.enabled && Intrinsics.areEqual(this.content, other.content) && Intrinsics.areEqual(this.position, other.position) && Intrinsics.areEqual(this.type, other.type) && this.denyAsPrimary == other.denyAsPrimary && this.denyAsLink == other.denyAsLink && Intrinsics.areEqual(this.denyOptions, other.denyOptions) && this.denyAppliesToLI == other.denyAppliesToLI;
        }

        /**
         * Default trace: days 0 and enabled true give (0*31 + 1)*31 = 31. The content hash is then
         * added and the sum multiplied by 31, and position is folded in through Helpers.hashTimes.
         * type and denyOptions add 0 while null, and the booleans add 1 or 0, with denyAppliesToLI
         * added last without a multiply.
         */
        public int hashCode() {
            int hash = ((this.daysBeforeShowingAgain * 31) + (this.enabled ? 1 : 0)) * 31;
            hash = (this.content.hashCode() + hash) * 31;
            int hashTimes = Helpers.hashTimes(this.position, hash, 31);
            String type = this.type;
            int hashCode = (hashTimes + (type == null ? 0 : type.hashCode())) * 31;
            hashCode = (hashCode + (this.denyAsPrimary ? 1 : 0)) * 31;
            hashCode = (hashCode + (this.denyAsLink ? 1 : 0)) * 31;
            DenyOptions denyOptions = this.denyOptions;
            hashCode = (hashCode + (denyOptions != null ? denyOptions.hashCode() : 0)) * 31;
            return hashCode + (this.denyAppliesToLI ? 1 : 0);
        }

        /**
         * position prints under the label positionAsString, and the other fields print under their
         * own names.
         */
        public String toString() {
            int days = this.daysBeforeShowingAgain;
            boolean enabled = this.enabled;
            NoticeContent content = this.content;
            String position = this.position;
            String type = this.type;
            boolean denyAsPrimary = this.denyAsPrimary;
            boolean denyAsLink = this.denyAsLink;
            DenyOptions denyOptions = this.denyOptions;
            boolean denyAppliesToLI = this.denyAppliesToLI;
            return "Notice(daysBeforeShowingAgain=" + days + ", enabled=" + enabled + ", content=" + content + ", positionAsString=" + position + ", type=" + type + ", denyAsPrimary=" + denyAsPrimary + ", denyAsLink=" + denyAsLink + ", denyOptions=" + denyOptions + ", denyAppliesToLI=" + denyAppliesToLI + ")";
        }

        /**
         * Per-language texts for the notice. Unlike PreferencesContent, each map here defaults to
         * an empty map rather than null, and hashCode calls each map's hashCode directly.
         */
        public static final class NoticeContent {

            @SerializedName("dismiss")
            private final Map<String, String> dismiss;

            @SerializedName("deny")
            private final Map<String, String> deny;

            @SerializedName("learnMore")
            private final Map<String, String> learnMore;

            @SerializedName("notice")
            private final Map<String, String> notice;

            @SerializedName("viewOurPartners")
            private final Map<String, String> viewOurPartners;

            @SerializedName("privacyPolicy")
            private final Map<String, String> privacyPolicy;

            /**
             * Mask 63 sets one bit for each of the six maps, so all of them start empty.
             */
            public NoticeContent() {
                this(null, null, null, null, null, null, 63);
            }

            public final Map<String, String> getDismiss() {
                return this.dismiss;
            }

            public final Map<String, String> getDeny() {
                return this.deny;
            }

            public final Map<String, String> getLearnMore() {
                return this.learnMore;
            }

            public final Map<String, String> getNotice() {
                return this.notice;
            }

            public final Map<String, String> getViewOurPartners() {
                return this.viewOurPartners;
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof NoticeContent)) {
                    return false;
                }
                NoticeContent other = (NoticeContent) obj;
                // Compares the maps starting with notice, in the same order hashCode folds them,
                // rather than in declaration order.
                return Intrinsics.areEqual(this.notice, other.notice) && Intrinsics.areEqual(this.dismiss, other.dismiss) && Intrinsics.areEqual(this.learnMore, other.learnMore) && Intrinsics.areEqual(this.deny, other.deny) && Intrinsics.areEqual(this.viewOurPartners, other.viewOurPartners) && Intrinsics.areEqual(this.privacyPolicy, other.privacyPolicy);
            }

            public final Map<String, String> getPrivacyPolicy() {
                return this.privacyPolicy;
            }

            /**
             * Kotlin's empty map hashes to 0, so a default NoticeContent hashes to 0. The fold
             * runs notice, dismiss, learnMore, deny, viewOurPartners and then privacyPolicy.
             */
            public int hashCode() {
                return (((((((((this.notice.hashCode() * 31) + this.dismiss.hashCode()) * 31) + this.learnMore.hashCode()) * 31) + this.deny.hashCode()) * 31) + this.viewOurPartners.hashCode()) * 31) + this.privacyPolicy.hashCode();
            }

            /**
             * Prints under the name Content with label names: notice as noticeText, dismiss as
             * agreeButtonLabel, learnMore as learnMoreButtonLabel, deny as disagreeButtonLabel,
             * viewOurPartners as partnersButtonLabel and privacyPolicy as privacyButtonLabel. The
             * dismiss key is therefore reported as the agree label.
             */
            public String toString() {
                Map<String, String> notice = this.notice;
                Map<String, String> dismiss = this.dismiss;
                Map<String, String> learnMore = this.learnMore;
                Map<String, String> deny = this.deny;
                Map<String, String> viewOurPartners = this.viewOurPartners;
                Map<String, String> privacyPolicy = this.privacyPolicy;
                return "Content(noticeText=" + notice + ", agreeButtonLabel=" + dismiss + ", learnMoreButtonLabel=" + learnMore + ", disagreeButtonLabel=" + deny + ", partnersButtonLabel=" + viewOurPartners + ", privacyButtonLabel=" + privacyPolicy + ")";
            }

            /**
             * Bits 1, 2, 4, 8, 16 and 32 select Kotlin's empty map for notice, dismiss, learnMore,
             * deny, viewOurPartners and privacyPolicy. All six are checked before any field is
             * set, using the same labels that toString prints.
             */
            public NoticeContent(Map map, Map map2, Map map3, Map map4, Map map5, Map map6, int i2) {
                Map<String, String> noticeText = 0 != (i2 & 1) ? MapsKt.<String, String>emptyMap() : null;
                Map<String, String> agreeLabel = 0 != (i2 & 2) ? MapsKt.<String, String>emptyMap() : null;
                Map<String, String> learnMoreLabel = 0 != (i2 & 4) ? MapsKt.<String, String>emptyMap() : null;
                Map<String, String> disagreeLabel = 0 != (i2 & 8) ? MapsKt.<String, String>emptyMap() : null;
                Map<String, String> partnersLabel = 0 != (i2 & 16) ? MapsKt.<String, String>emptyMap() : null;
                Map<String, String> privacyLabel = 0 != (i2 & 32) ? MapsKt.<String, String>emptyMap() : null;
                Intrinsics.checkNotNullExpressionValue(noticeText, "noticeText");
                Intrinsics.checkNotNullExpressionValue(agreeLabel, "agreeButtonLabel");
                Intrinsics.checkNotNullExpressionValue(learnMoreLabel, "learnMoreButtonLabel");
                Intrinsics.checkNotNullExpressionValue(disagreeLabel, "disagreeButtonLabel");
                Intrinsics.checkNotNullExpressionValue(partnersLabel, "partnersButtonLabel");
                Intrinsics.checkNotNullExpressionValue(privacyLabel, "privacyButtonLabel");
                this.notice = noticeText;
                this.dismiss = agreeLabel;
                this.learnMore = learnMoreLabel;
                this.deny = disagreeLabel;
                this.viewOurPartners = partnersLabel;
                this.privacyPolicy = privacyLabel;
            }
        }

        /**
         * Controls how the deny action appears: a button style string plus cross and link flags.
         * The class declares a single no-argument constructor, which sets all three fields to
         * fixed defaults.
         */
        public static final class DenyOptions {

            /**
             * Kept as a raw string. The default none equals DenyButton.NONE.value, and primary and
             * secondary are the other enum strings.
             */
            @SerializedName("button")
            private final String button;

            /**
             * Whether a cross is shown to deny
             */
            @SerializedName("cross")
            private final boolean cross;

            /**
             * Whether a link is shown to deny
             */
            @SerializedName("link")
            private final boolean link;

            /**
             * Sets button to none and both flags to false. The null check runs on a string
             * literal, so it always passes.
             */
            public DenyOptions() {
                Intrinsics.checkNotNullExpressionValue("none", "buttonAsString");
                this.button = "none";
                this.cross = false;
                this.link = false;
            }

            /**
             * Lists the raw strings the button field is compared against. DenyOptions stores the
             * string itself, not this enum.
             */
            public enum DenyButton {
                PRIMARY("primary"),
                SECONDARY("secondary"),
                NONE("none");

                public static final Companion Companion = new Companion(null);

                public final String value;

                public static final class Companion {
                    public Companion(DefaultConstructorMarker marker) {
                    }
                }

                DenyButton(String value) {
                    this.value = value;
                }
            }

            public final String getButton() {
                return this.button;
            }

            public final boolean isCross() {
                return this.cross;
            }

            public final boolean isLink() {
                return this.link;
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof DenyOptions)) {
                    return false;
                }
                DenyOptions other = (DenyOptions) obj;
                return Intrinsics.areEqual(this.button, other.button) && this.cross == other.cross && this.link == other.link;
            }

            /**
             * Takes the button hash times 31, adds 1 for cross, multiplies by 31 again and adds 1
             * for link. Worked example: with both flags false the result is button.hashCode()*961;
             * with link true it is one more than that.
             */
            public int hashCode() {
                int hashCode = this.button.hashCode() * 31;
                int i2 = (hashCode + (this.cross ? 1 : 0)) * 31;
                return i2 + (this.link ? 1 : 0);
            }

            /**
             * button prints under the label buttonAsString, while cross and link print under their
             * own names.
             */
            public String toString() {
                String button = this.button;
                boolean cross = this.cross;
                boolean link = this.link;
                return "DenyOptions(buttonAsString=" + button + ", cross=" + cross + ", link=" + link + ")";
            }
        }
    }

    /**
     * Holds the default language code and the set of enabled codes. The defaults are en and an
     * empty set, so a fresh instance names a default language that is not in its enabled set.
     */
    public static final class Languages {

        /**
         * The default language code
         */
        public final String getDefaultLanguage() {
            return this.defaultLanguage;
        }

        @SerializedName("default")
        private final String defaultLanguage;

        /**
         * The enabled language codes
         */
        public final Set<String> getEnabled() {
            return this.enabled;
        }

        @SerializedName("enabled")
        private final Set<String> enabled;

        /**
         * Mask 3 sets bits 1 and 2, so the enabled set and the default language both take
         * defaults.
         */
        public Languages() {
            this(null, null, 3);
        }

        /**
         * Compares the enabled set first and then the default language, the same order hashCode
         * uses.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Languages)) {
                return false;
            }
            Languages languages = (Languages) obj;
            return Intrinsics.areEqual(this.enabled, languages.enabled) && Intrinsics.areEqual(this.defaultLanguage, languages.defaultLanguage);
        }

        /**
         * Kotlin's empty set hashes to 0, so a default instance hashes to 0*31 plus the hash of
         * en, which is 101*31 + 110 = 3241.
         */
        public int hashCode() {
            return (this.enabled.hashCode() * 31) + this.defaultLanguage.hashCode();
        }

        public String toString() {
            Set<String> set = this.enabled;
            String str = this.defaultLanguage;
            return "Languages(enabled=" + set + ", defaultLanguage=" + str + ")";
        }

        /**
         * Bit 1 selects Kotlin's empty set for enabled, and bit 2 selects en for the default
         * language. Both are checked before either field is assigned.
         */
        public Languages(Set set, String str, int i2) {
            Set<String> defaultEnabled = 0 != (i2 & 1) ? SetsKt.<String>emptySet() : null;
            String defaultLanguage = 0 != (i2 & 2) ? "en" : null;
            Intrinsics.checkNotNullExpressionValue(defaultEnabled, "enabled");
            Intrinsics.checkNotNullExpressionValue(defaultLanguage, "defaultLanguage");
            this.enabled = defaultEnabled;
            this.defaultLanguage = defaultLanguage;
        }
    }

    /**
     * App-level settings: name and privacy policy link, vendor lists, GDPR applicability flags,
     * custom and essential purposes, consent durations, logo options, country and deployment id.
     * Equality and hashing cover thirteen of its fourteen fields and leave out
     * shouldDisplayPreferences.
     */
    public static final class AppInfo {

        /**
         * Consent duration before needing to ask for consent again
         */
        public final Object getConsentDuration() {
            return this.consentDuration;
        }

        /**
         * Typed as Object, so any value type can be stored here; the default is a boxed Long.
         * equals goes through Intrinsics.areEqual and so through Long.equals, which never treats
         * an Integer or Double holding the same number as equal.
         */
        @SerializedName("consentDuration")
        private final Object consentDuration;

        /**
         * Country where the app is running
         */
        @SerializedName("country")
        private String country;

        /**
         * Deployment ID used to deploy the current configuration
         */
        @SerializedName("deploymentId")
        private final String deploymentId;

        /**
         * Custom purposes defined by the app
         */
        @SerializedName("customPurposes")
        private final List<CustomPurpose> customPurposes;

        /**
         * Consent duration when a denial is received
         */
        @SerializedName("deniedConsentDuration")
        private final Object deniedConsentDuration;

        /**
         * Purposes that should be considered as "essential"
         */
        @SerializedName("essentialPurposes")
        private final List<String> essentialPurposes;

        /**
         * Whether GDPR applies globally
         */
        @SerializedName("gdprAppliesGlobally")
        private final boolean gdprAppliesGlobally;

        /**
         * Whether GDPR applies when the location is unknown
         */
        @SerializedName("gdprAppliesWhenUnknown")
        private final boolean gdprAppliesWhenUnknown;

        /**
         * The URL to the logo to override the default one.
         */
        @SerializedName("logoUrl")
        private final String logoUrl;

        /**
         * Name of the application
         */
        @SerializedName("name")
        private final String name;

        /**
         * Holds the url to the privacy policy
         */
        @SerializedName("privacyPolicyURL")
        private final String privacyPolicyURL;

        /**
         * Whether the Didomi logo should be hidden
         */
        @SerializedName("shouldHideDidomiLogo")
        private final boolean shouldHideDidomiLogo;

        /**
         * Defaults to AA. The field is not final, unlike most of its neighbours, so its value can
         * be replaced after construction.
         */
        public final String getCountry() {
            return this.country;
        }

        public final List<CustomPurpose> getCustomPurposes() {
            return this.customPurposes;
        }

        /**
         * Defaults to the boxed Long -1 and is typed as Object, like getConsentDuration.
         */
        public final Object getDeniedConsentDuration() {
            return this.deniedConsentDuration;
        }

        /**
         * No constructor path gives this a default, so it starts as null and getDeploymentId can
         * return null.
         */
        public final String getDeploymentId() {
            return this.deploymentId;
        }

        /**
         * Vendors configuration
         */
        @SerializedName("vendors")
        private final Vendors vendors;

        /**
         * Configuration for the vendors
         */
        public static final class Vendors {

            /**
             * Custom vendors defined by the app
             */
            @SerializedName("custom")
            private final Set<Vendor> custom;

            /**
             * Didomi vendors
             */
            @SerializedName("didomi")
            private final Set<String> didomi;

            /**
             * Google vendors configuration
             */
            @SerializedName("google")
            private final GoogleConfig google;

            /**
             * IAB vendors configuration
             */
            @SerializedName("iab")
            private final IabVendors iab;

            /**
             * Configuration for the IAB vendors
             */
            public static final class IabVendors {

                /**
                 * Whether all IAB vendors are included
                 */
                @SerializedName("all")
                private final boolean all;

                /**
                 * Whether the IAB vendors are enabled
                 */
                @SerializedName("enabled")
                private final boolean enabled;

                /**
                 * Vendors to exclude
                 */
                @SerializedName("exclude")
                private final Set<String> exclude;
                /**
                 * Vendors to include
                 */
                @SerializedName("include")
                private final Set<String> include;

                /**
                 * Whether an updated GVL is required
                 */
                @SerializedName("requireUpdatedGVL")
                private final boolean requireUpdatedGVL;

                /**
                 * The publisher restrictions
                 */
                @SerializedName("restrictions")
                private final List<PublisherRestriction> restrictions;

                /**
                 * Version of the GVL
                 */
                @SerializedName("version")
                private final Integer version;

                /**
                 * The timeout for updating the GVL
                 */
                @SerializedName("updateGVLTimeout")
                private final int updateGVLTimeout;

                /**
                 * Not annotated and not final. The constructor sets it to true as its last step,
                 * and equals, hashCode and toString ignore it, so two instances that differ only
                 * here still compare equal.
                 */
                public boolean initialized;

                /**
                 * Whether the configuration came from the default remote console URL. Set by
                 * ConsentConfigLoader on every load; left out of equals, hashCode and toString too.
                 */
                public boolean usingDefaultConfig;

                /**
                 * Mask 255 = 2^8 - 1 sets a bit for each of the eight parameters before the mask.
                 */
                public IabVendors() {
                    this(false, false, 0, null, null, null, false, null, 255);
                }

                /**
                 * Bits: 1 all (true), 2 requireUpdatedGVL (true), 4 updateGVLTimeout (0), 8
                 * include (empty set), 16 exclude (empty set), 64 enabled (true), 128 restrictions
                 * (empty list). Bit 32 is not tested, and version starts as null. The primitive
                 * parameters are reassigned in place, so a clear bit keeps the caller's value,
                 * e.g. mask 251, with bit 4 clear, and updateGVLTimeout 5 stores 5.
                 */
                public IabVendors(boolean all, boolean requireUpdatedGVL, int updateGVLTimeout, Set<String> include, Set<String> exclude, Integer version, boolean enabled, List<PublisherRestriction> restrictions, int i3) {
                    if (0 != (i3 & 1)) {
                        all = true;
                    }
                    if (0 != (i3 & 2)) {
                        requireUpdatedGVL = true;
                    }
                    if (0 != (i3 & 4)) {
                        updateGVLTimeout = 0;
                    }
                    Set<String> defaultInclude = 0 != (i3 & 8) ? SetsKt.<String>emptySet() : null;
                    Set<String> defaultExclude = 0 != (i3 & 16) ? SetsKt.<String>emptySet() : null;
                    if (0 != (i3 & 64)) {
                        enabled = true;
                    }
                    List<PublisherRestriction> defaultRestrictions = 0 != (i3 & 128) ? CollectionsKt.<PublisherRestriction>emptyList() : null;
                    // The three collection defaults are checked before any field is assigned,
                    // under their field names.
                    Intrinsics.checkNotNullExpressionValue(defaultInclude, "include");
                    Intrinsics.checkNotNullExpressionValue(defaultExclude, "exclude");
                    Intrinsics.checkNotNullExpressionValue(defaultRestrictions, "restrictions");
                    this.all = all;
                    this.requireUpdatedGVL = requireUpdatedGVL;
                    this.updateGVLTimeout = updateGVLTimeout;
                    this.include = defaultInclude;
                    this.exclude = defaultExclude;
                    this.version = null;
                    this.enabled = enabled;
                    this.restrictions = defaultRestrictions;
                    // Both constructors reach this line, so every instance built through a
                    // constructor reports initialized as true.
                    this.initialized = true;
                }

                public final boolean isAll() {
                    return this.all;
                }

                public final boolean isEnabled() {
                    return this.enabled;
                }

                public final Set<String> getExclude() {
                    return this.exclude;
                }

                public final Set<String> getInclude() {
                    return this.include;
                }

                public final boolean isRequireUpdatedGVL() {
                    return this.requireUpdatedGVL;
                }

                /**
                 * Compares the eight configuration fields and leaves out initialized and
                 * usingDefaultConfig.
                 */
                public boolean equals(Object obj) {
                    if (this == obj) {
                        return true;
                    }
                    if (!(obj instanceof IabVendors)) {
                        return false;
                    }
                    IabVendors other = (IabVendors) obj;
                    return this.all == other.all && this.requireUpdatedGVL == other.requireUpdatedGVL && this.updateGVLTimeout == other.updateGVLTimeout && Intrinsics.areEqual(this.include, other.include) && Intrinsics.areEqual(this.exclude, other.exclude) && Intrinsics.areEqual(this.version, other.version) && this.enabled == other.enabled && Intrinsics.areEqual(this.restrictions, other.restrictions);
                }

                public final List<PublisherRestriction> getRestrictions() {
                    return this.restrictions;
                }

                public final int getUpdateGVLTimeout() {
                    return this.updateGVLTimeout;
                }

                public final Integer getVersion() {
                    return this.version;
                }

                /**
                 * Default trace: all true gives 31; requireUpdatedGVL true and a zero timeout give
                 * ((31 + 1)*31 + 0)*31 = 30752; the empty include and exclude sets add 0 while
                 * each multiplies by 31; version null adds 0; and the fold passes
                 * Integer.MAX_VALUE and wraps, as int arithmetic does. The empty restrictions list
                 * hashes to 1 and is added last.
                 */
                public int hashCode() {
                    int hashCode = (this.all ? 1 : 0) * 31;
                    hashCode = ((hashCode + (this.requireUpdatedGVL ? 1 : 0)) * 31 + this.updateGVLTimeout) * 31;
                    hashCode = (this.include.hashCode() + hashCode) * 31;
                    hashCode = (this.exclude.hashCode() + hashCode) * 31;
                    Integer version = this.version;
                    hashCode = (hashCode + (version == null ? 0 : version.hashCode())) * 31;
                    hashCode = (hashCode + (this.enabled ? 1 : 0)) * 31;
                    return this.restrictions.hashCode() + hashCode;
                }

                /**
                 * Prints under the name IABVendors and leaves out initialized and
                 * usingDefaultConfig.
                 */
                public String toString() {
                    boolean all = this.all;
                    boolean requireUpdatedGVL = this.requireUpdatedGVL;
                    int updateGVLTimeout = this.updateGVLTimeout;
                    Set<String> include = this.include;
                    Set<String> exclude = this.exclude;
                    Integer version = this.version;
                    boolean enabled = this.enabled;
                    List<PublisherRestriction> restrictions = this.restrictions;
                    return "IABVendors(all=" + all + ", requireUpdatedGVL=" + requireUpdatedGVL + ", updateGVLTimeout=" + updateGVLTimeout + ", include=" + include + ", exclude=" + exclude + ", version=" + version + ", enabled=" + enabled + ", restrictions=" + restrictions + ")";
                }

                /**
                 * Describes one publisher restriction: its id, its purpose, the raw restriction
                 * type string and the vendors it targets. No constructor is declared, so the
                 * implicit one leaves all four fields null.
                 */
                public static final class PublisherRestriction {

                    /**
                     * Raw value for the restriction type
                     */
                    @SerializedName("restrictionType")
                    private String restrictionType;

                    /**
                     * Value for the id of the restriction
                     */
                    @SerializedName("id")
                    private String id;

                    /**
                     * Value for the purpose of the restriction
                     */
                    @SerializedName("purposeId")
                    private String purposeId;

                    /**
                     * All vendors described for the restriction
                     */
                    @SerializedName("vendors")
                    private RestrictionVendors vendors;

                    /**
                     * Lists the raw strings a restrictionType value can take, including the
                     * hyphenated req-consent and req-li. UNKNOWN's string is unknown.
                     */
                    public enum RestrictionType {
                        ALLOW("allow"),
                        DISALLOW("disallow"),
                        REQUIRE_CONSENT("req-consent"),
                        REQUIRE_LI("req-li"),
                        UNKNOWN("unknown");

                        public static final Companion Companion = new Companion(null);

                        public final String value;

                        public static final class Companion {
                            public Companion(DefaultConstructorMarker marker) {
                            }
                        }

                        RestrictionType(String value) {
                            this.value = value;
                        }
                    }

                    public final String getId() {
                        return this.id;
                    }

                    public final String getPurposeId() {
                        return this.purposeId;
                    }

                    public final String getRestrictionType() {
                        return this.restrictionType;
                    }

                    public final RestrictionVendors getVendors() {
                        return this.vendors;
                    }

                    /**
                     * Compares id, purposeId, vendors and restrictionType through
                     * Intrinsics.areEqual, so nulls on both sides count as equal.
                     */
                    public boolean equals(Object obj) {
                        if (this == obj) {
                            return true;
                        }
                        if (!(obj instanceof PublisherRestriction)) {
                            return false;
                        }
                        PublisherRestriction other = (PublisherRestriction) obj;
                        return Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.purposeId, other.purposeId) && Intrinsics.areEqual(this.vendors, other.vendors) && Intrinsics.areEqual(this.restrictionType, other.restrictionType);
                    }

                    /**
                     * Starts from id's hash times 31 and folds purposeId in through
                     * Helpers.hashTimes. vendors' hash, or 0 when vendors is null, is then added,
                     * the sum is multiplied by 31, and restrictionType's hash is added last.
                     */
                    public int hashCode() {
                        int hashTimes = Helpers.hashTimes(this.purposeId, this.id.hashCode() * 31, 31);
                        RestrictionVendors vendors = this.vendors;
                        return ((hashTimes + (vendors == null ? 0 : vendors.hashCode())) * 31) + this.restrictionType.hashCode();
                    }

                    /**
                     * Helpers.newBuilderOfFive starts the text with id and purposeId, and vendors
                     * and restrictionType are then appended, each followed by its label.
                     */
                    public String toString() {
                        String id = this.id;
                        String purposeId = this.purposeId;
                        RestrictionVendors vendors = this.vendors;
                        String restrictionType = this.restrictionType;
                        return Helpers.newBuilderOfFive("PublisherRestriction(id=", id, ", purposeId=", purposeId, ", vendors=").append(vendors).append(", restrictionType=").append(restrictionType).append(")").toString();
                    }

                    /**
                     * Says which vendors a restriction covers: a set of vendor ids and a raw type
                     * string. typeEnum derives a typed value from them when it is first read.
                     */
                    public static final class RestrictionVendors {

                        /**
                         * All the vendors for the restriction
                         */
                        @SerializedName("ids")
                        private final Set<String> ids;

                        /**
                         * Raw value for the type of vendors
                         */
                        @SerializedName("type")
                        private final String typeAsString;

                        /**
                         * Value for the type of vendors, computed lazily
                         */
                        public final Lazy typeEnum;

                        /**
                         * Lists the raw strings for the vendor type. The constructor's default
                         * unknown equals UNKNOWN.value.
                         */
                        public enum RestrictionVendorsType {
                            ALL("all"),
                            LIST("list"),
                            UNKNOWN("unknown");

                            public static final Companion Companion = new Companion(null);

                            public final String value;

                            public static final class Companion {
                                public Companion(DefaultConstructorMarker marker) {
                                }
                            }

                            RestrictionVendorsType(String value) {
                                this.value = value;
                            }
                        }

                        /**
                         * Sets the raw type to unknown and ids to Kotlin's empty set, then wraps a
                         * RestrictionVendorsTypeInitializer over this instance in Kotlin's lazy.
                         * In its default synchronized mode, lazy runs the initializer on the first
                         * read and caches the result, so the derived value reflects the fields as
                         * they are at that first read, not at construction.
                         */
                        public RestrictionVendors() {
                            Set<String> emptySet = SetsKt.emptySet();
                            Intrinsics.checkNotNullExpressionValue("unknown", "typeAsString");
                            Intrinsics.checkNotNullExpressionValue(emptySet, "ids");
                            this.typeAsString = "unknown";
                            this.ids = emptySet;
                            this.typeEnum = LazyKt.lazy(new RestrictionVendorsTypeInitializer(this));
                        }

                        /**
                         * A static accessor that takes the instance as an argument and reads the
                         * private raw type. This class has no instance getter for typeAsString.
                         */
                        public static final String getTypeAsString(RestrictionVendors restrictionVendors) {
                            return restrictionVendors.typeAsString;
                        }

                        public final Set<String> getIds() {
                            return this.ids;
                        }

                        /**
                         * Compares the raw type string and the id set only. typeEnum is not
                         * compared, so evaluating it never changes equality.
                         */
                        public boolean equals(Object obj) {
                            if (this == obj) {
                                return true;
                            }
                            if (!(obj instanceof RestrictionVendors)) {
                                return false;
                            }
                            RestrictionVendors other = (RestrictionVendors) obj;
                            return Intrinsics.areEqual(this.typeAsString, other.typeAsString) && Intrinsics.areEqual(this.ids, other.ids);
                        }

                        /**
                         * Adds the ids hash to the type string's hash times 31. Kotlin's empty set
                         * contributes 0, so a default instance hashes to 31 times the hash of
                         * unknown.
                         */
                        public int hashCode() {
                            return (this.typeAsString.hashCode() * 31) + this.ids.hashCode();
                        }

                        public String toString() {
                            String str = this.typeAsString;
                            Set<String> set = this.ids;
                            return "RestrictionVendors(typeAsString=" + str + ", ids=" + set + ")";
                        }
                    }
                }
            }

            /**
             * Mask 15 sets all four bits, so iab, didomi and custom take defaults and google
             * starts as null.
             */
            public Vendors() {
                this(null, null, null, null, 15);
            }

            public final Set<Vendor> getCustom() {
                return this.custom;
            }

            public final Set<String> getDidomi() {
                return this.didomi;
            }

            public final GoogleConfig getGoogle() {
                return this.google;
            }

            public final IabVendors getIab() {
                return this.iab;
            }

            /**
             * Compares iab, didomi, google and custom in that order. google goes through
             * Intrinsics.areEqual, so two null configs count as equal.
             */
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof Vendors)) {
                    return false;
                }
                Vendors other = (Vendors) obj;
                return Intrinsics.areEqual(this.iab, other.iab) && Intrinsics.areEqual(this.didomi, other.didomi) && Intrinsics.areEqual(this.google, other.google) && Intrinsics.areEqual(this.custom, other.custom);
            }

            /**
             * Folds iab and didomi, adds google's hash or 0 when google is null, then folds custom
             * in last.
             */
            public int hashCode() {
                int hash = (this.iab.hashCode() * 31) + this.didomi.hashCode();
                GoogleConfig google = this.google;
                return (((hash * 31) + (google == null ? 0 : google.hashCode())) * 31) + this.custom.hashCode();
            }

            /**
             * google prints under the label googleConfig, and the other fields print under their
             * own names.
             */
            public String toString() {
                IabVendors iab = this.iab;
                Set<String> didomi = this.didomi;
                GoogleConfig google = this.google;
                Set<Vendor> custom = this.custom;
                return "Vendors(iab=" + iab + ", didomi=" + didomi + ", googleConfig=" + google + ", custom=" + custom + ")";
            }

            /**
             * Bits: 1 iab (an IabVendors built with mask 255), 2 didomi (empty set), 8 custom
             * (empty set). Bit 4 is not tested, and google starts as null.
             */
            public Vendors(IabVendors iab, Set set, GoogleConfig google, Set set2, int i2) {
                IabVendors defaultIab = 0 != (i2 & 1) ? new IabVendors(false, false, 0, null, null, null, false, null, 255) : null;
                Set<String> defaultDidomi = 0 != (i2 & 2) ? SetsKt.<String>emptySet() : null;
                Set<Vendor> defaultCustom = 0 != (i2 & 8) ? SetsKt.<Vendor>emptySet() : null;
                Intrinsics.checkNotNullExpressionValue(defaultIab, "iab");
                Intrinsics.checkNotNullExpressionValue(defaultDidomi, "didomi");
                Intrinsics.checkNotNullExpressionValue(defaultCustom, "custom");
                this.iab = defaultIab;
                this.didomi = defaultDidomi;
                this.google = null;
                this.custom = defaultCustom;
            }
        }

        /**
         * Returns the stored list. The default is Kotlin's read-only empty list, on which any
         * mutation throws UnsupportedOperationException.
         */
        public final List<String> getEssentialPurposes() {
            return this.essentialPurposes;
        }

        public final boolean isGdprAppliesGlobally() {
            return this.gdprAppliesGlobally;
        }

        public final boolean isGdprAppliesWhenUnknown() {
            return this.gdprAppliesWhenUnknown;
        }

        /**
         * Compares the thirteen fields the constructor sets and leaves out
         * shouldDisplayPreferences, so two apps that differ only in that flag are equal.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AppInfo)) {
                return false;
            }
            AppInfo other = (AppInfo) obj;
            return Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.privacyPolicyURL, other.privacyPolicyURL) && Intrinsics.areEqual(this.vendors, other.vendors) && this.gdprAppliesGlobally == other.gdprAppliesGlobally && this.gdprAppliesWhenUnknown == other.gdprAppliesWhenUnknown && Intrinsics.areEqual(this.customPurposes, other.customPurposes) && Intrinsics.areEqual(this.essentialPurposes, other.essentialPurposes) && Intrinsics.areEqual(this.consentDuration, other.consentDuration) && Intrinsics.areEqual(this.deniedConsentDuration, other.deniedConsentDuration) && Intrinsics.areEqual(this.logoUrl, other.logoUrl) && this.shouldHideDidomiLogo == other.shouldHideDidomiLogo && Intrinsics.areEqual(this.country, other.country) && Intrinsics.areEqual(this.deploymentId, other.deploymentId);
        }

        /**
         * Starts from name's hash times 31 and folds privacyPolicyURL, logoUrl and country through
         * Helpers.hashTimes. The booleans add 1 or 0, and each list, vendors and both durations
         * add their own hashes. deploymentId is added last, as 0 while null, without a multiply.
         */
        public int hashCode() {
            int hash = Helpers.hashTimes(this.privacyPolicyURL, this.name.hashCode() * 31, 31);
            hash = (this.vendors.hashCode() + hash) * 31;
            hash = (hash + (this.gdprAppliesGlobally ? 1 : 0)) * 31;
            hash = (hash + (this.gdprAppliesWhenUnknown ? 1 : 0)) * 31;
            hash = (this.customPurposes.hashCode() + hash) * 31;
            hash = (this.essentialPurposes.hashCode() + hash) * 31;
            hash = (this.consentDuration.hashCode() + hash) * 31;
            hash = (this.deniedConsentDuration.hashCode() + hash) * 31;
            hash = Helpers.hashTimes(this.logoUrl, hash, 31);
            hash = (hash + (this.shouldHideDidomiLogo ? 1 : 0)) * 31;
            hash = Helpers.hashTimes(this.country, hash, 31);
            String deploymentId = this.deploymentId;
            return hash + (deploymentId == null ? 0 : deploymentId.hashCode());
        }

        public final String getLogoUrl() {
            return this.logoUrl;
        }

        /**
         * Whether the preferences may be opened from the notice. Read from JSON only; left out of equals,
         * hashCode and toString.
         */
        @SerializedName("shouldDisplayPreferences")
        private boolean shouldDisplayPreferences;

        /**
         * No constructor assigns this field, so it keeps Java's default false after construction.
         */
        public final boolean getShouldDisplayPreferences() {
            return this.shouldDisplayPreferences;
        }

        public final String getName() {
            return this.name;
        }

        public final String getPrivacyPolicyUrl() {
            return this.privacyPolicyURL;
        }

        public final boolean isShouldHideDidomiLogo() {
            return this.shouldHideDidomiLogo;
        }

        public final Vendors getVendors() {
            return this.vendors;
        }

        /**
         * Builds the text field by field on one StringBuilder, using the same labels as the field
         * names, and leaves out shouldDisplayPreferences.
         */
        public String toString() {
            String name = this.name;
            String privacyPolicyURL = this.privacyPolicyURL;
            Vendors vendors = this.vendors;
            boolean gdprAppliesGlobally = this.gdprAppliesGlobally;
            boolean gdprAppliesWhenUnknown = this.gdprAppliesWhenUnknown;
            List<CustomPurpose> customPurposes = this.customPurposes;
            List<String> essentialPurposes = this.essentialPurposes;
            Object consentDuration = this.consentDuration;
            Object deniedConsentDuration = this.deniedConsentDuration;
            String logoUrl = this.logoUrl;
            boolean shouldHideDidomiLogo = this.shouldHideDidomiLogo;
            String country = this.country;
            String deploymentId = this.deploymentId;
            StringBuilder builder = Helpers.newBuilderOfFive("App(name=", name, ", privacyPolicyURL=", privacyPolicyURL, ", vendors=");
            builder.append(vendors);
            builder.append(", gdprAppliesGlobally=");
            builder.append(gdprAppliesGlobally);
            builder.append(", gdprAppliesWhenUnknown=");
            builder.append(gdprAppliesWhenUnknown);
            builder.append(", customPurposes=");
            builder.append(customPurposes);
            builder.append(", essentialPurposes=");
            builder.append(essentialPurposes);
            builder.append(", consentDuration=");
            builder.append(consentDuration);
            builder.append(", deniedConsentDuration=");
            builder.append(deniedConsentDuration);
            builder.append(", logoUrl=");
            builder.append(logoUrl);
            builder.append(", shouldHideDidomiLogo=");
            builder.append(shouldHideDidomiLogo);
            builder.append(", country=");
            builder.append(country);
            builder.append(", deploymentId=");
            // Helpers.appendTwo adds deploymentId and the closing parenthesis, and its result is
            // returned as the finished string.
            return Helpers.appendTwo(builder, deploymentId, ")");
        }

        /**
         * Mask 8191 = 2^13 - 1 sets one bit for each of the thirteen parameters, so every field
         * takes its default.
         */
        public AppInfo() {
            this(null, null, null, false, false, null, null, null, null, null, false, null, null, 8191);
        }

        /**
         * Bits: 1 name (empty string), 2 privacyPolicyURL (empty string), 4 vendors (a Vendors
         * built with mask 15), 8 gdprAppliesGlobally (true), 16 gdprAppliesWhenUnknown (true), 32
         * customPurposes, 64 essentialPurposes (empty lists), 128 consentDuration, 256
         * deniedConsentDuration, 512 logoUrl (empty string), 1024 shouldHideDidomiLogo (false),
         * 2048 country (AA). Bit 4096 is not tested, so deploymentId starts as null.
         */
        public AppInfo(String name, String privacyPolicyURL, Vendors vendors, boolean gdprAppliesGlobally, boolean gdprAppliesWhenUnknown, List list, List list2, Object consentDuration, Object deniedConsentDuration, String logoUrl, boolean shouldHideDidomiLogo, String country, String deploymentId, int i2) {
            String defaultName = 0 != (i2 & 1) ? "" : null;
            String defaultPrivacyPolicyURL = 0 != (i2 & 2) ? "" : null;
            Vendors defaultVendors = 0 != (i2 & 4) ? new Vendors(null, null, null, null, 15) : null;
            boolean appliesWhenUnknown = 0 != (i2 & 16) ? true : gdprAppliesWhenUnknown;
            List<CustomPurpose> defaultCustomPurposes = 0 != (i2 & 32) ? CollectionsKt.<CustomPurpose>emptyList() : null;
            List<String> defaultEssentialPurposes = 0 != (i2 & 64) ? CollectionsKt.<String>emptyList() : null;
            // Both durations are stored as boxed Long values, 31622400 and -1, so any code that
            // reads them back must cast from Object.
            Long defaultConsentDuration = 0 != (i2 & 128) ? 31622400L : null;
            Long defaultDeniedConsentDuration = 0 != (i2 & 256) ? -1L : null;
            String defaultLogoUrl = 0 != (i2 & 512) ? "" : null;
            String defaultCountry = 0 != (i2 & 2048) ? "AA" : null;
            Intrinsics.checkNotNullExpressionValue(defaultName, "name");
            Intrinsics.checkNotNullExpressionValue(defaultPrivacyPolicyURL, "privacyPolicyURL");
            Intrinsics.checkNotNullExpressionValue(defaultVendors, "vendors");
            Intrinsics.checkNotNullExpressionValue(defaultCustomPurposes, "customPurposes");
            Intrinsics.checkNotNullExpressionValue(defaultEssentialPurposes, "essentialPurposes");
            Intrinsics.checkNotNullExpressionValue(defaultConsentDuration, "consentDuration");
            Intrinsics.checkNotNullExpressionValue(defaultDeniedConsentDuration, "deniedConsentDuration");
            Intrinsics.checkNotNullExpressionValue(defaultLogoUrl, "logoUrl");
            Intrinsics.checkNotNullExpressionValue(defaultCountry, "country");
            // These two booleans are resolved after the checks, but like the other primitives they
            // keep the caller's argument when their bit, 8 or 1024, is clear.
            boolean appliesGlobally = 0 != (i2 & 8) ? true : gdprAppliesGlobally;
            boolean hideLogo = 0 != (i2 & 1024) ? false : shouldHideDidomiLogo;
            this.name = defaultName;
            this.privacyPolicyURL = defaultPrivacyPolicyURL;
            this.vendors = defaultVendors;
            this.gdprAppliesGlobally = appliesGlobally;
            this.gdprAppliesWhenUnknown = appliesWhenUnknown;
            this.customPurposes = defaultCustomPurposes;
            this.essentialPurposes = defaultEssentialPurposes;
            this.consentDuration = defaultConsentDuration;
            this.deniedConsentDuration = defaultDeniedConsentDuration;
            this.logoUrl = defaultLogoUrl;
            this.shouldHideDidomiLogo = hideLogo;
            this.country = defaultCountry;
            this.deploymentId = null;
        }
    }
}
