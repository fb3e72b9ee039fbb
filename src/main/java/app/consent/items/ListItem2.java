/*
 * Models the rows of a consent list as nested final subclasses of one abstract base, each wrapping
 * a payload such as a string, checkbox data, or a Didomi purpose, vendor or storage disclosure.
 * Each instance first gets a random UUID in uuid from the base initializer, which runs before any
 * subclass constructor body, so a constructor that assigns uuid afterwards replaces it. getId
 * returns that uuid unless a subclass overrides it with an id taken from its payload. Most rows
 * compare and hash by payload, so rows built from equal data are equal even though their uuids
 * differ; HeaderItem compares by uuid.
 */
package app.consent.items;

import app.consent.DataProcessing;
import app.text.util.Helpers;

import io.didomi.sdk.Purpose;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.models.DeviceStorageDisclosure;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import lombok.Getter;

import java.util.UUID;

/**
 * Base for each row kind nested below; subclasses add payload fields and their own equals,
 * hashCode and toString.
 */
public abstract class ListItem2 {

  /**
   * Public and mutable: the initializer on the next line fills it with a new random UUID string
   * for each instance, and the HeaderItem, TextItem and TitleDescriptionItem constructors may then
   * overwrite it with a given id.
   */
  public String uuid;
  { String id = UUID.randomUUID().toString(); Intrinsics.checkNotNullExpressionValue(id, "randomUUID().toString()");uuid = id; }

  /**
   * Returns the base uuid; PurposeItem, VendorItem and AdditionalArrowItem override this to return
   * their own id field copied from the payload.
   */
  public String getId() {
    return uuid;
  }

  /**
   * An empty row above a list's content. Bit 0 of mask keeps the random id instead of the given one; equal by id.
   */
  public static final class HeaderItem extends app.consent.items.ListItem2 {

    /**
     * Example: mask 3 gives 3 & 1 = 1, so the branch is skipped and the random uuid stays; mask 2
     * gives 2 & 1 = 0, so id is null-checked and becomes uuid. The null check runs only on that
     * path, so a null id is accepted when bit 0 is set.
     */
    public HeaderItem(String id, int mask) {
      if ((mask & 1) == 0) {
        Intrinsics.checkNotNullParameter(id, "id");
        uuid = id;
      }
    }

    @Override
    public boolean equals(Object other) {
      // Two headers built with the same id and bit 0 clear are equal; headers left with their
      // random uuids differ in practice. hashCode hashes the same uuid, so the two stay
      // consistent.
      return this == other || other instanceof HeaderItem && uuid.equals(((HeaderItem) other).uuid);
    }

    @Override
    public int hashCode() {
      return uuid.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("HeaderItem(id=", uuid, ")");
    }
  }

  public static final class BulkItem extends app.consent.items.ListItem2 {

    /**
     * The wrapped value is the top-level app.consent.items.BulkItem, which shares its simple name
     * with this nested class; the fully qualified name is what tells them apart in this file.
     */
    public final app.consent.items.BulkItem bulkItem;

    public BulkItem(app.consent.items.BulkItem bulkItem) {
      Intrinsics.checkNotNullParameter(bulkItem, "bulkItem");
      this.bulkItem = bulkItem;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.BulkItem)) return false;

      BulkItem that = (BulkItem) other;
      // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
      // value, so the row is exactly as distinct as the wrapped bulk item's own equals makes it;
      // uuid plays no part.
      if (!Intrinsics.areEqual(bulkItem, that.bulkItem)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return bulkItem.hashCode();
    }

