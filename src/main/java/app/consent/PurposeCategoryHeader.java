/*
 * An immutable list entry that shows a title and a description as a category header in the purpose
 * list, compared by its two labels only.
 */
package app.consent;

import java.util.Objects;

public final class PurposeCategoryHeader implements ListItem {

    public final String titleLabel;

    public final String descriptionLabel;

    public final long itemId;

    public final ListItem.ItemType type;

    public PurposeCategoryHeader(String titleLabel, String descriptionLabel) {
        this.titleLabel = titleLabel;
        this.descriptionLabel = descriptionLabel;
        // Every header reports the same id, -1, so ids cannot tell headers apart; equality on the
        // labels is what distinguishes them.
        this.itemId = -1L;
        this.type = ListItem.ItemType.CategoryHeader;
    }

    @Override
    public ListItem.ItemType getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PurposeCategoryHeader)) {
            return false;
        }
        PurposeCategoryHeader other = (PurposeCategoryHeader) obj;
        if (!Objects.equals(this.titleLabel, other.titleLabel)) {
            return false;
        }
        if (!Objects.equals(this.descriptionLabel, other.descriptionLabel)) {
            return false;
        }
        return true;
    }

    @Override
    public long getId() {
        return this.itemId;
    }

    @Override
    public int hashCode() {
        // Combines the label hashes as title*31 + description, consistent with equals; both labels
        // must be non-null here, whereas equals accepts null through Objects.equals.
        return (this.titleLabel.hashCode() * 31) + this.descriptionLabel.hashCode();
    }

    @Override
    public String toString() {
        return "PurposeDisplayCategoryHeader(titleLabel=" + this.titleLabel + ", descriptionLabel=" + this.descriptionLabel + ")";
    }
}