    @Override
    public String toString() {
      return "BulkItem(bulkItem=" + bulkItem + ")";
    }
  }

  public static final class SectionItem extends app.consent.items.ListItem2 {

    public final String sectionTitle;

    public SectionItem(String sectionTitle) {
      Intrinsics.checkNotNullParameter(sectionTitle, "sectionTitle");
      this.sectionTitle = sectionTitle;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.SectionItem)) return false;

      SectionItem that = (SectionItem) other;
      // Section rows with the same title are equal and hash alike regardless of their uuids.
      if (!Intrinsics.areEqual(sectionTitle, that.sectionTitle)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return sectionTitle.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("SectionItem(sectionTitle=", sectionTitle, ")");
    }
  }

  public static final class TitleItem extends app.consent.items.ListItem2 {

    public final String title;

    public TitleItem(String title) {
      Intrinsics.checkNotNullParameter(title, "title");
      this.title = title;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.TitleItem)) return false;

      TitleItem that = (TitleItem) other;
      // Only the title is compared, so a TitleItem is never equal to a TitleArrowItem or
      // TitleDescriptionItem with the same title, because the instanceof check above fails first.
      if (!Intrinsics.areEqual(title, that.title)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return title.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("TitleItem(title=", title, ")");
    }
  }

  public static final class TextItem extends app.consent.items.ListItem2 {

    public final String text;

    public TextItem(String text) {
      Intrinsics.checkNotNullParameter(text, "text");
      this.text = text;
    }

    /**
     * As ListItem2's other rows, bit 1 of mask keeps the random id instead of the given one.
     */
    public TextItem(String text, String id, int mask) {
      // this(text) null-checks text and leaves the random uuid in place; then, for example, mask 2
      // gives 2 & 2 = 2 and keeps it, while mask 0 or 1 gives 0 and assigns id.
      this(text);
      if ((mask & 2) == 0) {
        uuid = id;
      }
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.TextItem)) return false;

      TextItem that = (TextItem) other;
      // Equality ignores uuid, so two TextItems with the same text but different ids are equal and
      // share a hash code.
      if (!Intrinsics.areEqual(text, that.text)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return text.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("TextItem(text=", text, ")");
    }
  }

  public static final class TitleArrowItem extends app.consent.items.ListItem2 {

    public final String title;

    public final Function0<Unit> callback;

    public TitleArrowItem(String title, Function0<Unit> callback) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(callback, "callback");
      this.title = title;
      this.callback = callback;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.TitleArrowItem)) return false;

      TitleArrowItem that = (TitleArrowItem) other;
      if (!Intrinsics.areEqual(title, that.title)) return false;
      // Both title and callback must match; callback equality is whatever the Function0 instance's
      // equals defines.
      if (!Intrinsics.areEqual(callback, that.callback)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Combines fields with multiplier 31: a title of "a" (hash 97) yields 31 * 97 = 3007 plus
      // the callback's hash, wrapping silently on int overflow.
      int result = title.hashCode();
      result = 31 * result + callback.hashCode();
      return result;
    }

    @Override
    public String toString() {
      return "TitleArrowItem(title=" + title + ", callback=" + callback + ")";
    }
  }

  public static final class TitleDescriptionItem extends app.consent.items.ListItem2 {

    public final String title;

    public final String description;

    public TitleDescriptionItem(String title, String description) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(description, "description");
      this.title = title;
      this.description = description;
    }

    /**
     * Bit 2 of mask keeps the random id instead of the given one.
     */
    public TitleDescriptionItem(String title, String description, String id, int mask) {
      this(title, description);
      // Example: mask 4 gives 4 & 4 = 4 and keeps the random uuid; mask 3 gives 3 & 4 = 0 and
      // assigns id.
      if ((mask & 4) == 0) {
        uuid = id;
      }
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.TitleDescriptionItem)) return false;

      TitleDescriptionItem that = (TitleDescriptionItem) other;
      if (!Intrinsics.areEqual(title, that.title)) return false;
      if (!Intrinsics.areEqual(description, that.description)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Worked value: title "a" and description "b" give 31 * 97 + 98 = 3105.
      int result = title.hashCode();
      result = 31 * result + description.hashCode();
      return result;
    }

    @Override
    public String toString() {
      return "TitleDescriptionItem(title=" + title + ", description=" + description + ")";
    }
  }

  public static final class CheckboxItem extends app.consent.items.ListItem2 {

    /**
     * Holds the same CheckboxItemData type as SwitchItem, yet the instanceof test in equals keeps
     * a checkbox row and a switch row with equal data from ever comparing equal.
     */
    public final CheckboxItemData checkboxItem;

    public CheckboxItem(CheckboxItemData checkboxItem) {
      Intrinsics.checkNotNullParameter(checkboxItem, "checkboxItem");
      this.checkboxItem = checkboxItem;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.CheckboxItem)) return false;

      CheckboxItem that = (CheckboxItem) other;
      if (!Intrinsics.areEqual(checkboxItem, that.checkboxItem)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return checkboxItem.hashCode();
    }

    @Override
    public String toString() {
      return "CheckboxItem(checkboxItem=" + checkboxItem + ")";
    }
  }

  public static final class SwitchItem extends app.consent.items.ListItem2 {

    /**
     * Shares its payload type with CheckboxItem; only the row class distinguishes the two
     * presentations.
     */
    public final CheckboxItemData checkboxItem;

    public SwitchItem(CheckboxItemData checkboxItem) {
      Intrinsics.checkNotNullParameter(checkboxItem, "checkboxItem");
      this.checkboxItem = checkboxItem;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.SwitchItem)) return false;

      SwitchItem that = (SwitchItem) other;
      if (!Intrinsics.areEqual(checkboxItem, that.checkboxItem)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return checkboxItem.hashCode();
    }

    @Override
    public String toString() {
      return "SwitchItem(checkboxItem=" + checkboxItem + ")";
    }
  }

  @Getter
  public static final class DividerItemSmall extends app.consent.items.ListItem2 {

    /**
     * Separate from the inherited uuid: this row's equals, hashCode and toString use id, while
     * uuid still holds its own random value.
     */
    public String id;

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.DividerItemSmall)) return false;

      DividerItemSmall that = (DividerItemSmall) other;
      if (!Intrinsics.areEqual(id, that.id)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return id.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("DividerItemSmall(id=", id, ")");
    }

    /**
     * Example: the no-arg constructor passes (null, 1); 1 & 1 = 1, so a fresh UUID replaces the
     * null before the null check, which then passes. With mask 0 a null id makes
     * checkNotNullParameter throw, and a non-null id is stored as given.
     */
    public DividerItemSmall(String id, int mask) {
      // bit 0 of mask replaces the given id by a random one
      if ((mask & 1) != 0) {
        id = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(id, "randomUUID().toString()");
      }
      Intrinsics.checkNotNullParameter(id, "id");
      this.id = id;
    }

    /**
     * Each default-built divider gets its own random id, so two of them are unequal in practice.
     */
    public DividerItemSmall() {
      this((String) null, 1);
    }
  }

  @Getter
  public static final class DividerItemMedium extends app.consent.items.ListItem2 {

    public String id;

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.DividerItemMedium)) return false;

      DividerItemMedium that = (DividerItemMedium) other;
      // The instanceof check above keeps a medium and a small divider with the same id from
      // comparing equal.
      if (!Intrinsics.areEqual(id, that.id)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return id.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("DividerItemMedium(id=", id, ")");
    }

    /**
     * Same scheme as DividerItemSmall: bit 0 set replaces any given id, including null, with a
     * random UUID before the null check.
     */
    public DividerItemMedium(String id, int mask) {
      // bit 0 of mask replaces the given id by a random one
      if ((mask & 1) != 0) {
        id = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(id, "randomUUID().toString()");
      }
      Intrinsics.checkNotNullParameter(id, "id");
      this.id = id;
    }

    public DividerItemMedium() {
      this((String) null, 1);
    }
  }

  public static final class TextItemSmall extends app.consent.items.ListItem2 {

    public final String text;

    public TextItemSmall(String text) {
      Intrinsics.checkNotNullParameter(text, "text");
      this.text = text;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.TextItemSmall)) return false;

      TextItemSmall that = (TextItemSmall) other;
      // A TextItemSmall and a TextItem with the same text are never equal, since each equals
      // accepts only its own class.
      if (!Intrinsics.areEqual(text, that.text)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return text.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("TextItemSmall(text=", text, ")");
    }
  }

  public static final class AdditionalArrowItem extends app.consent.items.ListItem2 {

    public final String title;

    public final DataProcessing dataProcessing;

    public String id;

    public AdditionalArrowItem(String title, DataProcessing dataProcessing) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(dataProcessing, "dataProcessing");
      this.title = title;
      this.dataProcessing = dataProcessing;
      // Copied once from the payload; getId below returns this copy rather than the random uuid,
      // while equals and hashCode ignore it and compare title and dataProcessing.
      this.id = dataProcessing.getId();
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.AdditionalArrowItem)) return false;

      AdditionalArrowItem that = (AdditionalArrowItem) other;
      if (!Intrinsics.areEqual(title, that.title)) return false;
      if (!Intrinsics.areEqual(dataProcessing, that.dataProcessing)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // Same 31-multiplier combination as the other two-field rows, here over title and
      // dataProcessing.
      int result = title.hashCode();
      result = 31 * result + dataProcessing.hashCode();
      return result;
    }

    @Override
    public String toString() {
      return "AdditionalArrowItem(title=" + title + ", dataProcessing=" + dataProcessing + ")";
    }
  }

  public static final class DisclosureArrowItem extends app.consent.items.ListItem2 {

    public final DeviceStorageDisclosure disclosure;

    public DisclosureArrowItem(DeviceStorageDisclosure disclosure) {
      Intrinsics.checkNotNullParameter(disclosure, "disclosure");
      this.disclosure = disclosure;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.DisclosureArrowItem)) return false;

      DisclosureArrowItem that = (DisclosureArrowItem) other;
      // Equality depends entirely on DeviceStorageDisclosure's own equals; no id or title is
      // compared.
      if (!Intrinsics.areEqual(disclosure, that.disclosure)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return disclosure.hashCode();
    }

    @Override
    public String toString() {
      return "DisclosureArrowItem(disclosure=" + disclosure + ")";
    }
  }

  @Getter
  public static final class BottomSpaceFillerItem extends app.consent.items.ListItem2 {

    public String id;

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.BottomSpaceFillerItem)) return false;

      BottomSpaceFillerItem that = (BottomSpaceFillerItem) other;
      if (!Intrinsics.areEqual(id, that.id)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return id.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("BottomSpaceFillerItem(id=", id, ")");
    }

    /**
     * Bit 0 of mask set means the given id is discarded for a random UUID; clear means the id must
     * be non-null and is kept.
     */
    public BottomSpaceFillerItem(String id, int mask) {
      // bit 0 of mask replaces the given id by a random one
      if ((mask & 1) != 0) {
        id = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(id, "randomUUID().toString()");
      }
      Intrinsics.checkNotNullParameter(id, "id");
      this.id = id;
    }

    /**
     * Defaults to a random id, so filler rows built this way are distinct from one another.
     */
    public BottomSpaceFillerItem() {
      this((String) null, 1);
    }
  }

  @Getter
  public static final class TopSpaceFillerItem extends app.consent.items.ListItem2 {

    public String id;

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof app.consent.items.ListItem2.TopSpaceFillerItem)) return false;

      TopSpaceFillerItem that = (TopSpaceFillerItem) other;
      // Compared by its own id field, not the inherited uuid.
      if (!Intrinsics.areEqual(id, that.id)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return id.hashCode();
    }

    @Override
    public String toString() {
      return Helpers.concatThree("TopSpaceFillerItem(id=", id, ")");
    }

    /**
     * Same mask rule as BottomSpaceFillerItem: the no-arg constructor's (null, 1) always takes the
     * random-UUID branch.
     */
    public TopSpaceFillerItem(String id, int mask) {
      // bit 0 of mask replaces the given id by a random one
      if ((mask & 1) != 0) {
        id = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(id, "randomUUID().toString()");
      }
      Intrinsics.checkNotNullParameter(id, "id");
      this.id = id;
    }

    public TopSpaceFillerItem() {
      this((String) null, 1);
    }
  }

  public static final class PurposeItem extends ListItem2 {

    public String id;

    public final Purpose purpose;

    public PurposeItem(Purpose purpose) {
      Intrinsics.checkNotNullParameter(purpose, "purpose");
      this.purpose = purpose;
      // The id is read from the purpose when the row is built and returned by getId.
      this.id = purpose.getId();
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof ListItem2.PurposeItem)) return false;

      ListItem2.PurposeItem that = (ListItem2.PurposeItem) other;
      // Rows compare by Purpose's own equals rather than by the id field, so the id copy does not
      // take part in equality or hashing.
      if (!Intrinsics.areEqual(purpose, that.purpose)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return purpose.hashCode();
    }

    @Override
    public String toString() {
      return "PurposeItem(purpose=" + purpose + ")";
    }
  }

  public static final class VendorItem extends ListItem2 {

    public String id;

    public final Vendor vendor;

    public VendorItem(Vendor vendor) {
      Intrinsics.checkNotNullParameter(vendor, "vendor");
      this.vendor = vendor;
      // Copied from the vendor at construction so getId reports the vendor's id instead of the
      // random uuid.
      this.id = vendor.getId();
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof ListItem2.VendorItem)) return false;

      ListItem2.VendorItem that = (ListItem2.VendorItem) other;
      // Like PurposeItem, equality and hashCode go through the vendor object itself, not through
      // id.
      if (!Intrinsics.areEqual(vendor, that.vendor)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      return vendor.hashCode();
    }

    @Override
    public String toString() {
      return "VendorItem(vendor=" + vendor + ")";
    }
  }
}
